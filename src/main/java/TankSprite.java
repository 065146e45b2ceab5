/*
 * Enemy sprite for several kinds of foe, chosen by a numeric type: small craft (11–15), tanks (19,
 * 20) and three bosses (16–18). loadForLevel fills the static animations and boss images for the
 * current level, and spawn copies them into per-instance animators and sets each type's speed,
 * size, health and fire interval. Each update either moves the sprite and fires on a timer cycle,
 * or, once damage has set exploding, plays the death sequence, adds a per-type amount to
 * TankSprite2.state and removes the sprite. draw reads the hit, exploding and warning flags that
 * update, damage and onCollide set.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animations and boss images are static and shared by every instance, while position, timers and
 * animators are per instance, so spawn must run after loadForLevel has filled the statics it
 * reads.
 */
public final class TankSprite extends Sprite {
  private GameScreen gameScreen;
  private int screenWidth;
  private int screenHeight;
  /**
   * These stay null until loadForLevel loads them, and spawn passes them straight into new
   * Animators.
   */
  private static Animation animQxh = null;
  private static Animation animMxh = null;
  private static Animation animZxh = null;
  private static Animation animYs = null;
  private static Animation animJj = null;
  private static Animation animCm = null;
  private static Animation animTank1 = null;
  private static Animation animTank2 = null;
  /**
   * Each boss image holds two 96-pixel-wide views side by side; draw clips to 96 pixels and
   * offsets by -96 to show the second view when hit, low on health or exploding.
   */
  private static Image boss1Image;
  private static Image boss2Image;
  private static Image boss3Image;
  /**
   * Per-instance player of the type's animation; boss types never assign it and draw them from the
   * boss images instead.
   */
  public Animator anim = null;
  /**
   * Used only by type 15, which draws it three times over its body.
   */
  public Animator anim2 = null;
  /**
   * Loaded only in the level 1 branch of loadForLevel, so later levels reuse that same animation.
   */
  private static Animation explodeAnim = null;
  private Animator explosion = null;
  /**
   * Set by damage once health reaches zero; it switches update and draw to their death branches
   * until the sequence ends.
   */
  private boolean exploding;
  /**
   * Counts boss explosion updates and wraps at 100; even values lift the wreck 1 pixel, and
   * multiples of 5 pick a new explosion point in draw.
   */
  private int frameCount;
  private int explodeX;
  private int explodeY;
  /**
   * Set by damage; small types clear it after one animation loop in update, and bosses clear it in
   * draw after one frame of the hit view.
   */
  private boolean hit;
  /**
   * Opaque value handed to spawnDrop when a type 14 sprite finishes exploding.
   */
  private int extra;
  /**
   * Pixels moved per update; bosses flip its sign to bounce, and that sign also picks which side
   * their laser and bullets use.
   */
  private byte speed;
  /**
   * Vertical step, used only by type 18 once its health is 200 or less.
   */
  private byte vSpeed;
  /**
   * Fire cycle counter: timer climbs by one per update until it equals interval, then drops back
   * by interval and a volley fires, so interval 10 fires once every 11 updates.
   */
  private int timer = 0;
  private int interval;
  /**
   * Written by update for type 17 while its laser is live and read by draw to paint the beam on
   * the matching side.
   */
  private boolean warnLeft = false;
  private boolean warnRight = false;
  /**
   * -1 moves left and 1 moves right; the bosses always use 1 and steer with the sign of speed
   * instead.
   */
  private byte direction;
  /**
   * Bytes are enough because the largest size set here is 96.
   */
  public byte width;
  public byte height;
  public int health;

  /**
   * Screen size is cached so draw can restore the full clip after clipping to a boss.
   */
  public TankSprite(GameScreen ga) {
    super(ga);
    gameScreen = ga;
    screenWidth = gameScreen.width;
    screenHeight = gameScreen.height;
  }

  /**
   * Re-initialises a sprite that may be reused: spawnDir 0 means moving left and any other value
   * means right, and the same spawnDir is passed to each Animator. Types outside 11 to 20 leave
   * the previous size, speed and health in place.
   */
  public final void spawn(byte spawnType, int spawnX, int spawnY, int spawnDir, int spawnExtra) {
    super.init(null, spawnX, spawnY);
    type = spawnType;
    setX(spawnX);
    setY(spawnY);
    timer = 0;
    hit = false;
    interval = 10;
    extra = spawnExtra;
    direction = (byte) (spawnDir == 0 ? -1 : 1);

    switch (type) {
      case 11: // QXH
        anim = new Animator(animQxh, spawnDir, 0);
        speed = 4;
        width = 32;
        height = 16;
        health = 25;
        break;
      case 12: // MXH
        anim = new Animator(animMxh, spawnDir, 0);
        speed = 4;
        width = 32;
        height = 22;
        health = 25;
        break;
      case 13: // ZXH
        anim = new Animator(animZxh, spawnDir, 0);
        speed = 3;
        width = 48;
        height = 26;
        health = 50;
        interval = 20;
        break;
      case 14: // YS
        anim = new Animator(animYs, spawnDir, 0);
        speed = 2;
        width = 48;
        height = 48;
        health = 40;
        break;
      case 15: // JJ
        anim = new Animator(animJj, spawnDir, 0);
        anim2 = new Animator(animCm, spawnDir, 0);
        speed = 2;
        width = 80;
        height = 32;
        health = 60;
        interval = 20;
        break;
      // No Animator is made for bosses; draw uses boss1Image, boss2Image or boss3Image.
      case 16: // Boss 1
        speed = 2;
        direction = 1;
        width = 96;
        height = 48;
        health = 600;
        interval = 40;
        break;
      case 17: // Boss 2 (laser)
        speed = 2;
        direction = 1;
        width = 96;
        height = 48;
        health = 800;
        interval = 40;
        break;
      case 18: // Boss 3 (final)
        speed = 2;
        vSpeed = 2;
        direction = 1;
        interval = 40;
        width = 96;
        height = 48;
        health = 1000;
        interval = 40;
        break;
      case 19: // Tank 1
        anim = new Animator(animTank1, spawnDir, 0);
        speed = 1;
        interval = 30;
        width = 32;
        height = 32;
        health = 80;
        break;
      case 20: // Tank 2
        anim = new Animator(animTank2, spawnDir, 0);
        speed = 1;
        interval = 30;
        width = 33;
        height = 33;
        health = 80;
        break;
    }

    // A new explosion player is made on every spawn, so each death starts its explosion from the
    // beginning.
    explosion = new Animator(explodeAnim, 0, 0);
  }

  /**
   * Each loader below follows the same pattern: cut two frame sets from one sheet, the second
   * offset by one frame width, and add them as the animation's two sequences.
   */
  private static void loadQxh() throws IOException {
    Image src = Image.createImage("/QXH.png");
    Image[] left = Animation.splitFrames(src, 0, 0, 1, 2, 32, 16);
    Image[] right = Animation.splitFrames(src, 32, 0, 1, 2, 32, 16);
    animQxh = new Animation(2);
    animQxh.addSequence(left, 100);
    animQxh.addSequence(right, 100);
  }

  private static void loadMxh() throws IOException {
    Image src = Image.createImage("/MXH.png");
    Image[] left = Animation.splitFrames(src, 0, 0, 1, 2, 32, 22);
    Image[] right = Animation.splitFrames(src, 32, 0, 1, 2, 32, 22);
    animMxh = new Animation(2);
    animMxh.addSequence(left, 100);
    animMxh.addSequence(right, 100);
  }

  private static void loadZxh() throws IOException {
    Image src = Image.createImage("/ZXH.png");
    Image[] left = Animation.splitFrames(src, 0, 0, 1, 2, 48, 26);
    Image[] right = Animation.splitFrames(src, 48, 0, 1, 2, 48, 26);
    animZxh = new Animation(2);
    animZxh.addSequence(left, 100);
    animZxh.addSequence(right, 100);
  }

  private static void loadYs() throws IOException {
    Image src = Image.createImage("/YS.png");
    Image[] left = Animation.splitFrames(src, 0, 0, 1, 2, 48, 38);
    Image[] right = Animation.splitFrames(src, 48, 0, 1, 2, 48, 38);
    animYs = new Animation(2);
    animYs.addSequence(left, 100);
    animYs.addSequence(right, 100);
  }

  /**
   * JJ is one static image, while the cm sheet gives two frames that update switches between by
   * setting anim2.frame directly.
   */
  private static void loadJjAndCm() throws IOException {
    Image jjImg = Image.createImage("/JJ.png");
    animJj = new Animation(1);
    animJj.addSequence(new Image[]{jjImg}, 0);

    Image cmSrc = Image.createImage("/cm.png");
    Image[] cmFrames = Animation.splitFrames(cmSrc, 0, 0, 2, 1, 19, 25);
    animCm = new Animation(1);
    animCm.addSequence(cmFrames, 0);
  }

  private static void loadTank1() throws IOException {
    Image src = Image.createImage("/tank1.png");
    Image[] left = Animation.splitFrames(src, 0, 0, 1, 2, 32, 32);
    Image[] right = Animation.splitFrames(src, 32, 0, 1, 2, 32, 32);
    animTank1 = new Animation(2);
    animTank1.addSequence(left, 100);
    animTank1.addSequence(right, 100);
  }

  private static void loadTank2() throws IOException {
    Image src = Image.createImage("/tank2.png");
    Image[] left = Animation.splitFrames(src, 0, 0, 1, 2, 33, 33);
    Image[] right = Animation.splitFrames(src, 33, 0, 1, 2, 33, 33);
    animTank2 = new Animation(2);
    animTank2.addSequence(left, 100);
    animTank2.addSequence(right, 100);
  }

  private static void loadBoss1() throws IOException {
    boss1Image = Image.createImage("/BOSS1.png");
  }

  private static void loadBoss2() throws IOException {
    boss2Image = Image.createImage("/BOSS2.png");
  }

  private static void loadBoss3() throws IOException {
    boss3Image = Image.createImage("/BOSS3.png");
  }

  /**
   * Picks what to load from GameScreen.level. Load errors inside each try are swallowed, so a
   * failed image leaves its static null. Levels 2 and 4 drop the previous boss image so it can be
   * collected, and nothing outside level 1 loads the small-craft or explosion animations.
   */
  public static void loadForLevel() {
    switch (GameScreen.level) {
      case 1:
        try {
          loadQxh();
          loadMxh();
          loadZxh();
          loadYs();
          loadJjAndCm();
          loadBoss1();
        } catch (Exception e) {
        }
        // This runs outside the try, so the explosion loads even if one of the sprite images above
        // failed.
        Image exp = Animation.loadImage("/exp1.png", 0, 0);
        Image[] expFrames = Animation.splitFrames(exp, 0, 0, 4, 1, 38, 37);
        explodeAnim = new Animation(1);
        explodeAnim.addSequence(expFrames, 500);
        break;
      case 2:
        boss1Image = null;
        try {
          loadTank1();
        } catch (Exception e) {
        }
        break;
      case 3:
        try {
          loadTank2();
          loadBoss2();
        } catch (Exception e) {
        }
        break;
      case 4:
        boss2Image = null;
        break;
      case 5:
        try {
          loadBoss3();
        } catch (Exception e) {
        }
        break;
    }
  }

  public final byte getDirection() {
    return direction;
  }

  private void setX(int px) {
    x = px;
  }

  private void setY(int py) {
    y = py;
  }

  public final int getWidth() {
    return width;
  }

  public final int getHeight() {
    return height;
  }

  /**
   * Called every tick; an exploding sprite does not move or fire, so only the death sequence
   * advances.
   */
  public final void update(long deltaTime) {
    if (exploding) {
      // The boss death holds the game each update and lifts the wreck 1 pixel every other update
      // until y reaches -64. From a patrol height of 25 that is 89 pixels, about 178 updates.
      if (type == 16 | type == 17 | type == 18) {
        GameScreen.game.hold();
        frameCount++;
        if (frameCount == 100) {
          frameCount = 0;
        }
        if (frameCount % 2 == 0) {
          y -= 1;
        }
        explosion.advance(1);
        if (y <= -64) {
          exploding = false;
          switch (type) {
            case 16:
              TankSprite2.state += 2000;
              break;
            case 17:
              TankSprite2.state += 4000;
              break;
            case 18:
              TankSprite2.state += 6000;
              break;
          }
          remove();
          // The final boss sets screen state 9, jumps the scroller offset to the screen height,
          // stops all sounds and flags the canvas finished; the other bosses set state 8.
          if (type == 18) {
            GameScreen2.setScreenState((byte) 9);
            gameScreen.scroller.offset = gameScreen.height;
            GameScreen2.stopAllSounds();
            GameMID.canvas.finished = true;
            return;
          }
          GameScreen2.setScreenState((byte) 8);
          return;
        }
      } else {
        // Small types wait for one full loop of the explosion before they count and disappear.
        explosion.advance(1);
        if (explosion.loops > 0) {
          exploding = false;
          switch (type) {
            case 11:
              TankSprite2.state += 500;
              break;
            case 12:
              TankSprite2.state += 700;
              break;
            case 13:
              TankSprite2.state += 1000;
              break;
            case 14:
              TankSprite2.state += 1000;
              break;
            case 15:
              TankSprite2.state += 1000;
              break;
            case 19:
              TankSprite2.state += 1000;
              break;
            case 20:
              TankSprite2.state += 1500;
              break;
          }
          remove();
          // The drop takes the position where the sprite exploded.
          if (type == 14) {
            gameScreen.spawnDrop(getX(), getY(), extra);
          }
        }
      }
    } else {
      super.update(deltaTime);

      // While hit, the animator steps one frame per update; after a full loop it resets and the
      // flash ends. Type 15 and the bosses are not in this list.
      if (type == 11 | type == 12 | type == 13 | type == 14 | type == 19 | type == 20) {
        if (hit) {
          anim.advance(1);
          if (anim.loops > 0) {
            anim.reset();
            hit = false;
          }
        }
      }

      // Moving left, tanks stop once x is at or below width - 32, so they halt near the right
      // edge; any sprite past x = -50 is removed.
      switch (direction) {
        case -1:
          if ((type == 19 | type == 20) && this.x <= gameScreen.width - 32) {
          } else {
            x -= speed;
          }
          if (this.x < -50) {
            remove();
          }
          break;
        case 1:
          // Removal happens before the movement below, so the rest of this update still runs for a
          // removed sprite.
          if (this.x > gameScreen.width) {
            remove();
          }
          // Bosses 16 and 17 descend 1 pixel per update to y = 25, then patrol sideways, reversing
          // once x < -10 or their right edge passes width + 10.
          if (type == 16 | type == 17) {
            if (y < 25) {
              y += 1;
            } else {
              this.x += speed;
              if (this.x < -10 | this.x + 96 > gameScreen.width + 10) {
                speed = (byte) (-speed);
              }
            }
          } else if (type == 18) {
            // Type 18 has three phases: descend to y = 25 while health is above 200, patrol inside
            // the screen edges, then at 200 or less bounce on both axes with y reversing outside
            // -10 to 125.
            if (y < 25 & health > 200) {
              y += 1;
            } else if (health > 200) {
              this.x += speed;
              if (this.x < 0 | this.x + 96 > gameScreen.width) {
                speed = (byte) (-speed);
              }
            } else {
              this.x += speed;
              if (this.x < -10 | this.x + 96 > gameScreen.width + 10) {
                speed = (byte) (-speed);
              }
              y += vSpeed;
              if (y < -10 | y > 125) {
                vSpeed = (byte) (-vSpeed);
              }
            }
          } else if (!((type == 19 | type == 20) && this.x >= 0)) {
            this.x += speed;
          }
          break;
      }

      if (timer < interval) {
        timer++;
        if (type == 15) {
          // With interval 20, timer values 1 to 9 show frame 0 and 10 to 20 show frame 1, so the
          // frame flips once per fire cycle.
          anim2.frame = timer < interval / 2 ? 0 : 1;
        }
        if (type == 17) {
          // The type 17 laser is live for the first interval/5 updates of each cycle (8 of 40).
          // The beam side follows the sign of speed. Its 4x120 hit box starts at x+36 or x+56,
          // y+40, the same place the beam is drawn.
          // Like the beam, it waits until y reaches 25.
          if (timer < interval / 5 & y >= 25) {
            if (speed < 0) {
              warnLeft = true;
              warnRight = false;
              if (GameScreen.game.alive & GameScreen.game.intersects(this.x + 36, y + 40, 4, 120)) {
                GameScreen.game.onCollide((Sprite) null);
              }
            } else {
              warnRight = true;
              warnLeft = false;
              if (GameScreen.game.alive & GameScreen.game.intersects(this.x + 56, y + 40, 4, 120)) {
                GameScreen.game.onCollide((Sprite) null);
              }
            }
          } else {
            warnLeft = false;
            warnRight = false;
          }
        }
        // Within type 18's 40-update cycle, timer values 10, 15 and 20 each fire a pair from the
        // side picked by the sign of speed, on top of the volley at the end of the cycle.
        if (type == 18 && (timer % 5 == 0 & timer >= 10 & timer <= 20)) {
          if (speed < 0) {
            gameScreen.getBullets().fire(this, (byte) 106, this.x + 10, y + 61, 270);
            gameScreen.getBullets().fire(this, (byte) 106, this.x + 19, y + 61, 270);
          } else {
            gameScreen.getBullets().fire(this, (byte) 106, this.x + 72, y + 61, 270);
            gameScreen.getBullets().fire(this, (byte) 106, this.x + 81, y + 61, 270);
          }
        }
      } else {
        // timer equals interval here because it rises by one at most, so this resets it to 0.
        timer -= interval;
        // Volleys fire only while x lies between 0 and the screen width, so sprites still entering
        // or leaving hold their fire.
        if (this.x >= 0 & this.x <= gameScreen.width) {
          switch (type) {
            case 11:
              switch (direction) {
                case -1:
                  gameScreen.getBullets().fire(this, (byte) 102, this.x, y + 16, 186);
                  break;
                case 1:
                  gameScreen.getBullets().fire(this, (byte) 102, this.x + 16, y + 16, 354);
                  break;
              }
              break;
            case 12:
              switch (direction) {
                case -1:
                  gameScreen.getBullets().fire(this, (byte) 103, this.x, y + 32, 186);
                  break;
                case 1:
                  gameScreen.getBullets().fire(this, (byte) 103, this.x + 16, y + 32, 354);
                  break;
              }
              break;
            case 13:
              switch (direction) {
                case -1:
                  gameScreen.getBullets().fire(this, (byte) 104, this.x, y + 32, 186);
                  break;
                case 1:
                  gameScreen.getBullets().fire(this, (byte) 104, this.x + 24, y + 32, 354);
                  break;
              }
              break;
            case 15:
              gameScreen.getBullets().fire(this, (byte) 103, this.x + 10, y + 10, 186);
              gameScreen.getBullets().fire(this, (byte) 103, this.x + 30, y + 10, 186);
              gameScreen.getBullets().fire(this, (byte) 103, this.x + 50, y + 10, 186);
              break;
            case 16:
              gameScreen.getBullets().fire(this, (byte) 105, this.x + 24, y + 28, 90);
              gameScreen.getBullets().fire(this, (byte) 105, this.x + 65, y + 28, 90);
              break;
            case 17:
              // Type 17 fires from two muzzles at three angles each; the sign of speed picks which
              // pair of muzzle offsets is used.
              if (speed > 0) {
                gameScreen.getBullets().fire(this, (byte) 106, this.x + 16, y + 12, 270);
                gameScreen.getBullets().fire(this, (byte) 106, this.x + 24, y + 12, 270);
                gameScreen.getBullets().fire(this, (byte) 106, this.x + 16, y + 12, 240);
                gameScreen.getBullets().fire(this, (byte) 106, this.x + 24, y + 12, 240);
                gameScreen.getBullets().fire(this, (byte) 106, this.x + 16, y + 12, 300);
                gameScreen.getBullets().fire(this, (byte) 106, this.x + 24, y + 12, 300);
              } else {
                gameScreen.getBullets().fire(this, (byte) 106, this.x + 68, y + 12, 270);
                gameScreen.getBullets().fire(this, (byte) 106, this.x + 76, y + 12, 270);
                gameScreen.getBullets().fire(this, (byte) 106, this.x + 68, y + 12, 240);
                gameScreen.getBullets().fire(this, (byte) 106, this.x + 76, y + 12, 240);
                gameScreen.getBullets().fire(this, (byte) 106, this.x + 68, y + 12, 300);
                gameScreen.getBullets().fire(this, (byte) 106, this.x + 76, y + 12, 300);
              }
              break;
            case 18:
              gameScreen.getBullets().fire(this, (byte) 106, this.x + 36, y + 50, 270);
              gameScreen.getBullets().fire(this, (byte) 106, this.x + 45, y + 50, 270);
              gameScreen.getBullets().fire(this, (byte) 106, this.x + 54, y + 50, 270);
              break;
            case 19:
              switch (direction) {
                case -1:
                  gameScreen.getBullets().fire(this, (byte) 105, this.x, y - 2, 135);
                  break;
                case 1:
                  gameScreen.getBullets().fire(this, (byte) 105, this.x + 16, y - 2, 45);
                  break;
              }
              break;
            case 20:
              switch (direction) {
                case -1:
                  gameScreen.getBullets().fire(this, (byte) 105, this.x, y - 2, 144);
                  break;
                case 1:
                  gameScreen.getBullets().fire(this, (byte) 105, this.x + 16, y - 2, 36);
                  break;
              }
              break;
          }
        }
      }
    }
  }

  /**
   * Death, boss and normal drawing are separate branches; every branch that clips restores the
   * full-screen clip before drawing anything else.
   */
  public final void draw(Graphics g) {
    if (exploding) {
      // The wreck is drawn in its second view, with the explosion moved to a random point inside
      // width by height whenever frameCount is a multiple of 5.
      if (type == 16 | type == 17 | type == 18) {
        switch (type) {
          case 16:
            g.setClip(this.x, y, 96, 48);
            g.drawImage(boss1Image, this.x - 96, y, 20);
            break;
          case 17:
            g.setClip(this.x, y, 96, 48);
            g.drawImage(boss2Image, this.x - 96, y, 20);
            break;
          case 18:
            g.setClip(this.x, y, 96, 64);
            g.drawImage(boss3Image, this.x - 96, y, 20);
            break;
        }
        // Without this reset, the explosion and everything drawn later would be cut to the boss
        // rectangle.
        g.setClip(0, 0, screenWidth, screenHeight);
        if (frameCount % 5 == 0) {
          explodeX = TextRenderer.randomBetween(this.x, this.x + width);
          explodeY = TextRenderer.randomBetween(y, y + height);
        }
        explosion.draw(g, explodeX, explodeY);
      } else {
        explosion.draw(g, getX(), getY());
      }
    } else {
      if (type == 16 | type == 17 | type == 18) {
        // Clearing hit here makes a boss show its hit view for one drawn frame per hit; at 200
        // health or less the second view stays on.
        if (hit | health <= 200) {
          switch (type) {
            case 16:
              g.setClip(this.x, y, 96, 48);
              g.drawImage(boss1Image, this.x - 96, y, 20);
              break;
            case 17:
              g.setClip(this.x, y, 96, 48);
              g.drawImage(boss2Image, this.x - 96, y, 20);
              break;
            case 18:
              g.setClip(this.x, y, 96, 64);
              g.drawImage(boss3Image, this.x - 96, y, 20);
              break;
          }
          hit = false;
        } else {
          switch (type) {
            case 16:
              g.setClip(this.x, y, 96, 48);
              g.drawImage(boss1Image, this.x, y, 20);
              break;
            case 17:
              g.setClip(this.x, y, 96, 48);
              g.drawImage(boss2Image, this.x, y, 20);
              break;
            case 18:
              g.setClip(this.x, y, 96, 64);
              g.drawImage(boss3Image, this.x, y, 20);
              break;
          }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        // The beam is 4 pixels wide, yellow on the edges and white in the middle, running from y +
        // 40 to y + 160, the same 4x120 box update tests.
        if (type == 17 & y >= 25) {
          if (warnLeft) {
            g.setColor(255, 255, 0);
            g.drawLine(this.x + 36, y + 40, this.x + 36, y + 160);
            g.setColor(255, 255, 255);
            g.drawLine(this.x + 37, y + 40, this.x + 37, y + 160);
            g.setColor(255, 255, 255);
            g.drawLine(this.x + 38, y + 40, this.x + 38, y + 160);
            g.setColor(255, 255, 0);
            g.drawLine(this.x + 39, y + 40, this.x + 39, y + 160);
          }
          if (warnRight) {
            g.setColor(255, 255, 0);
            g.drawLine(this.x + 56, y + 40, this.x + 56, y + 160);
            g.setColor(255, 255, 255);
            g.drawLine(this.x + 57, y + 40, this.x + 57, y + 160);
            g.setColor(255, 255, 255);
            g.drawLine(this.x + 58, y + 40, this.x + 58, y + 160);
            g.setColor(255, 255, 0);
            g.drawLine(this.x + 59, y + 40, this.x + 59, y + 160);
          }
        }
      } else {
        // Boss types never reach this line, so their unset anim is not used.
        anim.draw(g, this.x, y);
      }
      // The three overlays sit at x + 10, 30 and 50, the same x offsets type 15 uses for its
      // bullets.
      if (type == 15) {
        anim2.draw(g, this.x + 10, y + 5);
        anim2.draw(g, this.x + 30, y + 5);
        anim2.draw(g, this.x + 50, y + 5);
      }
    }
  }

  /**
   * With a sprite, a projectile's power is applied and the other sprite's alive flag is always
   * cleared. With null, damage follows GameScreen2.missileLevel: 0 gives 1, 1 and 2 give 2, 3
   * gives 3, 4 gives 4, and any other level does nothing.
   */
  public final void onCollide(Sprite c) {
    if (c != null) {
      if (c.isProjectile()) {
        damage(((Projectile) c).power);
      }
      c.alive = false;
    } else {
      switch (GameScreen2.missileLevel) {
        case 0:
          damage(1);
          break;
        case 1:
          damage(2);
          break;
        case 2:
          damage(2);
          break;
        case 3:
          damage(3);
          break;
        case 4:
          damage(4);
          break;
        default:
          return;
      }
    }
  }

  /**
   * Health is not clamped and can go below zero; any hit that leaves it at 0 or less sets
   * exploding.
   */
  public final void damage(int i) {
    health -= i;
    hit = true;
    if (health <= 0) {
      exploding = true;
    }
  }

  /**
   * The screen owns the sprite list, so removal goes through it.
   */
  private void remove() {
    gameScreen.removeSprite(this);
  }
}
