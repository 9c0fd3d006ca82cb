import javax.microedition.lcdui.Graphics;

/**
 * A monster.
 */
public final class Monster extends Creature {
	/** The type of monster. */
	public int monsterType;

	// Game loops left until wander() may pick a new direction
	private int cooldown;

	/**
	 * Behaviour flags: 2 - changes direction at random, 4 - turns back in
	 * front of a bomb.
	 */
	private long abilities;

	/**
	 * Creates a new monster.
	 *
	 * @param game
	 *            a reference to the GameScreen
	 * @param x
	 *            the monster x-position
	 * @param y
	 *            the monster y-position
	 * @param speed
	 *            the monster speed
	 * @param monsterType
	 *            the type of monster
	 */
	public Monster(GameScreen game, int x, int y, int speed, int monsterType) {
		super(game, x, y, speed);

		kind = 2;
		this.monsterType = monsterType;
		this.speed = speed;
		cooldown = 20;

		// monsterType 3 gets bit 4, turning back in front of bombs. Other types never get bit 4.
		abilities = 0;

		switch (monsterType) {
		case 1:
			abilities = 1;
			break;

		case 3:
			abilities = 5;
			break;

		default:
			break;
		}

		// Random direction changes are turned on only for level > 4
		if (game.levelIndex > 4) {
			// Bit 2 turns on wander() for every monster kind above level 4.
			abilities |= 2;
		}

		switch (monsterType) {
		case 1:
			sprite = game.enemy1Image;
			break;

		case 3:
			sprite = game.enemy2Image;
			break;

		default:
			break;
		}
	}

	public final void update() {
		// Kind 1 monsters stand still. Kind 6 only runs its explosion in draw() until state
		// becomes 2.
		if ((state == 0) || (state == 1)) {
			switch (kind) {
			case 2:
				act();

				break;

			case 1:
				return;

			default:
				break;
			}
		}
	}

	public final void draw(Graphics graphics) {
		if (state == 0) {
			switch (kind) {
			case 1:
				drawDirectional(graphics);

				break;

			case 2:
				drawCycle(graphics);

				break;

			case 6:

				// Mark the monster as finished after the explosion
				if (drawExplosion(graphics)) {
					state = 2;
				}

				break;
			} // switch
		}
	}

	/**
	 * Starts the monster explosion.
	 *
	 * @param x
	 *            not used
	 * @param y
	 *            not used
	 */
	public final void startDying(int x, int y) {
		kind = 6;
		// frame is reset so drawExplosion() plays its frames from the start.
		frame = 0;
	}

	public final void turnBackFromBombs() {
		// The monster center points
		final Point pm = getCenter();

		// The monster center at the tile grid
		final int mpx = pm.x / 16;

		int mpy = pm.y / 16;

		final int[] shift = new int[1];

		// New points calculated by the direction of Monster
		final Point[] p = new Point[3];

		p[0] = CanvasUtil.offsetPoint(mpx, mpy, direction, 1);

		p[1] = CanvasUtil.offsetPoint(mpx, mpy, direction, 2);

		p[2] = CanvasUtil.offsetPoint(mpx, mpy, direction, 3);

		// If there is a bomb in front, the monster turns back
		if ((game.findBombAt(p[0].x, p[0].y, shift) == 1)
				|| (game.findBombAt(p[1].x, p[1].y, shift)
						== 1)
				|| (game.findBombAt(p[2].x, p[2].y, shift)
						== 1)) {
			kind = 2;

			// Reverse the direction
			if ((direction % 2) == 1) {
				direction--;
			} else {
				direction++;
			}
		}
	}

	/**
	 * Moves the monster.
	 */
	public final void act() {
		final int res = super.stepAlongPath();

		// Result 0 means the creature did not move. A new direction is picked at once instead of
		// waiting for the wander() cooldown.
		if (res == 0) {
			pickDirection();
		}

		// Turn back in front of bombs
		if ((abilities & 4) != 0) {
			turnBackFromBombs();
		}

		// Random direction changes
		if ((abilities & 2) != 0) {
			wander();
		}
	}

	private void pickDirection() {
		final Point pm = getCenter();

		// Monster position at the grid
		final int mpx = pm.x / 16;
		final int mpy = pm.y / 16;

		// Map of probed directions
		final int[] dirMap = new int[4];
		int dirCount = 0;

		final int[] stoppedAt = new int[1];

		// A probeTile() result of 100 counts as a free neighbour. Candidates are gathered in the
		// order west, east, north, south.
		if (game.probeTile(mpx - 1, mpy, getBounds(),
						stoppedAt, 2) == 100) {
			dirMap[dirCount] = 2;

			dirCount++;
		}

		if (game.probeTile(mpx + 1, mpy, getBounds(),
						stoppedAt, 3) == 100) {
			dirMap[dirCount] = 3;

			dirCount++;
		}

		if (game.probeTile(mpx, mpy - 1, getBounds(),
						stoppedAt, 0) == 100) {
			dirMap[dirCount] = 0;

			dirCount++;
		}

		if (game.probeTile(mpx, mpy + 1, getBounds(),
						stoppedAt, 1) == 100) {
			dirMap[dirCount] = 1;

			dirCount++;
		}

		if (dirCount == 0) { // No free direction
			// With no free neighbour any direction is tried. The next blocked step picks again.
			direction = CanvasUtil.randomInRange(0, 3);
		} else {
			direction = dirMap[CanvasUtil.randomInRange(0, dirCount - 1)];
		}

		// Reset the cooldown to 20
		cooldown = 20;
	}

	public final void wander() {
		// Check if the monster has a cooldown, if there is - we subtract one
		// unit, if there is no
		// - pick a new direction and set a cooldown timer, which is a random
		// number.
		if (cooldown > 0) {
			cooldown--;

			return;
		}

		final Point pm = getCenter();

		// Monster position at the grid
		final int mpx = pm.x / 16;
		final int mpy = pm.y / 16;

		// Map of probed directions
		final int[] dirMap = new int[4];
		int dirCount = 0;

		final int[] stoppedAt = new int[1];

		// Half of the time only a new cooldown is set
		int x = CanvasUtil.randomInRange(0, 1);

		if (x == 0) {
			// Waits 10 to 30 loops before the next try, against the fixed 20 after a forced pick.
			cooldown = CanvasUtil.randomInRange(10, 30);

			return;
		}

		if (game.probeTile(mpx - 1, mpy, getBounds(),
						stoppedAt, 2) == 100) {
			dirMap[dirCount] = 2;

			dirCount++;
		}

		if (game.probeTile(mpx + 1, mpy, getBounds(),
						stoppedAt, 3) == 100) {
			dirMap[dirCount] = 3;

			dirCount++;
		}

		if (game.probeTile(mpx, mpy - 1, getBounds(),
						stoppedAt, 0) == 100) {
			dirMap[dirCount] = 0;

			dirCount++;
		}

		if (game.probeTile(mpx, mpy + 1, getBounds(),
						stoppedAt, 1) == 100) {
			dirMap[dirCount] = 1;

			dirCount++;
		}

		direction = dirMap[CanvasUtil.randomInRange(0, dirCount - 1)];

		// Keeps direction within 0 to 3, as the sprite tables and stepAlongPath() expect.
		if ((direction != 0) && (direction != 1)
				&& (direction != 2)
				&& (direction != 3)) {
			direction = 0;
		}

		// Set the random cooldown, random numbers will be from 10 to 30
		cooldown = CanvasUtil.randomInRange(10, 30);
	} // wander()
} // class Monster
