/*
 * Plays the game's MIDI music through the MIDP media API, keeping one Player per track in a
 * nine-slot array that the constructor fills once. play maps a number from 0 to 8 onto a handler.
 * Each level handler stops and deallocates the previous slot (level 1 stops the menu slot) before
 * starting its own, so the level tracks are meant to be played in order. The boss, game-over and
 * win handlers read GameScreen.level to find which level slot to stop. Every handler catches and
 * prints exceptions instead of passing them on.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer
{
	// One player per track.
	public Player[]	players;
	/**
	 * Only playBoss sets this, and no shown method clears it.
	 */
	public boolean		bossPlaying;
	public boolean		stopped;
	public boolean		paused;
	/**
	 * Static, so every instance shares it; the static block at the end starts it true.
	 */
	public static boolean	soundOn;

	public MidiPlayer()
	{
		this.bossPlaying = false;
		this.stopped = false;
		this.paused = false;
		this.players = new Player[9];
		// One try wraps the whole loop, so the first createPlayer that throws (a missing resource
		// gives a null stream) leaves that slot and every later slot null, and the handlers then
		// catch the resulting NullPointerException.
		try
		{
			for (int i = 0; i < this.players.length; ++i)
			{
				switch (i)
				{
					case 0:
						this.players[0] = Manager.createPlayer(getClass().getResourceAsStream("/menu.mid"), "audio/midi");
						continue;
					case 1:
						this.players[1] = Manager.createPlayer(getClass().getResourceAsStream("/1.mid"), "audio/midi");
						continue;
					case 2:
						this.players[2] = Manager.createPlayer(getClass().getResourceAsStream("/2.mid"), "audio/midi");
						continue;
					case 3:
						this.players[3] = Manager.createPlayer(getClass().getResourceAsStream("/3.mid"), "audio/midi");
						continue;
					case 4:
						this.players[4] = Manager.createPlayer(getClass().getResourceAsStream("/2.mid"), "audio/midi");
						continue;
					case 5:
						this.players[5] = Manager.createPlayer(getClass().getResourceAsStream("/1.mid"), "audio/midi");
						continue;
					case 6:
						this.players[6] = Manager.createPlayer(getClass().getResourceAsStream("/over.mid"), "audio/midi");
						continue;
					case 7:
						this.players[7] = Manager.createPlayer(getClass().getResourceAsStream("/win.mid"), "audio/midi");
						continue;
					case 8:
						this.players[8] = Manager.createPlayer(getClass().getResourceAsStream("/boss.mid"), "audio/midi");
						continue;
				}
			}
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
	}

	public final void play(final int level)
	{
		// Values outside 0 to 8 match no case and do nothing. For example, play(3) runs
		// playLevel3, which stops slot 2 and starts slot 3.
		switch (level)
		{
			case 0:
				startMenu();
				break;
			case 1:
				playLevel1();
				break;
			case 2:
				playLevel2();
				break;
			case 3:
				playLevel3();
				break;
			case 4:
				playLevel4();
				break;
			case 5:
				playLevel5();
				break;
			case 6:
				playOver();
				break;
			case 7:
				playWin();
				break;
			case 8:
				playBoss();
				break;
		}
	}

	public final void startMenu()
	{
		try
		{
			this.players[0].start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void playLevel1()
	{
		// Only the level tracks check soundOn. The menu, boss, game-over and win tracks
		// ignore it.
		if (soundOn)
		{
			try
			{
				// deallocate releases the previous track's resources, so starting that player
				// again later has to acquire them again.
				this.players[0].stop();
				this.players[0].deallocate();
				// Returns early when slot 1 is already running, so a repeated call leaves it
				// playing.
				if (this.players[1].getState() == Player.STARTED) { return; }
				this.players[1].start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void playLevel2()
	{
		if (soundOn)
		{
			try
			{
				this.players[1].stop();
				this.players[1].deallocate();
				if (this.players[2].getState() == Player.STARTED) { return; }
				this.players[2].start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void playLevel3()
	{
		if (soundOn)
		{
			try
			{
				this.players[2].stop();
				this.players[2].deallocate();
				if (this.players[3].getState() == Player.STARTED) { return; }
				this.players[3].start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void playLevel4()
	{
		if (soundOn)
		{
			try
			{
				this.players[3].stop();
				this.players[3].deallocate();
				if (this.players[4].getState() == Player.STARTED) { return; }
				this.players[4].start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void playLevel5()
	{
		if (soundOn)
		{
			try
			{
				this.players[4].stop();
				this.players[4].deallocate();
				if (this.players[5].getState() == Player.STARTED) { return; }
				this.players[5].start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public final void playBoss()
	{
		try
		{
			// bossPlaying is set even when the track was already running. The current level track
			// (slot n for level n) stops first.
			if (this.players[GameScreen.level].getState() == Player.STARTED) { this.players[GameScreen.level].stop(); }
			if (this.players[8].getState() != Player.STARTED)
			{
				this.players[8].start();
			}
			this.bossPlaying = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void playOver()
	{
		try
		{
			// Only levels 1 to 5 stop a track here, and the boss track stops if it is playing.
			if (this.players[8].getState() == Player.STARTED) { this.players[8].stop(); }
			// Stops and deallocates the level slot. Level 0 or any level above 5 matches no case
			// and stops nothing.
			switch (GameScreen.level)
			{
				case 1:
					this.players[1].stop();
					this.players[1].deallocate();
					break;
				case 2:
					this.players[2].stop();
					this.players[2].deallocate();
					break;
				case 3:
					this.players[3].stop();
					this.players[3].deallocate();
					break;
				case 4:
					this.players[4].stop();
					this.players[4].deallocate();
					break;
				case 5:
					this.players[5].stop();
					this.players[5].deallocate();
					break;
			}
			// The game-over track in slot 6 starts unless it is already running.
			if (this.players[6].getState() == Player.STARTED) { return; }
			this.players[6].start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void playWin()
	{
		try
		{
			// The level or boss track that is still playing stops first.
			if (this.players[GameScreen.level].getState() == Player.STARTED) { this.players[GameScreen.level].stop(); }
			if (this.players[8].getState() == Player.STARTED) { this.players[8].stop(); }
			if (this.players[7].getState() == Player.STARTED) { return; }
			this.players[7].start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	static
	{
		// Runs when the class loads, before any instance exists, so the level handlers play until
		// something sets soundOn false.
		soundOn = true;
	}
}
