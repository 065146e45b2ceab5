/*
 * Drives one enemy unit whose kind is the state code 11 to 20: configure picks its sprite, speed,
 * box size, health and fire interval, and update then moves it, fires projectiles through
 * game.obtainProjectile and plays its death. Sprite sheets live in static fields shared by all
 * units, so loadStageImages must have loaded the current level's images before configure or render
 * use them. onCollide and takeDamage lower health and set the exploding flag, which switches
 * update and render to the death sequence. When the death ends or the unit leaves the screen,
 * destroySelf hands it back through game.releaseEnemy. States 16, 17 and 18 are bosses drawn from
 * whole images, with their own movement, beam and score.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 敌方单位类，负责敌人移动、攻击、碰撞、爆炸等
public final class EnemyUnit extends Entity {
	
    // 游戏主对象
	private GameScreen game;
    // 屏幕宽高
	private int screenWidth;
	/**
	 * Cached once in the constructor; render uses them to restore the full-screen clip after
	 * drawing a clipped boss image.
	 */
	private int screenHeight;

    // 各种敌人贴图动画
	private static FrameAnimation fighterFrames = null;
	/**
	 * Shared by every instance and null until loadStageImages loads them, so configure for a kind
	 * whose frames were never loaded hands null to Animator.
	 */
	private static FrameAnimation bomberFrames = null;
	private static FrameAnimation zeroFrames = null;
	private static FrameAnimation ysFrames = null;
	private static FrameAnimation turretFrames = null;
	private static FrameAnimation turretBaseFrames = null;
	private static FrameAnimation tank1Frames = null;
	private static FrameAnimation tank2Frames = null;
	/**
	 * Boss images are drawn whole through a 96-pixel-wide clip; render shifts the image 96 pixels
	 * left to show the second panel when the boss is hit or low.
	 */
	private static Image bossImage1;
	private static Image bossImage2;
	private static Image bossImage3;

    // 主精灵和副精灵
	public Animator mainSprite = null;
	/**
	 * Only created for state 15, where update sets its frame from the shot timer and render draws
	 * it three times along the turret.
	 */
	public Animator subSprite = null;

    // 爆炸特效动画
	private static FrameAnimation explosionFrames = null;
	/**
	 * Created anew in every configure, so its cycle count starts from zero for each new life of
	 * the unit.
	 */
	private Animator deathEffect = null;

    // 状态变量
	private boolean exploding;
	/**
	 * Counts boss death frames from 0 to 99 and wraps; update uses its parity to slow the upward
	 * drift, and render picks a new blast point when it is a multiple of 5.
	 */
	private int frameCount;
	/**
	 * blastX and blastY keep the last random blast point, so a boss explosion stays at one spot
	 * between redraws of the point.
	 */
	private int blastX;
	private int blastY;
	/**
	 * Set by takeDamage; ordinary kinds play one sprite cycle in update and then clear it, while
	 * for bosses render clears it after drawing one hit frame.
	 */
	private boolean damaged;
	/**
	 * Only used when a state-14 unit finishes exploding, where it is passed to game.addBonus.
	 */
	private int bonus;

    // 移动速度
	private byte speedX;
	/**
	 * Only state 18 assigns speedY, and only its low-health phase reads it; speedX's sign flips to
	 * patrol, and for bosses 17 and 18 it also picks the firing side.
	 */
	private byte speedY;
    // 射击计时器
	private int shotTimer = 0;
	/**
	 * shotTimer rises by one per living update until it reaches shotInterval, then the next update
	 * subtracts the interval and fires. With interval 10 that is one volley every 11 updates.
	 */
	private int shotInterval;
    // Boss 激光开关
	private boolean beamLeft = false;
	/**
	 * Written only for state 17 in update and read by render to draw the beam; the code sets at
	 * most one of the two at a time.
	 */
	private boolean beamRight = false;

    // 行为与尺寸
	private byte facing;
	/**
	 * Set per kind in configure; getWidth and getHeight return them, and render uses them to bound
	 * a boss's random blast point.
	 */
	public byte width;
	public byte height;
	/**
	 * Starts per kind in configure and only goes down, through takeDamage. For bosses a value of
	 * 200 or less keeps the hit panel shown, and for state 18 it changes the movement.
	 */
	public int health;

    // 构造函数，接收游戏主对象
	public EnemyUnit(GameScreen game) {
		super(game);
		this.game = game;
		screenWidth = game.width;
		screenHeight = game.height;
	}

    // 敌人初始化配置，设置类型、位置、动画、属性
	public final void configure(byte state, int posX, int posY, int heading, int bonusPoints) {
		super.activate(null, posX, posY);
		this.state = state;
		setX(posX);
		setY(posY);
		// Firing cycle and hit flag are reset so each configured life starts a fresh volley count
		// and is not drawn as hit.
		shotTimer = 0;
		damaged = false;
		shotInterval = 10;
		bonus = bonusPoints;
		// heading 0 gives facing -1 (leftward) and any other value gives 1. heading is also the
		// Animator sequence index, and the two-sequence loaders add the left strip first, so 0
		// shows the left frames.
		facing = (byte) ((heading == 0) ? -1 : 1);

		// Kinds 11, 12 and 14 keep the default interval of 10; the others set a longer one.
		switch (this.state) {
		case 11:
			mainSprite = new Animator(fighterFrames, heading, 0);
			speedX = 4;
			width = 32;
			height = 16;
			health = 25;
			break;
		case 12:
			mainSprite = new Animator(bomberFrames, heading, 0);
			speedX = 4;
			width = 32;
			height = 22;
			health = 25;
			break;
		case 13:
			mainSprite = new Animator(zeroFrames, heading, 0);
			speedX = 3;
			width = 48;
			height = 26;
			health = 50;
			shotInterval = 20;
			break;
		case 14:
			mainSprite = new Animator(ysFrames, heading, 0);
			speedX = 2;
			width = 48;
			height = 48;
			health = 40;
			break;
		case 15:
			mainSprite = new Animator(turretFrames, heading, 0);
			subSprite = new Animator(turretBaseFrames, heading, 0);
			speedX = 2;
			width = 80;
			height = 32;
			health = 60;
			shotInterval = 20;
			break;
		case 16:
			// Bosses 16 to 18 get no Animator, because render draws them from the boss images.
			// They always face right whatever the heading, so update takes its facing 1 branch for
			// them.
			speedX = 2;
			facing = 1;
			width = 96;
			height = 48;
			health = 600;
			shotInterval = 40;
			break;
		case 17:
			speedX = 2;
			facing = 1;
			width = 96;
			height = 48;
			health = 800;
			shotInterval = 40;
			break;
		case 18:
			speedX = 2;
			// The vertical speed is only read once this boss's health falls to 200 or below.
			speedY = 2;
			facing = 1;
			shotInterval = 40;
			width = 96;
			height = 48;
			health = 1000;
			shotInterval = 40;
			break;
		case 19:
			mainSprite = new Animator(tank1Frames, heading, 0);
			// Tanks move one pixel per frame; update stops them just inside the screen edge they
			// enter from.
			speedX = 1;
			shotInterval = 30;
			width = 32;
			height = 32;
			health = 80;
			break;
		case 20:
			mainSprite = new Animator(tank2Frames, heading, 0);
			speedX = 1;
			shotInterval = 30;
			width = 33;
			height = 33;
			health = 80;
			break;
		}

		// The explosion animation gets a new Animator each life; update reads its cycles to tell
		// when an ordinary kind's explosion has played through.
		deathEffect = new Animator(explosionFrames, 0, 0);
	}

    // 加载各种敌人贴图和动画
    private static void loadFighterSprites() throws IOException {
        Image fighterImg = Image.createImage("/QXH.png");
        // The left strip starts at x 0 and the right strip starts one frame width further;
        // sequence 0 is added first so heading 0 picks the left frames.
        Frame[] leftFrames = FrameAnimation.splitFrames(fighterImg, 0, 0, 1, 2, 32, 16);
        Frame[] rightFrames = FrameAnimation.splitFrames(fighterImg, 32, 0, 1, 2, 32, 16);
        fighterFrames = new FrameAnimation(2);
        fighterFrames.addSequence(leftFrames, 100);
        fighterFrames.addSequence(rightFrames, 100);
    }

    private static void loadBomberSprites() throws IOException {
        Image bomberImg = Image.createImage("/MXH.png");
        Frame[] leftFrames = FrameAnimation.splitFrames(bomberImg, 0, 0, 1, 2, 32, 22);
        Frame[] rightFrames = FrameAnimation.splitFrames(bomberImg, 32, 0, 1, 2, 32, 22);
        bomberFrames = new FrameAnimation(2);
        bomberFrames.addSequence(leftFrames, 100);
        bomberFrames.addSequence(rightFrames, 100);
    }

    private static void loadZeroSprites() throws IOException {
        Image zeroImg = Image.createImage("/ZXH.png");
        Frame[] leftFrames = FrameAnimation.splitFrames(zeroImg, 0, 0, 1, 2, 48, 26);
        Frame[] rightFrames = FrameAnimation.splitFrames(zeroImg, 48, 0, 1, 2, 48, 26);
        zeroFrames = new FrameAnimation(2);
        zeroFrames.addSequence(leftFrames, 100);
        zeroFrames.addSequence(rightFrames, 100);
    }

    private static void loadYsSprites() throws IOException {
        Image ysImg = Image.createImage("/YS.png");
        Frame[] leftFrames = FrameAnimation.splitFrames(ysImg, 0, 0, 1, 2, 48, 38);
        Frame[] rightFrames = FrameAnimation.splitFrames(ysImg, 48, 0, 1, 2, 48, 38);
        ysFrames = new FrameAnimation(2);
        ysFrames.addSequence(leftFrames, 100);
        ysFrames.addSequence(rightFrames, 100);
    }

    private static void loadTurretSprites() throws IOException {
        Image turretImg = Image.createImage("/JJ.png");
        // The turret body is a single sequence; the base sheet supplies the two frames that update
        // switches between through subSprite.frame.
        Frame[] tFrames = FrameAnimation.splitFrames(turretImg, 0, 0, 1, 1, 80, 32);
        turretFrames = new FrameAnimation(1);
        turretFrames.addSequence(tFrames, 0);

        Image baseImg = Image.createImage("/cm.png");
        Frame[] baseFrames = FrameAnimation.splitFrames(baseImg, 0, 0, 2, 1, 19, 25);
        turretBaseFrames = new FrameAnimation(1);
        turretBaseFrames.addSequence(baseFrames, 0);
    }

    private static void loadTank1Sprites() throws IOException {
        Image tank1Img = Image.createImage("/tank1.png");
        Frame[] leftFrames = FrameAnimation.splitFrames(tank1Img, 0, 0, 1, 2, 32, 32);
        Frame[] rightFrames = FrameAnimation.splitFrames(tank1Img, 32, 0, 1, 2, 32, 32);
        tank1Frames = new FrameAnimation(2);
        tank1Frames.addSequence(leftFrames, 100);
        tank1Frames.addSequence(rightFrames, 100);
    }

    private static void loadTank2Sprites() throws IOException {
        Image tank2Img = Image.createImage("/tank2.png");
        Frame[] leftFrames = FrameAnimation.splitFrames(tank2Img, 0, 0, 1, 2, 33, 33);
        Frame[] rightFrames = FrameAnimation.splitFrames(tank2Img, 33, 0, 1, 2, 33, 33);
        tank2Frames = new FrameAnimation(2);
        tank2Frames.addSequence(leftFrames, 100);
        tank2Frames.addSequence(rightFrames, 100);
    }

    private static void loadBoss1Image() throws IOException {
        // Boss images are kept whole, not split into frames, because render selects a panel by
        // clipping.
        bossImage1 = Image.createImage("/BOSS1.png");
    }

    private static void loadBoss2Image() throws IOException {
        bossImage2 = Image.createImage("/BOSS2.png");
    }

    private static void loadBoss3Image() throws IOException {
        bossImage3 = Image.createImage("/BOSS3.png");
    }

    // 根据关卡加载不同敌人贴图
    public static void loadStageImages() {
        // Each level loads only what it adds, and earlier loads stay in the static fields; for
        // example level 2 loads only tank1 and still relies on the level-1 fighter and explosion
        // frames. A level with no matching case loads nothing.
        switch (GameScreen.level) {
        case 1:
            try {
                // If one loader throws, the remaining loaders in this block are skipped, the
                // exception is discarded, and the skipped fields keep whatever they held before.
                loadFighterSprites();
                loadBomberSprites();
                loadZeroSprites();
                loadYsSprites();
                loadTurretSprites();
                loadBoss1Image();
            } catch (Exception e) {
            }
            // The explosion sheet is loaded outside the try and only for level 1, so every later
            // level uses these frames.
            Image explosionImg = FrameAnimation.loadImage("/exp1.png", 0, 0);
            Frame[] explosionFrms = FrameAnimation.splitFrames(explosionImg, 0, 0, 4, 1, 38, 37);
            explosionFrames = new FrameAnimation(1);
            explosionFrames.addSequence(explosionFrms, 500);
            break;
        case 2:
            // Drops the level-1 boss image reference once level 2 begins; bossImage2 is likewise
            // dropped at level 4.
            bossImage1 = null;
            try {
                loadTank1Sprites();
            } catch (Exception e) {
            }
            break;
        case 3:
            try {
                loadTank2Sprites();
                loadBoss2Image();
            } catch (Exception e) {
            }
            break;
        case 4:
            bossImage2 = null;
            break;
        case 5:
            try {
                loadBoss3Image();
            } catch (Exception e) {
            }
            break;
        }
    }

    // 获取朝向（-1 向左，1 向右）
    public final byte getFacing() {
    	return facing;
    }

    // 设置坐标
    private void setX(int x) {
    	this.x = x;
    }

    private void setY(int y) {
    	this.y = y;
    }

    // 获取宽高
    public final int getWidth() {
    	return width;
    }

    public final int getHeight() {
    	return height;
    }

    // 每帧更新敌人逻辑，包括移动、射击、爆炸、技能等
    public final void update(long deltaTime) {
        // An exploding unit neither moves nor fires; bosses and ordinary kinds end their death in
        // different ways.
        if (exploding) {
            // While a boss dies, the player is disabled every frame and the boss rises one pixel
            // every second frame. From patrol height y 25, reaching -64 takes 89 pixels, about 178
            // updates.
            if (state == 16 | state == 17 | state == 18) {
                GameScreen.player.disable();
                frameCount++;
                if (frameCount == 100) {
                    frameCount = 0;
                }
                if (frameCount % 2 == 0) {
                    y--;
                }
                deathEffect.advance(1);
                // Once the boss has risen off the top, its score is added and exploding is
                // cleared, so this branch does not run again for this life.
                if (y <= -64) {
                    switch (state) {
                    case 16:
                        PlayerTank.score += 2000;
                        break;
                    case 17:
                        PlayerTank.score += 4000;
                        break;
                    case 18:
                        PlayerTank.score += 6000;
                        break;
                    }
                    exploding = false;
                    destroySelf();
                    // Only the state-18 boss leads to screen state 9 and sets the canvas scroll to
                    // the screen height; the other bosses lead to state 8.
                    if (state == 18) {
                        WarTankCanvas.setScreenState((byte)9);
                        game.canvas.scrollY = game.height;
                    } else {
                        WarTankCanvas.setScreenState((byte)8);
                    }
                }
            } else {
                deathEffect.advance(1);
                // cycles becomes positive once the explosion animation has played through at least
                // once; only then is the kind's score added and the unit released.
                if (deathEffect.cycles > 0) {
                    switch (state) {
                    case 11:
                        PlayerTank.score += 500;
                        break;
                    case 12:
                        PlayerTank.score += 700;
                        break;
                    case 13:
                        PlayerTank.score += 1000;
                        break;
                    case 14:
                        PlayerTank.score += 1000;
                        break;
                    case 15:
                        PlayerTank.score += 1000;
                        break;
                    case 19:
                        PlayerTank.score += 1000;
                        break;
                    case 20:
                        PlayerTank.score += 1500;
                        break;
                    }
                    exploding = false;
                    destroySelf();
                    if (state == 14) {
                        // 只有 YS 死亡时才掉补给
                        game.addBonus(getCenterX(), getCenterY(), bonus);
                    }
                    return;
                }
            }
        } else {
            // The base update runs only while the unit is alive.
            super.update(deltaTime);
            // These kinds only animate while hit: one full sprite cycle plays, then the sprite is
            // reset and the hit flag cleared.
            if ((state == 11 | state == 12 | state == 13 | state == 14 | state == 19 | state == 20) && damaged) {
                mainSprite.advance(1);
                if (mainSprite.cycles > 0) {
                    mainSprite.reset();
                    damaged = false;
                }
            }
            switch (facing) {
            case -1:
                // Tanks 19 and 20 only move left while x > game.width - 32. With a width of 240 a
                // tank entering from the right stops at x 208; other kinds keep moving until
                // released past x -50.
                if (!(state == 19 | state == 20) || x > game.width - 32) {
                    x -= speedX;
                }
                if (x < -50) {
                    destroySelf();
                }
                break;
            case 1:
                // Any unit moving right is released past the right edge. Bosses reverse while x +
                // 96 is still within 10 pixels of the edge, so they turn before reaching it.
                if (x > game.width) {
                    destroySelf();
                }
                // Bosses 16 and 17 descend one pixel per frame to y 25, then patrol sideways. They
                // reverse after a step takes the 96-pixel body more than 10 pixels past either
                // edge.
                if (state == 16 | state == 17) {
                    if (y < 25) {
                        y++;
                    } else {
                        x += speedX;
                        if (x < -10 | x + 96 > game.width + 10) {
                            speedX = (byte)-speedX;
                        }
                    }
                } else if (state == 18) {
                    // Above 200 health, state 18 descends like the others but bounces inside the
                    // screen with no margin. At 200 or less it moves diagonally, reversing
                    // vertically outside y -10 to 125.
                    if (y < 25 & health > 200) {
                        y++;
                    } else if (health > 200) {
                        x += speedX;
                        if (x < 0 | x + 96 > game.width) {
                            speedX = (byte)-speedX;
                        }
                    } else {
                        x += speedX;
                        if (x < -10 | x + 96 > game.width + 10) {
                            speedX = (byte)-speedX;
                        }
                        y += speedY;
                        if (y < -10 | y > 125) {
                            speedY = (byte)-speedY;
                        }
                    }
                } else if (!(state == 19 | state == 20) || x < 0) {
                    x += speedX;
                }
                break;
            }
            if (shotTimer < shotInterval) {
                shotTimer++;
                // With interval 20 the turret base shows frame 0 while the timer is 1 to 9 and
                // frame 1 from 10 to 20, switching halfway to the volley.
                if (state == 15) {
                    subSprite.frame = shotTimer < shotInterval / 2 ? 0 : 1;
                }
                if (state == 17) {
                    // The beam is active only for the first fifth of the cycle. With interval 40
                    // that is timer 1–7. The side follows the patrol direction, given by the sign
                    // of speedX.
                    // It is live only from patrol height, y 25, where the beam is drawn.
                    if (shotTimer < shotInterval / 5 & y >= 25) {
                        // The hit test uses a 4-by-120 strip starting at y + 40, the same strip
                        // render draws as the beam lines from y + 40 to y + 160.
                        if (speedX < 0) {
                            beamLeft = true;
                            beamRight = false;
                            if (GameScreen.player.active & GameScreen.player
                                    .overlapsRect(x + 36, y + 40, 4, 120)) {
                                GameScreen.player.onCollide(null);
                            }
                        } else {
                            beamRight = true;
                            beamLeft = false;
                            if (GameScreen.player.active & GameScreen.player
                                    .overlapsRect(x + 56, y + 40, 4, 120)) {
                                GameScreen.player.onCollide(null);
                            }
                        }
                    } else {
                        beamLeft = false;
                        beamRight = false;
                    }
                }
                // Besides its main volley, state 18 fires a pair of shots at timer 10, 15 and 20.
                // The pair comes from the left side when moving left and from the right side
                // otherwise.
                if (state == 18
                        & (shotTimer % 5 == 0 & (shotTimer >= 10 & shotTimer <= 20))) {
                    if (speedX < 0) {
                        game.obtainProjectile().setup(this, (byte)106, x + 10, y + 61,
                                270);
                        game.obtainProjectile().setup(this, (byte)106, x + 19, y + 61,
                                270);
                    } else {
                        game.obtainProjectile().setup(this, (byte)106, x + 72, y + 61,
                                270);
                        game.obtainProjectile().setup(this, (byte)106, x + 81, y + 61,
                                270);
                    }
                }
            } else {
                // The timer drops back by one interval even when the unit is outside 0 to
                // game.width; such a unit skips that volley and starts the next cycle.
                shotTimer -= shotInterval;
                if (!(x >= 0 & x <= game.width))
                    return;
                // Each kind fires its own projectile code from fixed offsets; for single-gun
                // kinds, facing chooses the spawn point.
                switch (state) {
                case 11:
                    switch (facing) {
                    case -1:
                        game.obtainProjectile().setup(this, (byte)102, x, y + 16, 186);
                        break;
                    case 1:
                        game.obtainProjectile().setup(this, (byte)102, x + 16, y + 16, 354);
                        break;
                    }
                    break;
                case 12:
                    switch (facing) {
                    case -1:
                        game.obtainProjectile().setup(this, (byte)103, x, y + 32, 186);
                        break;
                    case 1:
                        game.obtainProjectile().setup(this, (byte)103, x + 16, y + 32, 354);
                        break;
                    }
                    break;
                case 13:
                    switch (facing) {
                    case -1:
                        game.obtainProjectile().setup(this, (byte)104, x, y + 32, 186);
                        break;
                    case 1:
                        game.obtainProjectile().setup(this, (byte)104, x + 24, y + 32, 354);
                        break;
                    }
                    break;
                case 15:
                    game.obtainProjectile().setup(this, (byte)103, x + 10, y + 10, 186);
                    game.obtainProjectile().setup(this, (byte)103, x + 30, y + 10, 186);
                    game.obtainProjectile().setup(this, (byte)103, x + 50, y + 10, 186);
                    break;
                case 16:
                    game.obtainProjectile().setup(this, (byte)105, x + 24, y + 28, 90);
                    game.obtainProjectile().setup(this, (byte)105, x + 65, y + 28, 90);
                    break;
                case 17:
                    // Moving right spawns from x + 16 and x + 24, moving left from x + 68 and x +
                    // 76, with three shots from each point.
                    if (speedX > 0) {
                        game.obtainProjectile().setup(this, (byte)106, x + 16, y + 12, 270);
                        game.obtainProjectile().setup(this, (byte)106, x + 24, y + 12, 270);
                        game.obtainProjectile().setup(this, (byte)106, x + 16, y + 12, 240);
                        game.obtainProjectile().setup(this, (byte)106, x + 24, y + 12, 240);
                        game.obtainProjectile().setup(this, (byte)106, x + 16, y + 12, 300);
                        game.obtainProjectile().setup(this, (byte)106, x + 24, y + 12, 300);
                    } else {
                        game.obtainProjectile().setup(this, (byte)106, x + 68, y + 12, 270);
                        game.obtainProjectile().setup(this, (byte)106, x + 76, y + 12, 270);
                        game.obtainProjectile().setup(this, (byte)106, x + 68, y + 12, 240);
                        game.obtainProjectile().setup(this, (byte)106, x + 76, y + 12, 240);
                        game.obtainProjectile().setup(this, (byte)106, x + 68, y + 12, 300);
                        game.obtainProjectile().setup(this, (byte)106, x + 76, y + 12, 300);
                    }
                    break;
                case 18:
                    game.obtainProjectile().setup(this, (byte)106, x + 36, y + 50, 270);
                    game.obtainProjectile().setup(this, (byte)106, x + 45, y + 50, 270);
                    game.obtainProjectile().setup(this, (byte)106, x + 54, y + 50, 270);
                    break;
                case 19:
                    switch (facing) {
                    case -1:
                        game.obtainProjectile().setup(this, (byte)105, x, y - 2, 135);
                        break;
                    case 1:
                        game.obtainProjectile().setup(this, (byte)105, x + 16, y - 2, 45);
                        break;
                    }
                    break;
                case 20:
                    switch (facing) {
                    case -1:
                        game.obtainProjectile().setup(this, (byte)105, x, y - 2, 144);
                        break;
                    case 1:
                        game.obtainProjectile().setup(this, (byte)105, x + 16, y - 2, 36);
                        break;
                    }
                    break;
                }
            }
        }
    }

    // 渲染敌人动画和特效
    public final void render(Graphics g) {
        if (exploding) {
            // A dying boss keeps showing its hit panel, drawn 96 pixels left inside the clip, with
            // anchor 20 (top-left). The clip is then reset to the full screen so the blast and
            // later drawing are not cut off.
            if (state == 16 | state == 17 | state == 18) {
                Image boss;
                switch (state) {
                case 16:
                    g.setClip(x, y, 96, 48);
                    boss = bossImage1;
                    break;
                case 17:
                    g.setClip(x, y, 96, 48);
                    boss = bossImage2;
                    break;
                default:
                    g.setClip(x, y, 96, 64);
                    boss = bossImage3;
                    break;
                }
                g.drawImage(boss, x - 96, y, 20);
                g.setClip(0, 0, screenWidth, screenHeight);
                if (frameCount % 5 == 0) {
                    // Every fifth frame the blast moves to a random point between x and x + width
                    // and between y and y + height.
                    blastX = GameUtil.randomInt(x, x + width);
                    blastY = GameUtil.randomInt(y, y + height);
                }
                deathEffect.draw(g, blastX, blastY);
            } else {
                deathEffect.draw(g, getCenterX(), getCenterY());
            }
        } else {
            if (state == 16 | state == 17 | state == 18) {
                // A hit or low-health boss shows the second panel. render clears damaged here, so
                // one hit shows that panel for a single frame unless health is already 200 or
                // less.
                if (damaged | health <= 200) {
                    Image boss;
                    switch (state) {
                    case 16:
                        g.setClip(x, y, 96, 48);
                        boss = bossImage1;
                        break;
                    case 17:
                        g.setClip(x, y, 96, 48);
                        boss = bossImage2;
                        break;
                    default:
                        g.setClip(x, y, 96, 64);
                        boss = bossImage3;
                        break;
                    }
                    g.drawImage(boss, x - 96, y, 20);
                    damaged = false;
                } else {
                    Image boss;
                    switch (state) {
                    case 16:
                        g.setClip(x, y, 96, 48);
                        boss = bossImage1;
                        break;
                    case 17:
                        g.setClip(x, y, 96, 48);
                        boss = bossImage2;
                        break;
                    default:
                        g.setClip(x, y, 96, 64);
                        boss = bossImage3;
                        break;
                    }
                    g.drawImage(boss, x, y, 20);
                }
                // The full-screen clip is restored before the beam and any later drawing.
                g.setClip(0, 0, screenWidth, screenHeight);
                // Each beam is four one-pixel lines, yellow, white, white, yellow, 120 pixels
                // long, at the same x offsets update uses for its hit test.
                if (state == 17 & y >= 25) {
                    if (beamLeft) {
                        g.setColor(255, 255, 0);
                        g.drawLine(x + 36, y + 40, x + 36, y + 160);
                        g.setColor(255, 255, 255);
                        g.drawLine(x + 37, y + 40, x + 37, y + 160);
                        g.setColor(255, 255, 255);
                        g.drawLine(x + 38, y + 40, x + 38, y + 160);
                        g.setColor(255, 255, 0);
                        g.drawLine(x + 39, y + 40, x + 39, y + 160);
                    }
                    if (beamRight) {
                        g.setColor(255, 255, 0);
                        g.drawLine(x + 56, y + 40, x + 56, y + 160);
                        g.setColor(255, 255, 255);
                        g.drawLine(x + 57, y + 40, x + 57, y + 160);
                        g.setColor(255, 255, 255);
                        g.drawLine(x + 58, y + 40, x + 58, y + 160);
                        g.setColor(255, 255, 0);
                        g.drawLine(x + 59, y + 40, x + 59, y + 160);
                    }
                }
            } else {
                // Ordinary kinds draw the current frame of their main sprite at x, y.
                mainSprite.draw(g, x, y);
            }
            if (state == 15) {
                // The three base copies sit at x + 10, x + 30 and x + 50, the same x offsets as
                // the state-15 volley.
                subSprite.draw(g, x + 10, y + 5);
                subSprite.draw(g, x + 30, y + 5);
                subSprite.draw(g, x + 50, y + 5);
            }
        }
    }

    // 处理与其他实体的碰撞逻辑
    public final void onCollide(Entity entity) {
        if (entity == null) {
            // A null entity takes damage from the missile level: 0 gives 1, 1 or 2 give 2, 3 gives
            // 3, 4 gives 4, and any other level gives none.
            switch (WarTankCanvas.missileLevel) {
            case 0:
                takeDamage(1);
                break;
            case 1:
                takeDamage(2);
                break;
            case 2:
                takeDamage(2);
                break;
            case 3:
                takeDamage(3);
                break;
            case 4:
                takeDamage(4);
                break;
            }
        } else {
            // Any entity reporting isExplosive must be a Projectile, or the cast below throws
            // ClassCastException.
            if (entity.isExplosive()) {
                // An explosive entity deals its damage. The colliding entity
                // is deactivated whether or not it is explosive.
                takeDamage(((Projectile)entity).damage);
            }
            entity.active = false;
        }
    }

    // 受伤处理
    public final void takeDamage(int amount) {
        // Health can go below zero, and hits while exploding still lower it and set damaged. For
        // example, health 25 taking 4 per hit is at 1 after six hits and explodes on the seventh
        // at -3.
        health -= amount;
        damaged = true;
        if (health <= 0) {
            exploding = true;
        }
    }

    // 销毁自身
    private void destroySelf() {
        // Only hands the unit back to the game; configure resets the fields it sets when the unit
        // is next used.
        game.releaseEnemy(this);
    }
}
