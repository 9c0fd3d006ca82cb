import javax.microedition.lcdui.Graphics;

/**
 * Parent class for objects drawn on the map.
 */
public class Sprite {
	/** Reference to the game screen. */
	public GameScreen game;

	/** The sprite x-position on the tiled map. */
	public int posX;

	/** The sprite y-position on the tiled map. */
	public int posY;

	/** The sprite state. */
	public int state;

	/** The current frame of an animation. */
	public int frame;

	/**
	 * The type of sprite.
	 */
	public int kind;

	/**
	 * Creates a new Sprite at coordinated x and y.
	 *
	 * @param game
	 *            a reference to the GameScreen
	 * @param x
	 *            the x-coordinate
	 * @param y
	 *            the y-coordinate
	 */
	public Sprite(GameScreen game, int x, int y) {
		posX = x;
		posY = y;
		this.game = game;
	}

	/**
	 * Returns true when the animation is finished.
	 *
	 * @return true when the animation is finished
	 */
	public boolean isFinished() {
		// State 2 marks a finished sprite. Monster sets it once its explosion ends.
		if (state == 2) {
			return true;
		}

		return false;
	}

	/**
	 * Draws the sprite on the given Graphics object, at the appropriate screen
	 * position.
	 *
	 * @param g
	 *            the Graphics object
	 */
	public void draw(Graphics g) {
	}

	/**
	 * Returns the bounds of the sprite.
	 *
	 * @return the Rect object
	 */
	public Rect getBounds() {
		// Default 16x16 box with posY as its top. Creature overrides it with a 16x8 box ending at
		// posY.
		final Rect rect = new Rect(posX, posY, 16, 16);
		return rect;
	}
} // class Sprite
