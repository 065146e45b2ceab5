/*
 * Runs the player's tank: spawn loads its sheets and resets the shared stats, update moves it,
 * turns the turret and fires each weapon on its own per-update counter, and render draws it. Each
 * update first runs the level's collision check, which may call onCollide; hits lower the static
 * health through damage. Once exploding is set, the explosion plays to its end, and then the tank
 * either comes back into collisions or, with health at or below zero, destroy ends the game. The
 * turret frame, 0 to 4, sets the angle used by the cannon, the missile aim line and the muzzle
 * flash. reset clears the once-per-setup flags, so shield shots and weapon intervals are read
 * again from WarTankCanvas's levels.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Player tank. Health, bombs, direction and score are static, so all instances share them.
 */
public final class PlayerTank extends Entity {
	private GameScreen game;
	
	/**
	 * Screen width from the level, read once. It keeps the tank from moving past the right edge.
	 */
	private int width;
	private FrameAnimation bodyAnim;
	private Animator body;
	private FrameAnimation turretAnim;
	private Animator turret;
	private FrameAnimation explodeAnim;
	private Animator explosion;
	private boolean exploding;
	
	private FrameAnimation fireAnim;
	private Animator fire;
	/**
	 * Muzzle point of the latest cannon shot. It is null until the first shot, so no flash is
	 * drawn before then.
	 */
	private int[] aimPoint;
	
	public static int score;
	
	public static byte bombs;
	
	public static int health;
	
	/**
	 * -1 moves left, 1 moves right, and any other value stands still.
	 */
	public static int direction;
	/**
	 * Pixels moved per update. spawn sets it to 8.
	 */
	private static byte moveStep;
	
	// Laser
	private byte shotTimer;
	/**
	 * Updates a laser shot waits. It is read from WarTankCanvas.laserLevel on the first update
	 * after each reset.
	 */
	private byte shotInterval;
	private boolean intervalSet;
	
	// Missile
	private byte burstTimer;
	private byte burstInterval;
	private boolean burstSet;
	
	private boolean aiming;
	/**
	 * Length of the missile aim line: 180, cut to just past a hit while aiming, and set back to
	 * 180 once aiming stops.
	 */
	private int range = 180;
	/**
	 * Cannon angle in degrees, taken from the turret frame: 150 for frame 0 down to 30 for frame
	 * 4.
	 */
	private int angle = 150;
	private int[] targetPoint;
	
	private boolean shieldSet;
	private byte cannonTimer;
	
	/**
	 * Set by disable and cleared by reset. It hides only the aim line and muzzle flash; the tank
	 * itself is still drawn.
	 */
	public boolean hidden;
	
	// Cleared once the tank is destroyed: update and render stop.
	private boolean alive;
	
	public PlayerTank(GameScreen game) {
		super(game);
		this.game = game;
		width = game.width;
		// direction is static, so a new tank also stops any move left over from an earlier one.
		direction = 0;
	}
	
	public final void spawn(int x, int y) {
		super.activate(null, x, y);
		
		alive = true;
		
		setX(x);
		setY(y);
		moveStep = 8;
		score = 0;
		bombs = 3;
		health = 12;
		
		Image src = FrameAnimation.loadImage("/myTank.png",0,0);
		
		// Body
		Frame[] frames = FrameAnimation.splitFrames(src,510,0,2, 1, 34, 21);
		bodyAnim = new FrameAnimation(1); // 1 Animations
		bodyAnim.addSequence(frames, 100);
		body = new Animator(bodyAnim, 0, 0);
		
		// Turret
		frames = FrameAnimation.splitFrames(src,0,0,5,1,34,23);
		turretAnim = new FrameAnimation(1); // 1 Animations
		turretAnim.addSequence(frames, 500);
		turret = new Animator(turretAnim, 0, 0);
		
		// Explode
		src = FrameAnimation.loadImage("/exp1.png",0,0);
		frames = FrameAnimation.splitFrames(src,0,0,4,1,38,37);
		explodeAnim = new FrameAnimation(1); // 1 Animations
		explodeAnim.addSequence(frames, 500);
		explosion = new Animator(explodeAnim, 0, 0);
		
		// fire
		src = FrameAnimation.loadImage("/fire.png",0,0);
		Frame[] fire1 = FrameAnimation.splitFrames(src,0,0,2,1,14,13);
		Frame[] fire2 = FrameAnimation.splitFrames(src,28,0,2,1,14,13);
		Frame[] fire3 = FrameAnimation.splitFrames(src,56,0,2,1,14,13);
		fireAnim = new FrameAnimation(3);
		fireAnim.addSequence(fire1, 100);
		fireAnim.addSequence(fire2, 100);
		fireAnim.addSequence(fire3, 100);
		fire = new Animator(fireAnim, 0, 0);
	}
	
	private void setX(int x) {
		this.x = x;
	}
	private void setY(int y) {
		this.y = y;
	}

	public final int getWidth() { return 34; }
	public final int getHeight() { return 21; }
	
	public static void setDirection(int dir) {
		direction = dir;
	}
	
	public final void reset() {
		shieldSet = false;
		intervalSet = false;
		burstSet = false;
		hidden = false;
	}
	
	public final void disable() {
		hidden = true;
	}
	
	public final void update(long dt) {
		// No updates happen while WarTankCanvas.screenState is 5.
		if (alive && WarTankCanvas.screenState != 5) {
			super.update(dt);
			
			// explosion
			if (exploding) {
				// One explosion frame per update. cycles becomes 1 only when the sequence wraps
				// past its last frame, and only then does the tank come back or go down.
				explosion.advance(1);
				if (explosion.cycles > 0) {
					explosion.reset();
					exploding = false;
					if (health > 0) {
						// A hit that left health above zero takes the tank out of collisions only
						// until the explosion ends.
						active = true;
					} else {
						destroy();
					}
				}
			}
			
			switch (direction) {
				case -1: // Move left
					this.x-=moveStep;
					if (this.x<0) {this.x=0;}			
					// The turret turns one frame toward the move, stopping at frame 0 on the left
					// and frame 4 on the right.
					if (turret.frame>0) {turret.advance(direction);}
					break;
				case 1: // Move right
					this.x+=moveStep;
					if (this.x>width-32) {this.x=width-32;}	
					if (turret.frame<4) {turret.advance(direction);}
					break;
			}
			
			// Body frames step with the direction: forward when moving right, back when moving
			// left, and not at all when standing.
			this.body.advance(direction);
			this.fire.advance(0);
			
			// Update cannon angle
			switch (turret.frame) {
				case 0: angle = 150; break;
				case 1: angle = 120; break;
				case 2: angle = 90; break;
				case 3: angle = 60; break;
				case 4: angle = 30; break;
			}
			
			// Shield fire
			if (!shieldSet) {
				// Start shield initial shots
				int fireX = this.getCenterX()-6;
				int fireY = this.y-30;
				// The shield level sets how many projectiles of state 111 start around the tank,
				// from one to four, each with its own angle. Level 0 fires none. They go out once
				// per reset, not on every update.
				switch (WarTankCanvas.shieldLevel) {
					case 1: game.obtainProjectile().setup(this, (byte) 111, fireX, fireY, 0); break;
					case 2: game.obtainProjectile().setup(this, (byte) 111, fireX, fireY, 90); game.obtainProjectile().setup(this, (byte) 111, fireX, fireY+60, 270); break;
					case 3: game.obtainProjectile().setup(this, (byte) 111, fireX, fireY, 90); game.obtainProjectile().setup(this, (byte) 111, fireX, fireY+60, 270); game.obtainProjectile().setup(this, (byte) 111, fireX-30, fireY+30, 180); break;
					case 4: game.obtainProjectile().setup(this, (byte) 111, fireX, fireY, 90); game.obtainProjectile().setup(this, (byte) 111, fireX, fireY+60, 270); game.obtainProjectile().setup(this, (byte) 111, fireX-30, fireY+30, 180); game.obtainProjectile().setup(this, (byte) 111, fireX+30, fireY+30, 0); break;
				}
				shieldSet = true;
			}
			// Fires on every seventh update: the counter climbs from 0 to 6 over six updates, and
			// the seventh takes it back to 0 and shoots.
			if (cannonTimer < 6) {
				cannonTimer++;
			} else {
				cannonTimer-=6;
				
				// Cannon fire
				int fireX = this.x+20;
				int fireY = this.y+6;
				int range = 0;
				// Level 0 fires along the turret angle. Any other level fires two shots at
				// different angles, e.g. frame 0 at 180 and 150, frame 2 at 95 and 85.
				if (WarTankCanvas.cannonLevel == 0) {
					// Single shot
					switch (turret.frame) {
						case 0:
							// aimPoint is Projectile.predictPoint at distance 16 from the barrel. Shots
							// start there, and draw() places the muzzle flash there.
							aimPoint = Projectile.predictPoint(fireX, fireY, 150, 16);
							game.obtainProjectile().setup(this, (byte) 112, aimPoint[0], aimPoint[1], 150); // left
							break;
						case 1:
							aimPoint = Projectile.predictPoint(fireX, fireY, 120, 16);
							game.obtainProjectile().setup(this, (byte) 112, aimPoint[0], aimPoint[1], 120); // left-center
							break;
						case 2:
							aimPoint = Projectile.predictPoint(fireX, fireY, 90, 16);
							game.obtainProjectile().setup(this, (byte) 112, aimPoint[0], aimPoint[1], 90); // center
							break;						
						case 3:
							aimPoint = Projectile.predictPoint(fireX, fireY, 60, 16);
							game.obtainProjectile().setup(this, (byte) 112, aimPoint[0], aimPoint[1], 60); // right-center
							break;	
						case 4:
							aimPoint = Projectile.predictPoint(fireX, fireY, 30, 16);
							game.obtainProjectile().setup(this, (byte) 112, aimPoint[0], aimPoint[1], 30); // right
							break;
					}
				} else {
					// Two shots
					switch (turret.frame) {
						case 0:
							aimPoint = Projectile.predictPoint(fireX, fireY, 150, 16);
							game.obtainProjectile().setup(this, (byte) 112, aimPoint[0], aimPoint[1], 180); // left
							game.obtainProjectile().setup(this, (byte) 112, aimPoint[0], aimPoint[1], 150); // left
							break;
						case 1:
							aimPoint = Projectile.predictPoint(fireX, fireY, 120, 16);
							game.obtainProjectile().setup(this, (byte) 112, aimPoint[0], aimPoint[1], 135); // left-center R
							game.obtainProjectile().setup(this, (byte) 112, aimPoint[0], aimPoint[1], 120); // left-center
							break;
						case 2:
							aimPoint = Projectile.predictPoint(fireX, fireY, 90, 16);
							game.obtainProjectile().setup(this, (byte) 112, aimPoint[0], aimPoint[1], 95); // center R
							game.obtainProjectile().setup(this, (byte) 112, aimPoint[0], aimPoint[1], 85); // center							
							break;						
						case 3:
							aimPoint = Projectile.predictPoint(fireX, fireY, 60, 16);
							game.obtainProjectile().setup(this, (byte) 112, aimPoint[0], aimPoint[1], 60); // right-center R
							game.obtainProjectile().setup(this, (byte) 112, aimPoint[0], aimPoint[1], 45); // right-center
							break;	
						case 4:
							aimPoint = Projectile.predictPoint(fireX, fireY, 30, 16);
							game.obtainProjectile().setup(this, (byte) 112, aimPoint[0], aimPoint[1], 30); // right
							game.obtainProjectile().setup(this, (byte) 112, aimPoint[0], aimPoint[1], 0); // right
							break;
					}
				}
			}
			
			// Laser
			if (!intervalSet) {
				switch (WarTankCanvas.laserLevel) {
					case 1: shotInterval = 40; break;
					case 2: shotInterval = 32; break;
					case 3: shotInterval = 20; break;
					case 4: shotInterval = 15; break;
				}				
				intervalSet = true;
			}
			if (WarTankCanvas.laserLevel != 0) {
				// Laser fire
				if (shotTimer < shotInterval) {
					shotTimer++;
				} else {
					shotTimer-=shotInterval;
					int fireX = this.getCenterX()-8;
					int fireY = this.y-16;
					game.obtainProjectile().setup(this, (byte) 113, fireX, fireY, 90);
				}
			}
			
			// Missile
			if (WarTankCanvas.missileLevel != 0) {
				if (!burstSet) {
					switch (WarTankCanvas.missileLevel) {
						case 1: burstInterval = 20; break;
						case 2: burstInterval = 20; break;
						case 3: burstInterval = 15; break;
						case 4: burstInterval = 15; break;
					}
					burstSet = true;
				}
				// The burst counter runs from 1 to burstInterval. The update after it reaches the
				// interval takes it back to 0 without aiming.
				if (burstTimer < burstInterval) {
					burstTimer++;
					// Missile aim			
					if (burstTimer <= 5) {
						// Detect collision along cannon line
						aiming = true;
						Entity target = game.enemyPool.first;
						boolean hit = false;
						while (target != null) {
							// step along the line until it reaches this target
							for (int i=1;i<range;i+=10) {
								targetPoint = Projectile.predictPoint(this.x+20,this.y+6,angle,i);
								if (targetPoint != null) {
									if (target.active & target.overlapsRect(targetPoint[0],targetPoint[1],3,3)) {
										// The enemy is hit with no entity given. range shrinks to
										// i+6, so later samples in this burst, and the drawn line,
										// stop near it. The scan ends at the first enemy hit, in
										// pool order.
										target.onCollide(null);
										range = i+6;
										hit = true;
										break;
									}										
								}		
							}	
							if (hit) {
								break;
							} else {
								target = target.next;
							}
						}						
					} else {
						aiming = false;
						range = 180;
					}
				} else {
					burstTimer-=burstInterval;
				}
			}
		}
	}
	
	public final void render(Graphics g) {
		if (alive) {
			//Draw aim line
			if (aiming && !hidden) {
				final int fireX = this.x+20;
				final int fireY = this.y+6;
				targetPoint = Projectile.predictPoint(fireX,fireY,angle,range);
				g.setColor(142, 185, 251);
				
				// Each pass draws the line shifted by -i and +i, so with i at 0 and 1 the line is
				// three pixels thick. A vertical line is shifted sideways, and any other line is
				// shifted up and down.
				if (angle == 90) {
					// Vertical line: widen along x
					for (int i=0; i<2; i++) {
						g.drawLine(fireX-i, fireY, targetPoint[0]-i, targetPoint[1]);
						g.drawLine(fireX+i, fireY, targetPoint[0]+i, targetPoint[1]);
					}
				} else {
					// Widen along y
					for (int i=0; i<2; i++) {
						g.drawLine(fireX, fireY-i, targetPoint[0], targetPoint[1]-i);
						g.drawLine(fireX, fireY+i, targetPoint[0], targetPoint[1]+i);
					}
				}	
			}
			
			//Draw tank
			body.draw(g, this.x, this.y);
			// The turret sits 10 pixels above the top of the body.
			turret.draw(g, this.x, this.y-10);
			if (aimPoint != null) {
				// Flash sequence: 0 for angles 150 and 120, 1 for 90, 2 for 60 and 30.
				if (angle >= 120) {
					fire.sequence = 0;
				} else if (angle == 90) {
					fire.sequence = 1;
				} else {
					fire.sequence = 2;
				}
				if (!hidden) {fire.draw(g, aimPoint[0]-7, aimPoint[1]-8);}
			}

			//Draw explosion
			if (exploding) {
				explosion.draw(g, this.x, this.y);
			}
		}
	}
	
	public final void onCollide(Entity other) {
		if (other != null) {
			// A projectile deals its own damage and is taken out of collisions. The tank explodes
			// only if that brings health to zero or below.
			if (other.isExplosive()) {
				damage(((Projectile) other).damage);
				other.active = false;
			}
			
			if (other.isExplosive()) return;
		}
		// Anything else, null included, costs 2 health and starts the explosion, with the tank out
		// of collisions.
		damage(2);
		active = false;
		exploding = true;
	}
	
	private void damage(int dmg) {
		health-=dmg;
		// The bar is set from the raw health, which can go below zero.
		game.setBarLength(health);
		if (health <= 0) {
			exploding = true;
		}
	}
	
	private void destroy() {
		// Gameover
		active = false;
		alive = false;
		// Releases every projectile in the pool. next is read before each release, since releasing
		// may relink the projectile within its ring.
		Entity sprite = game.projectilePool.first;
		Entity next;
		while (sprite != null) {
			next = sprite.next;
			game.releaseProjectile((Projectile)sprite);
			sprite = next;
		}
		WarTankCanvas.setScreenState((byte) 7);
	}
}
