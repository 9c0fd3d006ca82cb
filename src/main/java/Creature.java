import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A monster or the player character: it has a direction of movement and a speed.
 */
public class Creature extends Sprite {
	/** Number of pixel the creature covers per game loop. */
	public int speed;

	/** The creature's current movement direction: 0 north, 1 south, 2 west, 3 east. */
	public int direction;

	/** An image containing all creature sprites. */
	public Image sprite;

	/**
	 * Creates a new Creature.
	 *
	 * @param game
	 *            a reference to the GameScreen
	 * @param x
	 *            the initial x coordinate
	 * @param y
	 *            the initial y coordinate
	 * @param speed
	 *            the number of pixels moved for each game loop
	 */
	public Creature(GameScreen game, int x, int y, int speed) {
		super(game, x, y);

		this.speed = speed;
		direction = 1;
		state = 0;
	}

	/**
	 * Returns the bounding box of the creature.
	 *
	 * @return the bounding box
	 */
	public Rect getBounds() {
		// Only a 16x8 strip ending at posY is used for collisions. posY is the sprite's bottom
		// edge, since drawing starts 24 pixels above it.
		final Rect rect = new Rect(posX, posY - 8, 16, 8);
		return rect;
	}

	/**
	 * Returns the coordinates of the middle of the creature bounding box.
	 *
	 * @return the middle of the creature bounding box
	 */
	public final Point getCenter() {
		// Center of the 16x8 box, e.g. posX 32, posY 40 gives (40, 36).
		final Point point = new Point(posX + 8, posY - 4);
		return point;
	}

	/**
	 * Moves the creature along the current direction, as far as
	 * game.resolveMove() allows.
	 *
	 * @return the value returned by game.resolveMove(); 0 when the creature
	 *         did not move
	 */
	public final int stepAlongPath() {
		int res = 0;

		// Creature position
		final Point point = getCenter();
		// The displacement from the grid
		final int shiftx = point.x % 16;
		// The displacement from the grid
		final int shifty = point.y % 16;

		final int[] shift = new int[1];

		res = game.resolveMove(getBounds(), direction, point, speed, shift);

		// resolveMove() writes the free distance into shift[0]. Zero, negative or 100 is treated
		// as no limit, so a full step of speed is used.
		if ((shift[0] <= 0) || (shift[0] == 100)) {
			shift[0] = speed;
		}

		// Result 1 moves up to the free distance along direction. 2 to 5 move a full step north,
		// south, west or east whatever direction is. 6 to 9 slide toward grid alignment, capped at
		// speed.
		switch (res) {
		case 0:
			break;

		case 1:
			// Move by the free distance, but not more than speed pixels
			switch (direction) {
			case 0:

				if (shift[0] < speed) {
					posY -= shift[0];
				} else {
					posY -= speed;
				}

				break;

			case 1:

				if (shift[0] < speed) {
					posY += shift[0];
				} else {
					posY += speed;
				}

				break;

			case 2:

				if (shift[0] < speed) {
					posX -= shift[0];
				} else {
					posX -= speed;
				}

				break;

			case 3:

				if (shift[0] < speed) {
					posX += shift[0];
				} else {
					posX += speed;
				}

				break;

			default:
				break;
			} // switch

			break;

		case 2:
			posY -= speed;

			break;

		case 3:
			posY += speed;

			break;

		case 4:
			posX -= speed;

			break;

		case 5:
			posX += speed;

			break;

		case 6:

			// Moves north until the center y is 4 within its tile, e.g. shifty 6 with speed 4
			// moves 2.
			if ((shifty - 4) > speed) {
				posY -= speed;
			} else {
				posY -= (shifty - 4);
			}

			break;

		case 7:

			if ((4 - shifty) > speed) {
				posY += speed;
			} else {
				posY += (4 - shifty);
			}

			break;

		case 8:

			// Aligns the center x to 8 within its tile, e.g. shiftx 11 with speed 2 moves 2,
			// shiftx 9 moves 1.
			if ((shiftx - 8) > speed) {
				posX -= speed;
			} else {
				posX -= (shiftx - 8);
			}

			break;

		case 9:

			if ((8 - shiftx) > speed) {
				posX += speed;
			} else {
				posX += (8 - shiftx);
			}

			break;

		default:
			break;
		}

		return res;
	}

	/**
	 * Draws the explosion sprite.
	 *
	 * @param graphics
	 *            the Graphics object used for drawing
	 * @return true when the animation has finished
	 */
	public final boolean drawExplosion(Graphics graphics) {
		// If the bomb is exploding
		if (frame <= 14) {
			CanvasUtil.drawImageTransformed(graphics, posX - game.cameraX,
					posY - game.cameraY - 24, 16, 24, sprite, 144, 0, 0);

			// Frames 0 to 14 draw the same cell. The draw at frame 14 resets frame and reports the
			// end.
			if (frame == 14) {
				// The animation has finished
				frame = 0;

				return true;
			}
		}

		frame++;

		return false;
	}

	/**
	 * Draws the sprite for the four possible directions.
	 *
	 * @param graphics
	 *            the Graphics object used for drawing
	 * @return true
	 */
	public final boolean drawDirectional(Graphics graphics) {
		// Sprite sheet coordinates per frame and direction; east uses the
		// mirrored west image.
		final int[][][] spriteCoords = new int[][][] {
			{{112,0},{96,0}, {128,0}}
		};

		// spriteCoords here has a single row indexed by frame, so frame must be 0. setDirection(),
		// stopMoving() and the kind changes reset it.
		int dir = direction;

		// North 0, south 1 and west 2 are the columns. East 3 reuses the west column, drawn
		// mirrored.
		if (dir > 2) {
			dir = 2;
		}

		int mirror = 0;

		// East direction: flip west image
		if (direction == 3) {
			mirror = 8192;
		}

		CanvasUtil.drawImageTransformed(graphics, posX - game.cameraX, posY
				- game.cameraY - 24, 16, 24, sprite,
				spriteCoords[frame][dir][0], spriteCoords[frame][dir][1],
				mirror);

		return true;
	}

	/**
	 * Draws the walking animation for the four possible directions.
	 *
	 * @param graphics
	 *            the Graphics object used for drawing
	 * @return true
	 */
	public final boolean drawCycle(Graphics graphics) {
		// Sprite sheet coordinates per animation frame and direction
		final int[][][] spriteCoords = new int[][][] {
			{{32,0},{0,0}, {64,0}},
			{{112,0},{96,0}, {128,0}},
			{{48,0},{16,0}, {80,0}},
		};
		int dir = direction;

		if (dir > 2) {
			dir = 2;
		}

		final int[] frameSequenceSLOW = { 0, 0, 0, 1, 1, 2, 2, 2, 1, 1 };

		final int[] frameSequenceMEDIUM = { 0, 0, 1, 2, 2, 1 };

		final int[] frameSequenceFAST = { 0, 1, 2, 1 };

		int[] frameSequence = null;

		// Slower creatures hold each pose for more loops: speed up to 3 uses 10 steps, 4 to 6 uses
		// 6, above 6 uses 4.
		if (speed <= 3) {
			frameSequence = frameSequenceSLOW;
		} else if (speed <= 6) {
			frameSequence = frameSequenceMEDIUM;
		} else {
			frameSequence = frameSequenceFAST;
		}

		// East direction: flip west image frames
		int mirror = 0;

		if (direction == 3) {
			mirror = 8192;
		}

		// frame can be left from a longer sequence or a higher speed, so it is clamped before
		// indexing.
		if (frame >= frameSequence.length) {
			frame = 0;
		}

		CanvasUtil.drawImageTransformed(graphics, posX - game.cameraX, posY
				- game.cameraY - 24, 16, 24, sprite,
				spriteCoords[frameSequence[frame]][dir][0],
				spriteCoords[frameSequence[frame]][dir][1], mirror);

		frame++;

		if (frame >= frameSequence.length) {
			frame = 0;
		}

		return true;
	}
} // class Creature
