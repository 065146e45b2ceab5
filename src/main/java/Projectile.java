/*
 * Runs one pooled shot, bomb or orbiting ball, with its behaviour chosen by the state code given
 * to setup. Each update moves a fixed-point position by the velocity and clamps the velocity. It
 * then turns the heading by turnSpeed degrees toward the heading last passed to setTarget, and
 * applies the rule for the state: falling bombs, straight bullets, homing shots, shots aimed at a
 * point, or a ball circling the player. takeDamage starts an explosion that update plays once
 * before handing the object back through owner.releaseProjectile. loadImages must fill the shared
 * frame sets before setup builds sprites from them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Behaviour is chosen by the state code given to setup. Finished objects go back to the owner
 * through releaseProjectile.
 */
public final class Projectile extends Entity {
    //degrees covered by one frame of the bomb sprites
    public static final int MAX_SPEED = FixedMath.fromString("10");
    //degrees covered by one frame of the homing sprites
    public static final int MAX_RANGE = FixedMath.fromString("18");
    //full turn in radians
    public static final int SCALE = FixedMath.mul(FixedMath.PI, FixedMath.toFixed(2));
    //degrees per radian
    public static final int ANGLE_SCALE = FixedMath.div(FixedMath.toFixed(360), SCALE);
    //smallest delta used when computing angles, avoids division by zero
    public static final int MIN_VALUE = FixedMath.fromString("1");
    //fixed point position
    private int fixedX;
    /**
     * fixedX and fixedY hold the precise position, and x and y are their whole-pixel copies
     * rebuilt in each update, so the two must be written together, as setPosX and setPosY do.
     */
    private int fixedY;
    //velocities
    private int velX;
    /**
     * Velocity is a fixed-point displacement per update, and positive y goes down the screen,
     * which is why every heading conversion uses -sin for velY.
     */
    private int velY;
    //additional definitions for forward motion
    private int turnStep;
    /**
     * Only bombs use turnStep, as the change in vertical velocity for the current frame; speed is
     * the fixed-point length that velocity is rebuilt from.
     */
    private int speed;
    private int accel;
    //circle motion
    private int turnInput;
    /**
     * turnInput is the fixed-point number of degrees added to angle in each update, turnSpeed is
     * its size in whole degrees, and maxVel caps each velocity component separately.
     */
    private int turnSpeed;
    private int maxVel;
    /**
     * angle is the raw heading in degrees, counterclockwise from the positive x axis; alignedAngle
     * is that heading snapped by alignDir and is the one render and most velocity code read.
     */
    private int angle;
    private int alignedAngle;
    //step that directions are snapped to
    private int drag;
    //keeping track of targeting status
    private boolean hasTarget;
    /**
     * hasTarget is only ever assigned false, so a pending turnCommand recomputes its turn
     * direction on every update; turnCommand holds the wanted heading, and 0 means no turn, so a
     * target of exactly 0 degrees is never steered to.
     */
    private int turnCommand;

    //image dimensions
    private byte width;
    /**
     * Size reported by getWidth and getHeight, set per state in setup.
     */
    private byte height;
    //state data
    public int life;
    /**
     * takeDamage starts the explosion once life reaches 0 or below; damage is the amount this
     * projectile carries, set per state and weapon level in setup.
     */
    public int damage;
    //parent object for referencing
    private GameScreen owner;

    //bullet set animations one time
    private static FrameAnimation bombQxFrames;
    /**
     * The static frame sets are shared by every projectile and filled only by loadImages, and
     * setup wraps one in a new Animator for each use.
     */
    private static FrameAnimation bombMxFrames;
    private static FrameAnimation bombZxFrames;
    private static FrameAnimation enemyFrames;
    private static FrameAnimation bulletFrames;
    //data for tracking fixed destination
    private int targetX;
    /**
     * Aim point for state 105: the player's centre at firing time, or a fixed ground point for
     * shooter states 19 and 20.
     */
    private int targetY;

    private static FrameAnimation ballFrames;
    private static FrameAnimation tankBulletFrames;
    private static FrameAnimation playerFrames;
    //sprite rendering
    private Animator sprite;
    //exploding animation once ready to delete
    private static FrameAnimation explosionFrames;
    /**
     * While exploding is true, update only advances this sprite and render draws it. The flag is
     * cleared just before release, so a reused object starts out of that state.
     */
    private Animator explosionSprite;
    //stage of entity lifecycle we re in
    private boolean exploding = false;
    /**
     * Screen size is cached from the owner, and the ground line used by bombs and aimed shots lies
     * 25 pixels above screenH.
     */
    private int screenW;
    private int screenH;

    public Projectile(GameScreen par) {
        super(par);//giving control over entity to parent obj
        owner = par;
        screenW = owner.width;
        screenH = owner.height;
    }

    /**
     * Resets this object for reuse, with each case overriding the defaults above. An unknown type
     * keeps the defaults along with the previous sprite, size, life and damage.
     */
    public final void setup(Entity shooter, byte type, int startX, int startY,
            int startAngle) {
        //generic setup   
        super.activate(shooter, startX, startY);
        // Writing both the pixel and the fixed-point fields makes the first update move from the
        // start point rather than from where the last use ended.
        setPosX(startX);
        setPosY(startY);
        // Defaults for states that don't override them: accel, speed, maxVel and drag are
        // fixed-point, while turnSpeed is whole degrees per frame. drag is the snapping step for
        // alignDir, 10 here and 18 for states 105 and 113, matching the frame spacing in render.
        accel = FixedMath.toFixed(4);
        speed = FixedMath.toFixed(3);
        maxVel = FixedMath.toFixed(44);
        turnSpeed = 10;
        drag = FixedMath.toFixed(10);
        // Clearing the target and the turn rate stops any steering left over from the previous use
        // of this pooled object.
        turnCommand = 0;
        setTurnCommand(0);
        // state drives update, render and onCollide: 102 to 104 fall and leave ground obstacles,
        // 105 aims at a point, 106 and 112 fly straight, 111 circles the player and 113 chases the
        // first entry of owner.enemyPool.
        state = type;
        switch (state) {
            case 102: {
                sprite = new Animator(bombQxFrames, 0, 0);
                width = 16;
                height = 16;
                // The bomb cases keep the default accel of 4 and maxVel of 44 and differ only in
                // sprite, life and damage; 104 also leaves obstacle kind 0 on landing instead of
                // 1.
                life = 5;
                damage = 1;
                break;
            }
            case 103: {
                sprite = new Animator(bombMxFrames, 0, 0);
                width = 16;
                height = 16;
                life = 6 + 1;
                damage = 1;
                break;
            }
            case 104: {
                sprite = new Animator(bombZxFrames, 0, 0);
                width = 16;
                height = 16;
                life = 6 + 8 + 1;
                damage = 3;
                break;
            }
            case 105: {
                sprite = new Animator(enemyFrames, 0, 0);
                width = 12;
                height = 12;
                life = 5;
                damage = 1;
                // Zero accel with equal speed and maxVel gives a constant speed of 18. The
                // player's centre is captured once here, so states 16 and 18 aim where the player
                // stood at firing time.
                accel = FixedMath.toFixed(0);
                speed = FixedMath.toFixed(18);
                maxVel = FixedMath.toFixed(18);
                turnSpeed = 18;
                drag = FixedMath.toFixed(18);
                //track direction to player
                targetX = GameScreen.getPlayer().getCenterX();
                targetY = GameScreen.getPlayer().getCenterY();
                break;
            }
            case 106: {
                sprite = new Animator(bulletFrames, 0, 0);
                width = 6;
                height = 6;
                // A life of 0 means any takeDamage call, even one with 0, starts the explosion.
                life = 0;
                damage = 1;
                turnCommand = 0;
                setTurnCommand(0);
                accel = FixedMath.toFixed(0);
                speed = FixedMath.toFixed(8);
                maxVel = FixedMath.toFixed(8);
                break;
            }
            case 111: {
                sprite = new Animator(ballFrames, 0, 0);
                width = 12;
                height = 12;
                life = 0;
                damage = 3;
                turnCommand = 0;
                setTurnCommand(0);
                accel = FixedMath.toFixed(0);
                // A speed of 0 keeps the velocity at zero, and update sets this object's position
                // directly on a circle instead.
                speed = FixedMath.toFixed(0);
                break;
            }
            case 112: {
                sprite = new Animator(tankBulletFrames, 0, 0);
                width = 6;
                height = 6;
                life = 0;
                // Levels outside 0..4 leave damage from the previous use.
                switch (WarTankCanvas.cannonLevel) {
                    case 4:
                        damage = 10;
                        break;
                    case 3:
                        damage = 8;
                        break;
                    case 2:
                        damage = 7;
                        break;
                    case 1:
                        damage = 6;
                        break;
                    case 0:
                        damage = 5;
                        break;
                    default:
                        break;
                }

                turnCommand = 0;
                setTurnCommand(0);
                accel = FixedMath.toFixed(0);
                speed = FixedMath.toFixed(10);
                maxVel = FixedMath.toFixed(10);
                break;
            }
            case 113: {
                sprite = new Animator(playerFrames, 0, 0);
                width = 16;
                height = 16;
                life = 3;
                // Same pattern as the cannon with higher values, so laserLevel 3 gives 10, and a
                // level outside 0..4 keeps the previous damage.
                switch (WarTankCanvas.laserLevel) {
                    case 4:
                        damage = 12;
                        break;
                    case 3:
                        damage = 10;
                        break;
                    case 2:
                        damage = 9;
                        break;
                    case 1:
                        damage = 8;
                        break;
                    case 0:
                        damage = 6;
                        break;
                    default:
                        break;
                }
                accel = FixedMath.toFixed(0);
                speed = FixedMath.toFixed(16);
                maxVel = FixedMath.toFixed(16);
                turnSpeed = 18;
                drag = FixedMath.toFixed(18);
                break;
            }
            default:
                break;
        }
        // setAngle must run before setSpeed, which builds the starting velocity from alignedAngle;
        // a startAngle of 270 with speed 3 gives velX of about 0 and velY of about +3, straight
        // down.
        setAngle(startAngle);
        setSpeed(speed);
        // A fresh explosion Animator for each use, so a reused object does not carry the finished
        // one.
        explosionSprite = new Animator(explosionFrames, 0, 0);
    }

    /**
     * Only level 1 loads anything, and other levels leave the static sets as they were. A failure
     * inside the try stops loading at that point, so later sets keep whatever they held before.
     */
    public static void loadImages() {
        switch (GameScreen.level) {
            case 1:
                try {
                    Image qxbombImage = Image.createImage("/qxBomb.png");
                    Frame bomb[] = FrameAnimation.splitFrames(qxbombImage, 0, 0, 19, 1, 16, 16);
                    bombQxFrames = new FrameAnimation(1);
                    bombQxFrames.addSequence(bomb, 0); //no delay between frames
                    Image mxbombImage = Image.createImage("/mxBomb.png");
                    Frame bomb1[] = FrameAnimation.splitFrames(mxbombImage, 0, 0, 19, 1, 16, 16);
                    bombMxFrames = new FrameAnimation(1);
                    bombMxFrames.addSequence(bomb1, 0); //no delay between frames
                    Image zxbombImage = Image.createImage("/zxBomb.png");
                    Frame bomb2[] = FrameAnimation.splitFrames(zxbombImage, 0, 0, 19, 1, 16, 16);
                    bombZxFrames = new FrameAnimation(1);
                    bombZxFrames.addSequence(bomb2, 0); //no delay between frames
                    Image enemyImage = Image.createImage("/enemyDD.png");
                    Frame enemy[] = FrameAnimation.splitFrames(enemyImage, 0, 0, 20, 1, 16, 16);
                    enemyFrames = new FrameAnimation(1);
                    enemyFrames.addSequence(enemy, 0);
                    // The same image feeds state 112's frames and, from offset 18, state 106's
                    // single frame.
                    Image bulletImage = Image.createImage("/tankBullet.png");
                    Frame bullet[] = FrameAnimation.splitFrames(bulletImage, 0, 0, 3, 1, 6, 6);
                    tankBulletFrames = new FrameAnimation(1);
                    tankBulletFrames.addSequence(bullet, 0);
                    Frame bullet1[] = FrameAnimation.splitFrames(bulletImage, 18, 0, 1, 1, 6, 6);
                    bulletFrames = new FrameAnimation(1);
                    bulletFrames.addSequence(bullet1, 0);
                    // Render picks one of the ball's frames by shield level, not by heading.
                    Image ballImage = Image.createImage("/ball.png");
                    Frame ball[] = FrameAnimation.splitFrames(ballImage, 0, 0, 4, 1, 12, 12);
                    ballFrames = new FrameAnimation(1);
                    ballFrames.addSequence(ball, 500);
                    Image dbImage = Image.createImage("/myDD.png");
                    Frame db[] = FrameAnimation.splitFrames(dbImage, 0, 0, 20, 1, 16, 16);
                    playerFrames = new FrameAnimation(1);
                    playerFrames.addSequence(db, 0); //no delay between frames
                    //explosion frames
                    Image expImage = Image.createImage("/exp.png");
                    Frame exp[] = FrameAnimation.splitFrames(expImage, 0, 0, 5, 1, 23, 23);
                    explosionFrames = new FrameAnimation(1);
                    explosionFrames.addSequence(exp, 500);
                } catch (Exception e) {
                    //FIXME error loading images
                }
                break;
            case 2:
                try {
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    public final void update(long timePass) {
        // An exploding object no longer moves, and once its explosion has completed a cycle it is
        // released to the owner.
        if (exploding) {
            explosionSprite.advance(1);
            if (explosionSprite.cycles > 0) {
                exploding = false;
                removeFromScreen();
            }
            return;
        } else {
            // dtp is 1.0, so each call moves one full velocity step; timePass only reaches
            // super.update, which makes speeds per frame rather than per unit of time.
            int dtp = FixedMath.toFixed(1);

            // Position moves with the previous frame's velocity first, and the clamp that follows
            // limits what the next frame uses.
            fixedX = FixedMath.add(fixedX, FixedMath.mul(velX, dtp));
            x = FixedMath.toInt(fixedX);
            fixedY = FixedMath.add(fixedY, FixedMath.mul(velY, dtp));
            y = FixedMath.toInt(fixedY);
            if (velX > maxVel) {
                velX = maxVel;
            } else if (velX < -maxVel) {
                velX = -maxVel;
            }
            if (velY > maxVel) {
                velY = maxVel;
            } else if (velY < -maxVel) {
                velY = -maxVel;
            }
            // Steering picks the shorter way round with turnsNegative and sets turnInput to minus
            // or plus turnSpeed, stopping when the snapped target equals alignedAngle. For
            // example, alignedAngle 350 with target 20 and turnSpeed 10 moves +10 a frame, through
            // 0 and 10, to 20.
            if (turnCommand != 0) {
                if (!hasTarget) {
                    setTurnCommand(turnsNegative(alignedAngle, turnCommand)
                            ? -turnSpeed
                            : turnSpeed);
                }
                if (alignDir(turnCommand) == alignedAngle) {
                    setTurnCommand(0);
                    setTarget(0);
                    hasTarget = false;
                }
            }
            // The heading changes by exactly turnInput's whole degrees, and setAngle wraps it and
            // snaps alignedAngle again.
            if (turnInput != 0) {
                setAngle(angle + FixedMath.toInt(FixedMath.mul(dtp, turnInput)));
            }
            if (alignedAngle > 359) {
                System.out.println("bad aligneddir=" + alignedAngle);
            }
            if (alignedAngle < 0) {
                System.out.println("bad aligneddir=" + alignedAngle);
            }
            switch (state) {
                case 102:
                case 103:
                case 104: {
                    // Passing the velocity vector as a point steers the bomb's heading toward its
                    // direction of travel, so render shows the sprite turned the way it is moving.
                    int centerX = velX;
                    int centerY = velY;
                    setTarget(angleTo(0, 0, centerX, centerY));
                    // Vertical velocity grows by accel times the heading's downward part; with
                    // alignedAngle 270, -sin is 1 and velY rises by 4 per frame.
                    turnStep = FixedMath.mul(accel,
                            -FixedMath.sin(toRadians(alignedAngle)));
                    velY = FixedMath.add(velY, turnStep);
                    // Landing test: when the bottom of the 16-pixel sprite reaches the ground
                    // line, an obstacle is added there and the whole remaining life is removed so
                    // the bomb explodes.
                    if (y + 16 >= (screenH - 25)) {
                        if (state == 104) {
                            owner.addObstacle(x, screenH - 25, 0);
                        } else {
                            owner.addObstacle(x, screenH - 25, 1);
                        }
                        takeDamage(life);
                    }
                    break;
                }
                case 106:
                case 112: {
                    // Straight shots rebuild their velocity from the raw angle rather than
                    // alignedAngle, so they keep the exact firing direction without steering.
                    // Leaving the screen rectangle hands them back to the owner.
                    velX = FixedMath.mul(speed, FixedMath.cos(
                            toRadians(angle)));
                    velY = FixedMath.mul(speed, -FixedMath.sin(
                            toRadians(angle)));
                    if (!overlapsRect(0, 0, screenW, screenH)) {
                        owner.releaseProjectile(this);
                    }
                    break;
                }
                case 113: {
                    // With no enemy present the shot aims from its own offset point toward the
                    // screen origin; with one, it aims from (x+8, y) at the first enemy's centre.
                    int srcX = x + 16;
                    int srcY = y + 8;
                    int dstX = 0;
                    int dstY = 0;
                    Entity tracked = owner.enemyPool.first;
                    if (tracked != null) {
                        srcX = x + 8;
                        srcY = y;
                        dstX = tracked.getCenterX();
                        dstY = tracked.getCenterY();
                    }
                    setTarget(angleTo(srcX, srcY, dstX, dstY));
                    // Velocity follows the snapped heading, which the steering step moves 18
                    // degrees per frame toward the target, so the shot curves onto its target
                    // instead of jumping to it.
                    velX = FixedMath.mul(speed, FixedMath.cos(
                            toRadians(alignedAngle)));
                    velY = FixedMath.mul(speed, -FixedMath.sin(
                            toRadians(alignedAngle)));
                    if (!overlapsRect(0, 0, screenW, screenH)) {
                        owner.releaseProjectile(this);
                    }
                    break;
                }
                case 105: {
                    // Shooters in state 16 or 18 aim at the stored player point, and states 19 and
                    // 20 raise speed to 15 and aim at a ground point. Any other shooter state
                    // leaves the velocity from setup unchanged.
                    if ((shooter.state == 16) |
                            (shooter.state == 18)) {
                        setTarget(angleTo(x + 8, y, targetX, targetY));
                        velX = FixedMath.mul(speed, FixedMath.cos(
                                toRadians(alignedAngle)));
                        velY = FixedMath.mul(speed, -FixedMath.sin(
                                toRadians(alignedAngle)));
                    } else if ((shooter.state == 19) |
                            (shooter.state == 20)) {
                        speed = FixedMath.toFixed(15);
                        // Kinds 19 and 20 head for a fixed ground point chosen by
                        // the firing enemy's getFacing(): x 10 for -1 and x 170 for 1. Any other value keeps the
                        // previous target.
                        switch (((EnemyUnit) shooter).getFacing()) {
                            case -1:
                                targetX = 10;
                                targetY = screenH - 25;
                                break;
                            case 1:
                                targetX = 170;
                                targetY = screenH - 25;
                                break;
                        }
                        setTarget(angleTo(x + 8, y, targetX, targetY));
                        velX = FixedMath.mul(speed, FixedMath.cos(
                                toRadians(alignedAngle)));
                        velY = FixedMath.mul(speed, -FixedMath.sin(
                                toRadians(alignedAngle)));
                    }
                    // As with bombs, reaching the ground line leaves obstacle kind 0 and explodes
                    // the shot.
                    if (y + 16 >= (screenH - 25)) {
                        owner.addObstacle(x, screenH - 25, 0);
                        takeDamage(life);
                    }
                    break;
                }
                case 111: {
                    // The ball advances 15 degrees per frame, a full circle every 24 updates, and
                    // sits 30 pixels from the player's centre x and top y. Subtracting 6 centres
                    // its 12-pixel sprite; its velocity is zero, so this placement replaces the
                    // motion step.
                    angle += 15;
                    setAngle(angle);
                    int p[] = predictPoint(GameScreen.getPlayer().getCenterX(),
                            GameScreen.getPlayer().y,
                            angle, 30);
                    x = p[0] - 6;
                    y = p[1];
                    break;
                }
            }
            // The base entity update runs after movement for every live state, including a shot
            // released above in the same call.
            super.update(timePass);
        }
        return;
    }

    /**
     * Chooses the frame from the state and heading, then draws the current sprite at the pixel
     * position.
     */
    public final void render(Graphics g) {
        int anim = 0;
        Animator sp = sprite;
        // The explosion sprite keeps its own frame and is drawn even while the player is hidden.
        if (exploding) {
            sp = explosionSprite;
        } else {
            switch (state) {
                case 102:
                case 103:
                case 104: {
                    // Bomb frames step 10 degrees with MAX_SPEED and are counted the other way
                    // round: 0 stays frame 0, while 90 gives 9 and then 36 - 9 = frame 27.
                    anim = FixedMath.toInt(FixedMath.div(FixedMath.toFixed(alignedAngle), MAX_SPEED));
                    if (anim != 0) {
                        anim = 36 - FixedMath.toInt(FixedMath.div(FixedMath.toFixed(alignedAngle),
                                MAX_SPEED));
                    }
                    sp.frame = anim;
                    break;
                }
                case 113:
                case 105: {
                    // Frames for states 113 and 105 step 18 degrees with MAX_RANGE, so
                    // alignedAngle 90 gives frame 5 and 270 gives frame 15.
                    anim = FixedMath.toInt(FixedMath.div(FixedMath.toFixed(alignedAngle), MAX_RANGE));
                    sp.frame = anim;
                    break;
                }
                case 111: {
                    anim = 0;
                    // Shield levels 1 to 4 map to ball frames 0 to 3, and any other level uses
                    // frame 0.
                    switch (WarTankCanvas.shieldLevel) {
                        case 4:
                            anim = 3;
                            break;
                        case 3:
                            anim = 2;
                            break;
                        case 2:
                            anim = 1;
                            break;
                        case 1:
                            anim = 0;
                            break;
                    }
                    break;
                }
                case 112: {
                    anim = 0;
                    // Cannon level 0 gives frame 0, level 1 frame 1 and levels 2 to 4 frame 2;
                    // other values use frame 0.
                    switch (WarTankCanvas.cannonLevel) {
                        case 2:
                        case 3:
                        case 4:
                            anim = 2;
                            break;
                        case 1:
                            anim = 1;
                            break;
                        case 0:
                            anim = 0;
                            break;
                    }
                    break;
                }
                case 106: {
                    anim = 0;
                    break;
                }
            }
            // A hidden player stops every live projectile from drawing, though exploding ones
            // still draw.
            if (GameScreen.player.hidden) {
                return;//dont draw if still blinking
            }
            // Because this assignment comes after the switch, it is the frame that counts for
            // every state.
            sp.frame = anim;
        }
        sp.draw(g, x, y);
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    private void setPosX(int setX) {
        this.x = setX;
        this.fixedX = FixedMath.toFixed(setX);
    }

    private void setPosY(int setY) {
        this.y = setY;
        this.fixedY = FixedMath.toFixed(setY);
    }

    /**
     * Splits speed along alignedAngle with y flipped for screen coordinates, then clamps each
     * component to plus or minus maxVel; speed 3 at 0 degrees gives velX 3 and velY 0.
     */
    private void setSpeed(int setSpeed) {
        speed = setSpeed;
        velX = FixedMath.mul(speed, FixedMath.cos(toRadians(alignedAngle)));
        velY = FixedMath.mul(speed, -FixedMath.sin(toRadians(alignedAngle)));
        if (velX > maxVel) {
            velX = maxVel;
        } else if (velX < -maxVel) {
            velX = -maxVel;
        }
        if (velY > maxVel) {
            velY = maxVel;
        } else if (velY < -maxVel) {
            velY = -maxVel;
        }
    }

    //formalizes a certain range for angle to ensure not stupid value
    private void setAngle(int setAngle) {
        // Only one wrap is applied: -10 becomes 350 and 375 becomes 15. An input more than a turn
        // out of range leaves angle outside 0..359, though alignDir still forces alignedAngle to
        // 0.
        angle = setAngle;
        if (angle < 0) {
            angle += 360;//counter clockwise correction
        }
        if (angle > 359) {
            angle = setAngle - 360;
        }
        alignedAngle = alignDir(angle);
    }

    //snaps a direction to a multiple of the drag step
    private int alignDir(int dir) {
        // Divides and multiplies back by whole steps, so for non-negative input 47 gives 40 with
        // drag 10 and 36 with drag 18. Results above 359 or below 0 become 0, which turns a 360
        // from angleTo into 0.
        int frees = FixedMath.toInt(FixedMath.div(FixedMath.toFixed(dir), drag));
        int drg = FixedMath.toInt(
                FixedMath.mul(FixedMath.toFixed(frees), drag));
        return (drg >= 0
                ? (drg > 359 ? 0 : drg)
                : 0);
    }

    /**
     * Stores the turn rate in fixed point, and update adds its whole degrees to angle each frame.
     */
    private void setTurnCommand(int tc) {
        turnInput = FixedMath.toFixed(tc);
    }

    /**
     * Records a desired heading in degrees for the turning step in update.
     */
    private void setTarget(int tgt) {
        turnCommand = tgt;
        hasTarget = false;
    }

    /**
     * True when decreasing the angle is the shorter way from one heading to another. 90 to 30
     * compares 60 with 300 and turns negative; 350 to 10 compares 340 with 20 and turns positive
     * through 0; equal headings give false.
     */
    private static boolean turnsNegative(int from, int to) {
        if (from > to) {
            if (Math.abs(from - to) < (to + (360 - from))) {
                return true;
            } else {
                return false;
            }
        } else {
            if (from + (360 - to) < Math.abs(to - from)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Heading in whole degrees from one screen point to another, counterclockwise with screen y
     * flipped. atan of |dy|/|dx| gives a base of 0 to 90 that is then placed in its quadrant: from
     * (0,0), (10,-10) gives roughly 45 and (-10,10) roughly 225. Zero deltas become MIN_VALUE so
     * the division is defined, and equal points give roughly 315.
     */
    private static int angleTo(int frx, int fry, int tox, int toy) {
        int deltaX = FixedMath.toFixed(Math.abs(tox - frx));
        int deltaY = FixedMath.toFixed(Math.abs(toy - fry));
        if (deltaX == 0) {
            deltaX = MIN_VALUE;
        }//validate increments
        if (deltaY == 0) {
            deltaY = MIN_VALUE;
        }
        int theta = FixedMath.atan(FixedMath.div(deltaY, deltaX));
        int baseAngle = toDegrees(theta);
        if (tox < frx) {
            if (toy < fry) {
                return (-baseAngle + 180);
            }
            else {
                return (baseAngle + 180);
            }
        } else {
            if (toy < fry) {
                return (baseAngle);
            }
            else {
                return (-baseAngle + 360);
            }
        }
    }

    //radians (fixed point) to whole degrees
    private static int toDegrees(int x) {
        // Multiplies by ANGLE_SCALE, about 57.3, and truncates, so pi/2 comes out at about 90.
        return FixedMath.toInt(FixedMath.mul(x, ANGLE_SCALE));
    }

    //whole degrees to radians (fixed point)
    private static int toRadians(int degrees) {
        // Converts whole degrees to fixed-point radians for sin and cos, so 180
        // gives about pi.
        return FixedMath.div(FixedMath.toFixed(
                degrees), ANGLE_SCALE);
    }

    /**
     * Point count pixels from (nx, ny) along heading ang, with y flipped: heading 0 and count 30
     * give (nx+30, ny), and heading 90 gives (nx, ny-30).
     */
    public static final int[] predictPoint(int nx, int ny, int ang, int count) {
        int xdir = FixedMath.cos(toRadians(ang));
        int ydir = -FixedMath.sin(toRadians(ang));
        int fnx = FixedMath.toFixed(nx);
        int fny = FixedMath.toFixed(ny);
        int tc = FixedMath.toFixed(count);
        fnx = FixedMath.add(fnx, FixedMath.mul(xdir, tc));
        fny = FixedMath.add(fny, FixedMath.mul(ydir, tc));
        int p[] = {FixedMath.toInt(fnx), FixedMath.toInt(fny)};
        return p;
    }

    //determines how I react to another type
    public final void onCollide(Entity e) {
        // Explosive partners kill this only through states 111 and 112, both requiring isHostile().
        // 111 never kills types 104 or 105, and other explosive states are ignored. A
        // non-explosive partner kills anything but type 111.
        boolean kill = false;
        if (e.isExplosive()) {
            switch (e.state) {
                case 111: {
                    kill = isHostile() & (state != 104) &
                            (state != 105);
                    break;
                }
                case 112: {
                    kill = isHostile();
                    break;
                }
                default:
                    return;
            }
        } else {
            if (state == 111) {
                return;//refuse to die
            }
            kill = true;
        }
        if (kill) {
            takeDamage(life);
        }
    }

    /**
     * Once life reaches 0 the object stops being active and starts exploding in the same step;
     * update releases it only after the explosion has run a cycle.
     */
    public final void takeDamage(int amt) {
        life -= amt;
        if (life <= 0) {
            active = false;
            exploding = true;
        }
    }

    private void removeFromScreen() {
        owner.releaseProjectile(this);
    }
}
