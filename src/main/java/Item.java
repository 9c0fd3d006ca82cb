import javax.microedition.lcdui.Graphics;

/**
 * A power-up item on the map.
 */
public final class Item extends Sprite {
	/** Item type, applied by Player.applyPowerUp(). */
	public int itemType;

	/**
	 * Creates a new item.
	 *
	 * @param game
	 *            reference to the GameScreen
	 * @param x
	 *            the item x-position
	 * @param y
	 *            the item y-position
	 * @param type
	 *            the type of the item
	 */
	public Item(GameScreen game, int x, int y, int type) {
		super(game, x, y);
		itemType = type;
		// State 1 keeps the item hidden in draw() and out of reach of collectItems(), which needs
		// state 0.
		state = 1;
	}

	/**
	 * Draws the item.
	 *
	 * @param graphics
	 *            the Graphics object used for drawing
	 */
	public final void draw(Graphics graphics) {
		if (state != 1) {
			// Types start at 6, so type 6 is at x 0 in toolsImage and each next type is 14 pixels
			// right, e.g. type 8 at x 28.
			CanvasUtil.drawImageTransformed(graphics, posX + 1
					- game.cameraX, posY + 1 - game.cameraY, 14, 14,
					game.toolsImage, (itemType - 6) * 14,
					0, 0);
		}
	}
} // class Item
