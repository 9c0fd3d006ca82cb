import javax.microedition.lcdui.Graphics;

/**
 * The player character.
 */
public final class Player extends Creature {
	/** Maximum number of bombs the player may have in the field. */
	public int maxBombs;

	/** Power of the bombs the player drops. */
	public int bombPower;

	/** Pierce of the bombs the player drops: breakable tiles a blast clears per direction. */
	public int pierce;

	/**
	 * Ability flags: 1 - can drop normal bombs, 2 - can drop
	 * remote-controlled bombs, 4 - can pick up bombs, 16 and 32 - used by
	 * tryCollectBomb().
	 */
	public int abilityFlags;

	/** Set by the bag, power-up 11, and cleared by power-up 12; enables tryCollectBomb(). */
	public boolean hasBag;

	// Index of the bomb found by tryCollectBomb()
	private int[] hitResult = new int[1];

	public Player(GameScreen game, int x, int y, int speed, int maxBombs,
			int bombPower, int pierce, int abilityFlags) {
		super(game, x, y, speed);

		// draw() and update() dispatch on kind: 1 standing, 2 walking, 5 after picking up a bomb,
		// 7 after result 3 ahead, 6 exploding, 4 no monsters left, 206 hit by a monster.
		kind = 1;
		this.maxBombs = maxBombs;
		this.bombPower = bombPower;
		this.pierce = pierce;
		this.abilityFlags = abilityFlags;
		sprite = game.playerImage;
		hasBag = false;
	}

	public final void draw(Graphics graphics) {
		if (state == 0) {
			switch (kind) {
			// Standing
			case 1:
				drawDirectional(graphics);
				break;

			// Walking
			case 2:
				drawCycle(graphics);
				break;

			case 5:

				if (animateFrames(graphics)) {
					kind = 1;
				}

				break;

			case 7:

				if (animateFrames(graphics)) {
					kind = 1;
				}

				break;

			// Exploding
			case 6:
				drawExplosion(graphics);
				break;

			// No monsters left
			case 4:
				drawVictory(graphics);
				break;

			// Hit by a monster
			case 206:
				drawExploded(graphics);
				break;
			} // switch
		}
	}

	public final void update() {
		if ((state == 0) || (state == 1)) {
			// This runs before the switch, so a hit found in this loop already takes the 206
			// branch.
			checkMonsterHit();

			switch (kind) {
			case 2:
				collectItems();

				break;

			case 6:
				showRetryMenu();

				break;

			case 5:
				finishPlacing();

				break;

			case 7:
				finishCollecting();

				break;

			case 4:
				showVictory();

				break;

			case 206:
				showRetryMenu();

				break;
			} // switch

			// When no more monsters, set the Victory state
			if (game.enemies.size() == 0) {
				kind = 4;
				frame = 0;
			}
		}
	}

	/**
	 * Tests if the player collides with a monster.
	 */
	public final void checkMonsterHit() {
		for (int i = 0; i < game.enemies.size(); i++) {
			final Monster monster = (Monster) game.enemies.elementAt(i);

			// Monsters of kind 6 are exploding and no longer hit the player.
			if (monster.kind != 6) {
				if (getBounds().containsPoint(monster.getCenter())) {
					// Set the player state to dead
					kind = 206;
					frame = 0;

					break;
				}
			}
		}
	}

	/**
	 * Sets a new direction for the player to go.
	 *
	 * @param dir
	 *            the direction
	 */
	public final void setDirection(int dir) {
		// Only a standing or walking player turns. Other kinds ignore input.
		if (kind == 1) {
			kind = 2;
			direction = dir;
			frame = 0;
		} else if (kind == 2) {
			// If player is already walking, we reset only the direction
			direction = dir;
		}
	}

	/**
	 * Stops the player's movement.
	 */
	public final void stopMoving() {
		if (kind == 2) {
			kind = 1;
			frame = 0;
		}
	}

	/**
	 * Kills the player by setting its kind to exploding (6).
	 */
	public final void die() {
		if (kind != 6) {
			kind = 6;
			frame = 0;
		}
	}

	/**
	 * Attempts to drop a bomb at the player's feet, or to pick up the bomb
	 * lying there.
	 */
	public final void tryPlaceBomb() {
		// Player center coordinates
		final Point p = getCenter();

		final int[] bombIndex = new int[1];

		// Only a standing or walking player can drop a bomb
		if ((kind != 1) && (kind != 2)) {
			return;
		}

		// Check if the player has not exceeded his bomb threshold in
		// the field
		if (game.bombs.size() >= maxBombs) {
			return;
		}

		// Tile coordinates. When ret is 1 or 2, bombIndex receives the index that is later removed
		// from game.bombs.
		final int ret = game.findBombAt(p.x / 16, p.y / 16, bombIndex);

		// Tile-aligned x and the bottom edge of the player's tile row, e.g. center (40, 36) gives
		// placement 32, row 48.
		int placement = p.x - (p.x % 16);

		int row = (p.y - (p.y % 16)) + 16;

		// When there is no bomb under the player
		if (ret == 0) {
			// Drop bomb at player's feet
			// (row - 16) / 16 is the player's own tile row. Tile flag 4 blocks dropping.
			final int flags = game.getTile(placement / 16, (row - 16) / 16);

			if ((flags & 4) != 0) {
				return;
			}

			// Search the ability flags for the bomb type 1- normal 2-
			// remote-controlled
			int type = 0;

			// Remote-controlled bombs win when both abilities are set.
			if ((abilityFlags & 2) != 0) {
				type = 2;
			} else if ((abilityFlags & 1) != 0) {
				type = 1;
			} else {
				return;
			}

			// Create a Bomb
			final Turret newBomb = new Turret(game, placement + 2,
					row - 2, bombPower, pierce, type, 10, 0);

			game.bombs.addElement(newBomb);

			return;
		} else if (((ret == 1)
				|| (ret == 2)) && (game.bombs.size() < maxBombs)) {
			// When there is a bomb at the player position
			final int flags = game.getTile(placement / 16, (row - 16) / 16);

			if (((flags & 4) != 0)
					|| ((flags & 8) != 0)) {
				return;
			}

			// The bomb is picked up only with the pick up ability
			if ((abilityFlags & 4) != 0) {
				// The bomb is removed now. Kind 5 plays the animation, and finishPlacing() adds a
				// type 3 bomb at its last frame.
				game.bombs.removeElementAt(bombIndex[0]);
				kind = 5;
				frame = 0;
			}
		}
	}

	/**
	 * Fires all remote-controlled bombs.
	 */
	public final void detonateBombs() {
		// We have the ability to remotely control
		if ((abilityFlags & 2) != 0) {
			for (int i = 0; i < game.bombs.size(); i++) {
				final Turret bomb = (Turret) game.bombs.elementAt(i);

				// Only bombs with bombType 2 fire. tryPlaceBomb() creates type 2 bombs when ability 2
				// is set.
				if (bomb.bombType == 2) {
					bomb.fire();
				}
			}
		}
	}

	/**
	 * Looks one tile ahead along direction. The index found stays in hitResult so
	 * finishCollecting() can remove that bomb when the kind 7 animation ends.
	 */
	public final void tryCollectBomb() {
		// Needs ability 16 or 32 and power-up 11 being active
		if (((abilityFlags & (16 | 32)) != 0) && hasBag) {
			final Point p = getCenter();

			final Point fp = CanvasUtil.offsetPoint(p.x / 16, p.y / 16,
					direction, 1);

			final int ret = game.findBombAt(fp.x, fp.y, hitResult);

			// Result 3 in front of the player needs ability 32
			if (ret == 3) {
				if ((abilityFlags & 32) != 0) {
					kind = 7;
					frame = 0;
				}

				return;
			}

			// A bomb in front of the player is removed with ability 16
			if ((ret == 1) || (ret == 2)) {
				if ((abilityFlags & 16) != 0) {
					// Removed at once, unlike result 3, which waits for the animation.
					game.bombs.removeElementAt(hitResult[0]);
				}
			}
		}
	}

	/**
	 * Applies the effect of an item to the player properties.
	 *
	 * @param item
	 *            the item type
	 */
	public final void applyPowerUp(short item) {
		System.out.println(item);
		switch (item) {
		case 6: {
			// Items 6 to 9 each raise one stat by one, up to the caps in game.abilities[0] to [3].
			// At the cap the item has no effect.
			if (maxBombs < game.abilities[0]) {
				maxBombs++;
				return;
			}
			break;
		}

		case 7:

			if (bombPower < game.abilities[1]) {
				bombPower++;
				return;
			}

			break;

		case 8:

			if (pierce < game.abilities[2]) {
				pierce++;
				return;
			}

			break;

		case 9:

			if (speed < game.abilities[3]) {
				speed++;
				frame = 0;
				return;
			}

			break;

		case 11:
			hasBag = true;
			// Remove the remote control ability
			final int oldFlags = abilityFlags;
			abilityFlags &= ~2;

			// Remote bombs already placed start counting down when the remote is lost
			if ((oldFlags & 2) != 0) {
				for (int i = 0; i < game.bombs.size(); i++) {
					final Turret bomb = (Turret) game.bombs.elementAt(i);

					bomb.activate();
				}
				return;
			}

			break;

		case 12:
			hasBag = false;
			// This returns the ability to remotely control
			abilityFlags |= 2;

			break;

		default:
			break;
		} // switch
	}

	/**
	 * Returns the actual bounding box of the player.
	 *
	 * @return the player bounding box
	 */
	public final Rect getBounds() {
		final Rect rect = new Rect(posX,
				posY - 8, 16, 8);
		return rect;
	}

	/**
	 * Shows the win text, then advances to the next level.
	 */
	public final void showVictory() {
		game.scriptStage = 3;

		game.nextAction = 2;
	}

	/**
	 * Opens the retry-or-menu choice (phase 3).
	 */
	public final void showRetryMenu() {
		game.state = 10;

		game.phase = 3;
	}

	public final boolean drawVictory(Graphics graphics) {
		CanvasUtil.drawImageTransformed(graphics, posX - game.cameraX,
				posY - game.cameraY - 27, 15, 27, sprite, 160, 0, 0);

		return true;
	}

	/**
	 * Draws the bomb handling animation.
	 *
	 * @param graphics
	 *            the Graphics object used for drawing
	 * @return true when the animation has finished
	 */
	public final boolean animateFrames(Graphics graphics) {
		// Rows are sequence steps, columns are the north, south and west x offsets. y is always
		// 24.
		final int[][] spriteCoord = new int[][] { { 48, 0, 96 },
				{ 64, 16, 112 }, { 80, 32, 128 } };

		int dir = direction;

		if (dir > 2) {
			dir = 2;
		}

		final int[] frameSequence = { 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 2, 2 };

		// East direction: flip west image frames
		int mirror = 0;

		if (direction == 3) {
			mirror = 8192;
		}

		CanvasUtil.drawImageTransformed(graphics, posX - game.cameraX,
				posY - game.cameraY - 19, 16, 19, sprite,
				spriteCoord[frameSequence[frame]][dir], 24, mirror);

		frame++;

		// The 15-step sequence ends after frame 14, the frame finishPlacing() and
		// finishCollecting() act on.
		if (frame >= frameSequence.length) {
			frame = 0;

			return true;
		} else {
			return false;
		}
	}

	public final boolean drawExploded(Graphics graphics) {
		CanvasUtil.drawImageTransformed(graphics, posX - game.cameraX,
				posY - game.cameraY - 16, 21, 16, sprite, 144, 27, 0);

		return true;
	}

	/**
	 * Picks up the items under the player, moves the player and scrolls the
	 * view when needed.
	 */
	public final void collectItems() {
		// Center of player
		final Point p = getCenter();

		for (int i = 0; i < game.items.size(); i++) {
			final Item item = (Item) game.items.elementAt(i);

			// Items are created with state 1 and can be picked up only once their state is 0.
			if (item.state == 0) {
				if (item.getBounds().containsPoint(p)) {
					// Apply the item
					applyPowerUp((short) item.itemType);

					// Remove item
					game.items.removeElementAt(i);
					// Remove one object, one step back!
					i--;
				}
			}
		}

		// Items are collected at the position before this step moves the player.
		final int res = super.stepAlongPath();

		// If the player has moved
		if (res != 0) {
			// Scrolls only when the player moved and is off screen, by the same distance as the
			// step.
			if (game.isPlayerOffscreen()) {
				game.mapView.scroll(direction, speed);
			}
		}
	}

	/**
	 * Called during the animation of kind 5: at its last frame a new bomb is
	 * added to the list.
	 */
	public final void finishPlacing() {
		// Player center coordinates
		int placement = 0;

		final Point p = getCenter();

		// At the last frame of animation
		if (frame == 14) {
			// Runs every loop of kind 5 but adds a bomb only at frame 14. The bomb sits at the
			// tile corner, without the 2-pixel offset used in tryPlaceBomb().
			placement = p.x - (p.x % 16);

			final int row = (p.y - (p.y % 16)) + 16;

			final Turret newBomb = new Turret(game, placement, row,
					bombPower, pierce, 3, 10, 3);

			game.bombs.addElement(newBomb);
		}
	}

	/**
	 * Called during the animation of kind 7: at its last frame the bomb found
	 * by tryCollectBomb() is removed.
	 */
	public final void finishCollecting() {
		// At the last frame of animation
		if (frame == 14) {
			// hitResult must still hold the index from tryCollectBomb(). Removing other bombs
			// meanwhile shifts the indices.
			game.bombs.removeElementAt(hitResult[0]);
		}
	}
} // class Player
