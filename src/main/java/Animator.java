import javax.microedition.lcdui.Graphics;

/**
 * Plays one sequence of a FrameAnimation: which frame is shown, and how often the sequence has
 * run through.
 */
public final class Animator {
	/** The animation whose frames are shown. */
	private FrameAnimation animation;

	/** The number of the sequence that is shown. */
	public int sequence;

	/** The frame of the sequence that is shown. Starts with 0. */
	public int frame;

	/** Full passes through the sequence, in either direction, since the last reset. */
	public int cycles;

	public Animator(FrameAnimation animation, int sequence, int frame) {
		this.animation = animation;
		this.sequence = sequence;
		this.frame = frame;
	}

	/**
	* Moves 'steps' frames on (back, when negative), wrapping around at either end of the
	* sequence; each wrap counts one cycle.
	*/
	public final void advance(int steps) {
		final int count = animation.getFrameCount(sequence);

		frame += steps;
		while (frame >= count) {
			frame -= count;
			cycles++;
		}
		while (frame < 0) {
			frame += count;
			cycles++;
		}
	}

	/**
	* Back to the first frame, with no cycles counted.
	*/
	public final void reset() {
		frame = 0;
		cycles = 0;
	}

	public final void draw(Graphics g, int x, int y) {
		animation.drawFrame(g, sequence, frame, x, y);
	}
}
