import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
	public WarTankCanvas canvas;		// the canvas
	public int width;					// the game screen's width
	public int height;					// the game screen's height

	// the current level (stage)
	public static int level;

	// indicates if we need to initialise the screen for the current level
	public static boolean needsInit;

	// game graphics
	private Image bgImage;
	private Image bgImage2;
	private Image bgImage3;
	private Image hudImage;
	private Image bombImage;


	/**
	 * The bar is 3 px per health point, so 12 points gives the full 36 px.
	 */
	private int barWidth = 3 * 12;
	private byte barHeight = 5;
	private Image barImage;


	// dark spots (obstacles)
	private FrameAnimation obstacleSheet;
	private Animator obstacleAnim;
	private Vector obstacles = new Vector();

	// bonuses
	private FrameAnimation bonusSheet;
	private Animator bonusAnim;
	private Vector bonuses = new Vector();

	// level loading
	private byte spawnCount = 0;
	private byte spawnType = 0;

	// the player tank
	public static PlayerTank player;

	// the enemies in play are stored here
	public NodeRing enemyPool;

	// all projectiles, the player's and the enemies', are stored here
	public NodeRing projectilePool;

	// level loading and scrolling
	private int mapRows;			// number of columns in the map (i.e. the map's width in cells)
	private int mapCols;			// number of rows in the map (i.e. the map's height in cells)
	private int tileWidth = 16;
	private int tileHeight = 16;

	private byte[][] mapData;		// map data, as read from the leveldata file
	private int scrollOffset = 0;

	private int offsetY = 25;

	// background scrolling
	private int bgX = 0;
	private int bgX2 = 176;


	// the constructor
	public GameScreen(WarTankCanvas canvas) {
		// start at the first level, and initialise it on the first update
		level = 1;
		needsInit = true;

		this.canvas = canvas;

		// get the screen's width and height, in pixels, from the canvas
		width = canvas.screenWidth;
		height = canvas.screenHeight;

		try {
			// load the game's graphics
			bgImage = javax.microedition.lcdui.Image.createImage("/back1.png");
			hudImage = javax.microedition.lcdui.Image.createImage("/state.png");
			bombImage = javax.microedition.lcdui.Image.createImage("/bomb.png");
		}
		catch (Exception err) {
			// images that fail to load are left unset
		}


		// A mutable image is filled solid orange once, so paint draws the bar with a single
		// drawImage.
		barImage = javax.microedition.lcdui.Image.createImage(barWidth, barHeight);

		Graphics brishImage = barImage.getGraphics();
		brishImage.setColor(255,165,0);
		brishImage.fillRect(0, 0, barWidth, barHeight);


		Image spotsImage = FrameAnimation.loadImage("/dark.png", 0,0);

		// get 2 frames of 23*11 from the image
		Frame[] frames = FrameAnimation.splitFrames(spotsImage, 0, 0, 2, 1, 23, 11);

		// create a single sequence from these frames
		obstacleSheet = new FrameAnimation(1);
		obstacleSheet.addSequence(frames, 0);

		// create the animator
		obstacleAnim = new Animator(obstacleSheet, 0,0);

		Image bonusesImage = FrameAnimation.loadImage("/bonus.png", 0, 0);


		// Four 16x16 frames are taken starting 16 px into the image. Frame n is shown for bonus
		// type n + 1.
		Frame[] frames2 = FrameAnimation.splitFrames(bonusesImage, 16, 0, 4, 1, 16, 16);


		// create a single sequence from these frames
		bonusSheet = new FrameAnimation(1);
		bonusSheet.addSequence(frames2, 0);

		// create the animator
		bonusAnim = new Animator(bonusSheet, 0,0);

		// create the player tank
		player = new PlayerTank(this);

		// position the player at the bottom centre of the screen
		player.spawn(width/2, height - 40);

		// create 6 enemies
		EnemyUnit[] enemies = new EnemyUnit[6];
		for (int i = 0; i < enemies.length; i ++) {
			// These six are the objects obtainEnemy hands out for every enemy the map spawns in
			// paint.
			enemies[i] = new EnemyUnit(this);
		}

		// pass the array of enemies into a new NodeRing
		this.enemyPool = new NodeRing(enemies);

		// create a collection of projectiles
		Projectile[] projectiles = new Projectile[25];
		// obtainProjectile hands out these 25 Projectiles.
		for (int i = 0; i < projectiles.length; i ++) {
			// each bullet gets a reference back to this screen
			projectiles[i] = new Projectile(this);
		}

		// pass these 25 elements into a new NodeRing
		this.projectilePool = new NodeRing(projectiles);
	}


	/**
	 * A zero-width image cannot be created, so at 0 health the previous image is kept. Paint skips
	 * drawing the bar while barWidth is not positive.
	 */
	public final void setBarLength(int newLength){

		// re-set the bar width based on the health

		this.barWidth = newLength * 3;

		// if health has not reached 0, create the image for the bar
		if(this.barWidth > 0) {
			barImage = javax.microedition.lcdui.Image.createImage(barWidth, barHeight);
		}

		Graphics menuImage = barImage.getGraphics();
		menuImage.setColor(255,165,0);
		menuImage.fillRect(0, 0, barWidth, barHeight);

	}

	// method to return the player
	public static PlayerTank getPlayer() {
		return player;
	}

	// method to add an obstacle (dark spot) to this level
	public final void addObstacle(int x, int y, int type) {
		// obstacle = int array with 3 elems: x, y and type
		int[] obstacle = {x, y, type};
		this.obstacles.addElement(obstacle);
	}

	public final void addBonus(int x, int y, int type) {
		// bonus = int array with 3 elems: x, y and type

		int[] bonus = {x, y, type};
		this.bonuses.addElement(bonus);
	}

	// the update method
	public final void update(long gameTime) {

		// if we need to perform initialisation, do it now.
		if (needsInit) {
			// needsInit is cleared only after initLevel has run, so each level is set up once.
			initLevel();
			needsInit = false;
		}

		// get the player tank to update itself
		player.update(gameTime);

		// loop through the enemies, calling each one's update method
		for (Entity enemy = this.enemyPool.first; enemy != null; enemy = enemy.next) {
			enemy.update(gameTime);
		}

		// loop through the projectiles, calling each one's update method
		for (Entity bullet = this.projectilePool.first; bullet != null; bullet = bullet.next) {
			bullet.update(gameTime);
		}

		// loop through the obstacle (dark spots) vector, in order to move them
		for (int i = obstacles.size()-1; i >= 0; i--) {
			// Walking backwards lets removeElementAt drop an element without shifting the ones
			// still to be visited. An obstacle moves 1 px left per update and is dropped once x is
			// below -23, its frame width.
			int[] obstacle = (int[])obstacles.elementAt(i);

			// move the obstacle
			obstacle[0] --;

			// check if it's gone off-screen
			if (obstacle[0] < -23) {
				// remove from the vector
				obstacles.removeElementAt(i);
			}
			else {
				// store this obstacle back into the vector
				obstacles.setElementAt(obstacle, i);
			}
		}

		// loop through the bonuses vector, in order to move bonuses down
		for (int i = bonuses.size()-1; i >= 0; i--) {
			// A bonus falls 4 px per update until it is within 32 px of the bottom, then scrolls
			// left 1 px per update. The | below evaluates both tests, and either one removes the
			// bonus, adds 1000 to the score and applies the type's effect.
			int[] bonus = (int[])bonuses.elementAt(i);

			// move the bonus down the screen until it reaches 32 from the bottom
			if (bonus[1] < (height - 32)) {

				// move down
				bonus[1] += 4;
			}
			else {
				// scroll left, along with the map, tiles etc
				bonus[0] --;
			}

			// check for collisions with the player
			// also check whether we're off-screen
			if (bonus[0] < -23 | player.overlapsRect(bonus[0], bonus[1], 16, 16)) {

				// remove from the vector
				bonuses.removeElementAt(i);

				//update score
				PlayerTank.score += 1000;

				// do something according to the bonus.
				switch (bonus[2]) {
				// Type 2 raises PlayerTank.bombs to at most 3, matching the three bomb slots in
				// the HUD. Type 4 adds 3 health, capped at 12, and resizes the bar at 3 px per
				// point (12 gives 36 px).
				case 2:
					if(PlayerTank.bombs < 3) {
						PlayerTank.bombs++;
					}
					break;
					case 3:
						WarTankCanvas.upgradePoints++;
						break;
						case 4:
							PlayerTank.health += 3;
							if(PlayerTank.health > 12) {
								PlayerTank.health = 12;
							}
							setBarLength(PlayerTank.health);
							break;
				}
			}
			else {
				// store this bonus back into the vector
				bonuses.setElementAt(bonus, i);
			}
		}



		// check whether this level has ended
		boolean levelCondition = level == 2 | level == 4;
		// Only levels 2 and 4 end here. Controls are disabled from offset -1650, and 50 frames
		// later, at -1700, sprites are cleared and state 8 is set. The state 8 test stops both
		// steps once that state is reached.
		boolean scrolledFarEnough = scrollOffset <= -1650;
		boolean isNotInfoScreen = WarTankCanvas.screenState != 8;
		if (levelCondition & scrolledFarEnough & isNotInfoScreen) {
			// disable the player's controls
			player.disable();
		}

		scrolledFarEnough = scrollOffset <= -1700;
		isNotInfoScreen = WarTankCanvas.screenState != 8;
		if (levelCondition & scrolledFarEnough & isNotInfoScreen) {
			clearSprites();
			WarTankCanvas.setScreenState((byte) 8);
		}
	}

	// method to initialise a level
	private void initLevel() {

		// set the scroll offset to 0
		scrollOffset = 0;

		// remove sprites (enemies, missiles etc) from the previous level
		clearSprites();

		// select this level's data
		selectLevel();

		// reload the images used by the pools
		resetPools();

		// reset the player
		player.reset();
	}

	// method to return the next projectile
	public final Projectile obtainProjectile() {
		return (Projectile)projectilePool.takeNext();
	}

	// method to free up a projectile
	public final void releaseProjectile(Projectile projectile) {
		// deactivate the projectile
		projectile.deactivate();

		// move this projectile to the end of the pool queue, so it becomes the last one
		projectilePool.moveToEnd(projectile);
	}

	// method to return the next enemy
	private EnemyUnit obtainEnemy() {
		return (EnemyUnit)enemyPool.takeNext();
	}

	// method to free up an enemy
	public final void releaseEnemy(EnemyUnit enemy) {
		// deactivate the enemy
		enemy.deactivate();

		// move this enemy to the end of the pool queue, so it becomes the last one
		enemyPool.moveToEnd(enemy);

		// drop the reference to the enemy's sprite
		enemy.mainSprite = null;
	}

	// method to read new data into the enemy and projectile pools
	private static void resetPools()  {

		// re-initialise the images of the enemies and projectiles
		EnemyUnit.loadStageImages();
		Projectile.loadImages();
	}

	public final void paint(Graphics g) {

		// in screen states 6 and 7, scroll the background images
		boolean screenCondition = WarTankCanvas.screenState == 6 | WarTankCanvas.screenState == 7;
		// The background moves only in states 6 and 7, while the map offset at the end of paint
		// advances every frame.
		if (screenCondition) {
			bgX--;
			bgX2--;
		}

		// load the background images only when they're needed.
		switch (level) {
			// Only the background needed by the current level is kept; the others are set to null
			// so their memory can be reclaimed. Level 3 reloads back1 after level 2 dropped it,
			// and level 1 uses the image loaded in the constructor.
			case 1:
				// do nothing
				break;
			case 2:
				bgImage = null;
				if (bgImage2 == null) {
					this.bgImage2 = FrameAnimation.loadImage("/back2.png", 0,0);
				}
				break;
			case 3:
				bgImage2 = null;
				if (bgImage == null) {
					this.bgImage = FrameAnimation.loadImage("/back1.png", 0,0);
				}
				break;
			case 4:
				bgImage = null;
				if (bgImage2 == null) {
					this.bgImage2 = FrameAnimation.loadImage("/back2.png", 0,0);
				}
				break;
			case 5:
				bgImage = null;
				bgImage2 = null;
				if (bgImage3 == null) {
					this.bgImage3 = FrameAnimation.loadImage("/back3.png", 0,0);
				}
				break;
		}

		switch (level) {
			case 1:
				g.drawImage(bgImage, bgX, 0, Graphics.LEFT | Graphics.TOP);
				g.drawImage(bgImage, bgX2, 0, Graphics.LEFT | Graphics.TOP);
				break;
			case 2:
				g.drawImage(bgImage2, bgX, 0, Graphics.LEFT | Graphics.TOP);
				g.drawImage(bgImage2, bgX2, 0, Graphics.LEFT | Graphics.TOP);
				break;
			case 3:
				g.drawImage(bgImage, bgX, 0, Graphics.LEFT | Graphics.TOP);
				g.drawImage(bgImage, bgX2, 0, Graphics.LEFT | Graphics.TOP);
				break;
			case 4:
				g.drawImage(bgImage2, bgX, 0, Graphics.LEFT | Graphics.TOP);
				g.drawImage(bgImage2, bgX2, 0, Graphics.LEFT | Graphics.TOP);
				break;
			case 5:
				g.drawImage(bgImage3, bgX, 0, Graphics.LEFT | Graphics.TOP);
				g.drawImage(bgImage3, bgX2, 0, Graphics.LEFT | Graphics.TOP);
				break;
		}


		// if background image1 has reached the width of the screen, then set it
		// at the end of the 2nd background image
		if (bgX < -width) {
			// Each copy jumps to x = width once it is fully past the left edge, so the two copies
			// leapfrog. The second starts at 176 to sit right after the first.
			bgX = width;
		}

		// same for background image2
		if (bgX2 < -width) {
			bgX2 = width;
		}

		// draw the obstacles (dark spots) which is stored in the vector
		int[] obstacle;
		for (int i = 0; i < obstacles.size(); i++) {
			obstacle = (int[])obstacles.elementAt(i);

			// the obstacle animator will show the obstacle's type frame
			obstacleAnim.frame = obstacle[2];

			// draw the obstacle to the screen
			obstacleAnim.draw(g, obstacle[0], obstacle[1]);
		}

		int[] bonus;
		for (int i = 0; i < bonuses.size(); i++) {
			bonus = (int[])bonuses.elementAt(i);

			// the bonus animator will show the bonus's type frame
			bonusAnim.frame = bonus[2] -1;

			// draw the bonus to the screen
			bonusAnim.draw(g, bonus[0], bonus[1]);
		}

		// draw the map
		int startRow = ((0 - this.scrollOffset) / this.tileWidth) - 1;
		// The window spans the visible width plus one tile on each side. scrollOffset falls by 1
		// per paint. For example, at -160 with width 176: startRow = 160/16 - 1 = 9 and endRow =
		// 336/16 + 1 = 22, then both are clamped to 0..mapRows.
		int endRow = ((this.width - this.scrollOffset) / this.tileWidth) + 1;

		if (startRow < 0) {
			startRow = 0;
		}

		if (endRow > this.mapRows) {
			endRow = this.mapRows;
		}


		byte mapElem;
		EnemyUnit enemy;
		int baseY;

		// A non-empty cell spawns its enemy once and is then set to 0. Without that, the cell
		// would spawn again on every frame it stays inside the row window.
		for (int row = startRow; row < endRow; row++) {
			// Only the first 8 columns are scanned, so a map needs mapCols of at least 8 or the
			// indexing throws.
			for (int col = 0; col < 8; col++) {

				// get the element at these rows and columns
				mapElem = this.mapData[col][row];

				// 0 = empty map space (do nothing)
				if (mapElem != 0) {
					// Column c is placed at y = c * 16 + 25, so column 3 gives 73. Odd cell values
					// from 1 to 13 start the enemy at x = width with direction 0; even values from
					// 2 to 14 start it at x = -64 with direction 1.
					baseY = (col * this.tileHeight) + this.offsetY;

					// create an enemy, starting either on the left or right of screen
					switch (mapElem) {

						case 1:
						{
							enemy = obtainEnemy();
							enemy.configure((byte) 11, width, baseY, 0,(byte) 0);
							break;
						}
						case 2:
						{
							enemy = obtainEnemy();
							enemy.configure((byte) 11, -64, baseY, 1,(byte) 0);
							break;
						}
						case 3:
						{
							enemy = obtainEnemy();
							enemy.configure((byte) 12, width, baseY, 0, (byte) 0);
							break;
						}
						case 4:
						{
							enemy = obtainEnemy();
							enemy.configure((byte) 12, -64, baseY, 1, (byte) 0);
							break;
						}
						case 5:
						{
							enemy = obtainEnemy();
							enemy.configure((byte) 13, width, baseY, 0, (byte) 0);
							break;
						}
						case 6:
						{
							enemy = obtainEnemy();
							enemy.configure((byte) 13, -64, baseY, 1, (byte) 0);
							break;
						}
						case 7: {
							// Cells 7 and 8 share one counter, counted in the order they are met.
							// A count with no case below keeps the previous spawnType.
							spawnCount++;

							switch (spawnCount) {
								case 1:
									spawnType = 1;
									break;
								case 5:
									spawnType = 3;
									break;
								case 7:
									spawnType = 3;
									break;
								case 8:
									spawnType = 3;
									break;
								case 10:
									spawnType = 3;
									break;
								case 11:
									spawnType = 4;
									break;
								case 12:
									spawnType = 3;
									break;
								case 14:
									spawnType = 4;
									break;
								case 16:
									spawnType = 3;
									break;
								case 18:
									spawnType = 4;
									break;
								case 19:
									spawnType = 3;
									break;
								case 20:
									spawnType = 4;
									break;
								case 21:
									spawnType = 3;
									break;
								case 23:
									spawnType = 3;
									break;
								case 24:
									spawnType = 1;
									break;
								case 28:
									spawnType = 1;
									break;
								case 29:
									spawnType = 4;
									break;
								case 31:
									spawnType = 4;
									break;
								case 33:
									spawnType = 4;
									break;
							}


							enemy = obtainEnemy();
							enemy.configure((byte) 14, width, baseY, 0, spawnType);
							break;
						}
						case 8: {
							spawnCount++;

							switch (spawnCount) {
								case 2:
									spawnType = 2;
									break;
								case 3:
									spawnType = 4;
									break;
								case 4:
									spawnType = 3;
									break;
								case 6:
									spawnType = 1;
									break;
								case 9:
									spawnType = 4;
									break;
								case 13:
									spawnType = 3;
									break;
								case 15:
									spawnType = 3;
									break;
								case 17:
									spawnType = 3;
									break;
								case 22:
									spawnType = 3;
									break;
								case 25:
									spawnType = 3;
									break;
								case 26:
									spawnType = 4;
									break;
								case 27:
									spawnType = 3;
									break;
								case 30:
									spawnType = 4;
									break;
								case 32:
									spawnType = 4;
									break;
							}

							enemy = obtainEnemy();
							enemy.configure((byte) 14, -64, baseY, 1, spawnType);
							break;
						}
						case 9:
						{
							enemy = obtainEnemy();
							enemy.configure((byte) 15, width, baseY, 0, (byte) 0);
							break;
						}
						case 10:
						{
							enemy = obtainEnemy();
							// (width - 96) / 2 centres a 96 px span, giving 40 on a 176 px screen.
							// These spawns start 20 px above the top.
							enemy.configure((byte) 16, (width - 96) / 2, -20, 0, (byte) 0);
							break;
						}
						case 11:
						{
							enemy = obtainEnemy();
							// These spawns use the fixed y of 158 rather than the cell's column.
							enemy.configure((byte) 19, width, 158, 0, (byte) 0);
							break;
						}
						case 12:
						{
							enemy = obtainEnemy();
							enemy.configure((byte) 19, -64, 158, 1, (byte) 0);
							break;
						}
						case 13:
						{
							enemy = obtainEnemy();
							enemy.configure((byte) 20, width, 158, 0, (byte) 0);
							break;
						}
						case 14:
						{
							enemy = obtainEnemy();
							enemy.configure((byte) 20, -64, 158, 1, (byte) 0);
							break;
						}
						case 15:
						{
							enemy = obtainEnemy();
							enemy.configure((byte) 17, (width - 96) / 2, -20, 0, (byte) 0);
							break;
						}
						case 16:
						{
							enemy = obtainEnemy();
							enemy.configure((byte) 18, (width - 96) / 2, -20, 0, (byte) 0);
							break;
						}
					}

					// clear this map element
					this.mapData[col][row] = 0;
				}
			}
		}

		// render the player, missiles and enemies
		player.render(g);

		// render enemies
		for (Entity unit = this.enemyPool.first; unit != null; unit = unit.next) {
			unit.render(g);
		}

		// render projectiles
		for (Entity bullet = this.projectilePool.first; bullet != null; bullet = bullet.next) {
			bullet.render(g);
		}



		// set necessary image clip / position for HUD
		g.setClip(0, 0, width, height);

		g.drawImage(hudImage, 0, 0, Graphics.LEFT | Graphics.TOP);


		// Bomb icons sit 15 px apart at x 33, 48 and 63. Levels outside 1 to 3 draw none.
		switch (PlayerTank.bombs) {
			case 1 : {
				// draw 1 bomb image
				g.drawImage(bombImage, 33, 13, Graphics.LEFT | Graphics.TOP);
				break;
			}
			case 2 :{
				// draw 2 bomb images
				g.drawImage(bombImage, 33, 13, Graphics.LEFT | Graphics.TOP);
				g.drawImage(bombImage, 48, 13, Graphics.LEFT | Graphics.TOP);
				break;
			}
			case 3 : {
				// draw 3 bomb images
				g.drawImage(bombImage, 33, 13, Graphics.LEFT | Graphics.TOP);
				g.drawImage(bombImage, 48, 13, Graphics.LEFT | Graphics.TOP);
				g.drawImage(bombImage, 63, 13, Graphics.LEFT | Graphics.TOP);
				break;
			}
		}

		if(barWidth > 0) {
			g.drawImage(barImage, 34, 4, Graphics.LEFT | Graphics.TOP);
		}

		g.setColor(255,0,0);
		// The score is drawn as text. The map offset advances by 1 after this,
		// once per paint.
		g.drawString(""+PlayerTank.score, 95, 5, Graphics.LEFT | Graphics.TOP);



		// scroll the map forward
		scrollOffset --;

	}

	private void selectLevel() {
		String mapFile;
		switch (level) {
			case 1 : {
				mapFile = "Map1"; break;
			}
			case 2 : {
				mapFile = "Map2"; break;
			}
			case 3 : {
				mapFile = "Map3"; break;
			}
			case 4 : {
				mapFile = "Map4"; break;
			}
			case 5 : {
				mapFile = "Map5"; break;
			}
			// Levels outside 1 to 5 load no map and leave mapData as it was.
			default : { return; }
		}

		loadLevel(mapFile);
	}

	// method to clear enemies, missiles etc from the screen
	private void clearSprites() {
		// go through the enemies
		Entity enemy = enemyPool.first;
		// The next link is saved before each release because releasing moves the node to the end
		// of the ring, so enemy.next read after the release would no longer follow the original
		// order.
		while (enemy != null) {
			// get the NEXT node
			Entity nextEnemy = enemy.next;

			// release this enemy
			releaseEnemy((EnemyUnit)enemy);

			// go to the next node
			enemy = nextEnemy;

		}

		// go through the projectiles
		Entity projectile = projectilePool.first;
		while (projectile != null) {
			// get the NEXT node
			Entity nextProjectile = projectile.next;

			// release this projectile
			releaseProjectile((Projectile)projectile);

			// go to the next node
			projectile = nextProjectile;
		}

		// remove all bonuses
		bonuses.removeAllElements();
	}

	/**
	 * Entities in state 18 are tested against the player on their own. Explosive entities count
	 * only while they overlap the screen. States 110 to 114 are checked against both pools, and
	 * all other states only against the player. Both sides of each & are always evaluated.
	 */
	public final void checkCollision(Entity entity) {
		// if the passed entity is of type 18 and the player is active...
		if (entity.state == 18 & player.active) {
			// check for a collision with the player
			if (player.overlapsEntity(entity)) {
				// collision - tell the player
				player.onCollide(entity);
			}
		}

		// if this entity is deadly (e.g. a missile or an enemy)...
		if (entity.isExplosive() & entity.overlapsRect(0, 0, width, height)) {
			// is this entity an ally projectile?
			boolean entityCondition = entity.state >= 110 & entity.state <= 114;
			if (entityCondition) {
				// yes. check for a collision with the other projectiles
				for (Entity projectile = this.projectilePool.first; projectile != null; projectile = projectile.next) {
					// is the projectile active, and does it overlap this one?
					if (projectile.active & projectile.overlapsEntity(entity)) {
						// yes. tell both projectiles that they've collided
						projectile.onCollide(entity);
						entity.onCollide(projectile);
					}
				}

				for (Entity enemy = this.enemyPool.first; enemy != null; enemy = enemy.next) {
					// is this enemy active, and does it overlap the projectile?
					if (enemy.active & enemy.overlapsEntity(entity)) {
						// yes. tell the enemy and the projectile that they've collided
						enemy.onCollide(entity);
						entity.onCollide(enemy);
					}
				}
			}
			else {
				// no. check for a collision with the player (assuming that the player
				// is active)
				if (this.player.active && this.player.overlapsEntity(entity)) {
					this.player.onCollide(entity);
					entity.onCollide(this.player);
				}
			}
		}
	}

	/**
	 * Returns the bytes before the delimiter as chars, one per byte, and consumes the delimiter.
	 * Returns null at end of stream or on a read error.
	 */
	private static String readUntil(InputStream is, byte byteTile) {
		try {
			StringBuffer buffer = new StringBuffer();
			int nextByte = is.read();

			while (nextByte != -1) {
				// if we've reached the until-byte, we've finished
				if (nextByte == byteTile) {
					return buffer.toString();
				}

				// append the char to the buffer and carry on
				buffer.append((char)nextByte);
				nextByte = is.read();
			}
		}
		catch (IOException err) {
			System.out.println("IOException: " + err);
			err.printStackTrace();
		}

		// end of stream or read error
		return null;
	}

	private void loadLevel(String levelName) {
		InputStream is = null;
		try {

			is = getClass().getResourceAsStream("/levels.dat");
			boolean found = false;
			int nextByte = is.read();

			// Level headers have the form !name~ and names match case-insensitively. On a match
			// the loop stops without reading further, so the stream sits just after the ~, where
			// the dimensions start.
			while (nextByte != -1 & !found) {
				// '!identifier~'
				if (nextByte == '!') {
					// A null from readUntil (no closing ~ before the end of the stream) throws
					// here and is reported by the catch below as a failed load.
					String thisName = readUntil(is, (byte)'~').toLowerCase();
					if (thisName.equals(levelName.toLowerCase())) {
						found = true;
					}
				}

				// goto next byte
				if (!found) {
					nextByte = is.read();
				}
			}

			// was the level found?
			if (nextByte == -1) {
				// no
				throw new Exception("unknown level: " + levelName);
			}

			// yes. Read the map dimensions
			byte[] dimensions = new byte[3];
			byte[] dimensions2 = new byte[2];

			// The header is followed by a 3-character width and a 2-character height. For example,
			// "120 8" gives mapRows 120 and mapCols 8; the height is trimmed, so a leading space
			// is allowed.
			is.read(dimensions);
			String romanWPS = new String(dimensions, 0, 3);
			is.read(dimensions2);
			String rubleWPS = new String(dimensions2, 0, 2).trim();


			// get the map width and height
			this.mapRows = Integer.parseInt(romanWPS);
			this.mapCols = Integer.parseInt(rubleWPS);

			// initialise the mapData array
			this.mapData = new byte[this.mapCols][this.mapRows];


			byte[] buffer = new byte[2];
			String tileStr;
			byte tile;
			int tilesRead = 0;

			// mapData is indexed [col][row]. The file holds mapCols lines of mapRows cells each,
			// and paint walks rows left to right as the map scrolls.
			for (int col = 0; col < this.mapCols; col++) {
				for (int row = 0; row < this.mapRows; row++) {
					// Each cell is two characters, trimmed and parsed, so " 7" gives 7. A read
					// that returns no bytes leaves the cell 0 (empty). Text that is not a number
					// throws, and the catch below stops loading the remaining cells.
					tilesRead = is.read(buffer);

					if (tilesRead > 0) {
						tileStr = new String(buffer, 0, 2).trim();
						if (tileStr.indexOf("-") != -1) {
							System.out.println("Oops, read a - at " + row + ", " + col);
						}

						tile = Byte.parseByte(tileStr);
						this.mapData[col][row] = (byte)tile;
					}
				}
			}
		}
		catch (Exception err) {
			System.out.println("Exception loading map file : " + err);
			err.printStackTrace();
		}
		finally {
			try {
				is.close();
			}
			catch (Exception err) {
			}
		}

		return;
	}

}
