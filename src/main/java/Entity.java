import javax.microedition.lcdui.Graphics;

/**
 * Anything that moves and collides on the level: the player, the enemies and all projectiles.
 * NodeRing chains the pooled ones through next and previous.
 */
public abstract class Entity {
	/** The level this entity plays in; its collision check runs on every update. */
	private GameScreen game;

	/** Position of the top left corner. */
	public int x, y;

	/** Kind of entity: 0 for the player, 11 to 20 for enemies, 102 to 113 for projectiles. */
	public int state;

	/** Whether the entity takes part in collisions. */
	public boolean active;

	/** The entity given to activate: for a projectile, the one that fired it. */
	public Entity shooter;

	/** Neighbours within a NodeRing. */
	public Entity next, previous;

	public Entity(GameScreen game) {
		this.game = game;
	}

	/**
	 * Places the entity at (x|y), makes it active and keeps the entity that fired it, if any.
	 */
	public void activate(Entity shooter, int x, int y) {
		this.shooter = shooter;
		this.x = x;
		this.y = y;
		active = true;
	}

	/**
	 * Runs the level's collision check for this entity. Every subclass calls it from its own update.
	 */
	public void update(long time) {
		game.checkCollision(this);
	}

	public abstract void render(Graphics g);

	public abstract void onCollide(Entity entity);

	public abstract int getWidth();

	public abstract int getHeight();

	public final int getCenterX() {
		return x + getWidth() / 2;
	}

	public final int getCenterY() {
		return y + getHeight() / 2;
	}

	/**
	 * True when this entity's box and the given rectangle share at least one pixel.
	 */
	public final boolean overlapsRect(int rectX, int rectY, int width, int height) {
		return x < rectX + width & rectX < x + getWidth() & y < rectY + height & rectY < y + getHeight();
	}

	public final boolean overlapsEntity(Entity entity) {
		return overlapsRect(entity.x, entity.y, entity.getWidth(), entity.getHeight());
	}

	/**
	 * Projectiles are explosive: they deal their damage to what they hit.
	 */
	public final boolean isExplosive() {
		return this instanceof Projectile;
	}

	/**
	 * False for the player's own projectiles (states 110 to 114), true for everything else.
	 */
	public final boolean isHostile() {
		return state < 110 | state > 114;
	}

	/**
	 * Takes the entity out of collisions once its pool has released it.
	 */
	public final void deactivate() {
		active = false;
	}
}
