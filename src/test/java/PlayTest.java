/*
 * Plays levels through the harness and sets fields directly to force each case: placing creatures
 * on tiles, raising bomb counts or flags, emptying lists. It covers walking and the camera,
 * blasts, power-ups, the special key, buried bombs, monsters, draw order, pause, the right soft
 * menu and death.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

/** Playing a level. Keys: '#' 35, '0' 48, '*' 42, '2' 50, '4' 52, '8' 56. */
public class PlayTest {
	private final GameHarness game;
	private final GameScreen screen;

	public PlayTest() throws Exception {
		game = new GameHarness();
		screen = game.screen;
	}

	private Monster onlyMonster() {
		Monster monster = (Monster) screen.enemies.elementAt(0);
		screen.enemies.removeAllElements();
		screen.enemies.addElement(monster);
		return monster;
	}

	private Turret bomb(int index) {
		return (Turret) screen.bombs.elementAt(index);
	}

	@Test
	public void heroWalksAtItsSpeedStopsAtWallsAndBombsAndTheCameraFollows() {
		game.playLevel(0);
		assertEquals(112, screen.hero.posX);
		assertEquals(48, screen.cameraX);
		// The hero moves 3 pixels per held frame and not in the release frame: two held frames
		// take posX from 112 to 106, with the camera still at 48.
		game.hold(52, 2);
		assertEquals(106, screen.hero.posX);
		assertEquals(48, screen.cameraX);
		// Past the middle of the view the camera moves with the hero.
		game.hold(-3, 2);
		// Two frames left take posX on to 100 and move the camera by the same 6 pixels, 48 to 42.
		assertEquals(100, screen.hero.posX);
		assertEquals(42, screen.cameraX);
		// A pillar below tile (8, 2).
		GameHarness.place(screen.hero, 8, 2);
		// '8' and down both press against the pillar, so posY stays 48, the bottom of tile row 2
		// that place set.
		game.hold(56, 3);
		game.hold(-2, 3);
		assertEquals(48, screen.hero.posY);
		// The bomb dropped at the start tile stops the walk back right at 114, short of the
		// starting 128.
		game.press(35);
		game.hold(-3, 6);
		game.hold(-4, 5);
		assertEquals(114, screen.hero.posX);
		game.hold(50, 2);
		assertEquals(42, screen.hero.posY);
	}

	@Test
	public void bombBlastsACrossClearsBreakableTilesRevealsItemsAndKillsTheHero() {
		game.playLevel(0);
		screen.enemies.removeAllElements();
		screen.enemies.addElement(new Monster(screen, 0, 176, 0, 1));
		Item item = (Item) screen.items.elementAt(0);
		int x = item.posX / 16;
		int y = item.posY / 16;
		// The tile above the item becomes floor and the one above that code 20, which RulesTest's
		// blast clears; the hero stands between them.
		screen.mapTiles[(y - 1) * 15 + x] = 0;
		screen.mapTiles[(y - 2) * 15 + x] = 20;
		GameHarness.place(screen.hero, x, y - 1);
		game.press(35);
		// Only maxBombs (1) bombs at a time.
		game.press(-6);
		assertEquals(1, screen.bombs.size());
		// Item state reads 1 before the blast and 0 after it, once the item's tile has bit 7
		// clear; the hero, caught in it, ends in phase 3.
		assertEquals(1, item.state);
		game.frames(40);
		assertEquals(0, screen.getTile(x, y) & 0x80);
		assertEquals(0, screen.getTile(x, y - 2) & 0x80);
		assertEquals(0, item.state);
		assertEquals(10, screen.state);
		assertEquals(3, screen.phase);
	}

	@Test
	public void blastKillsMonstersAndSetsOffOtherBombs() {
		game.playLevel(0);
		Monster monster = onlyMonster();
		GameHarness.place(monster, 6, 2);
		monster.speed = 0;
		screen.hero.maxBombs = 2;
		game.press(35);
		game.hold(-4, 6);
		game.press(35);
		game.hold(-4, 11);
		// Waits for the first bomb to leave kind 0; a frame later the second is at kind 2 too, its
		// delay still above 0.
		for (int i = 0; i < 40 && bomb(0).kind == 0; i++) {
			game.frames(1);
		}
		assertEquals(2, bomb(0).kind);
		game.frames(1);
		assertEquals(2, bomb(1).kind);
		assertTrue(bomb(1).delay > 0);
		assertEquals(6, monster.kind);
		game.frames(16);
		assertEquals(0, screen.enemies.size());
		assertEquals(1, screen.phase);
	}

	@Test
	public void powerUpsRaiseValuesUpToTheirCapsAndSwitchTheSpecialAbility() {
		game.playLevel(0);
		screen.items.removeAllElements();
		// Seven items a tile apart in tile row 2 from column 8; right held without release walks
		// the hero over them until only the last, type 11, remains.
		int[] types = {6, 6, 7, 8, 9, 12, 11};
		for (int i = 0; i < types.length; i++) {
			Item item = new Item(screen, (8 + i) * 16, 32, types[i]);
			item.state = 0;
			screen.items.addElement(item);
		}
		screen.abilities[2] = 2;
		screen.abilities[3] = 4;
		screen.keyPressed(-4);
		for (int i = 0; i < 60 && screen.items.size() > 1; i++) {
			game.frames(1);
		}
		assertEquals(2, screen.hero.maxBombs);
		assertEquals(2, screen.hero.bombPower);
		assertEquals(2, screen.hero.pierce);
		assertEquals(4, screen.hero.speed);
		assertFalse(screen.hero.hasBag);
		assertEquals(2, screen.hero.abilityFlags & 2);
		// A remote bomb left on the field starts counting down once the bag takes the remote.
		game.press(35);
		// With flag 2 set a new bomb is type 2; picking up type 11 gives the bag, clears the flag
		// and turns that bomb into type 1.
		assertEquals(2, bomb(0).bombType);
		screen.keyPressed(-4);
		for (int i = 0; i < 10 && screen.items.size() > 0; i++) {
			game.frames(1);
		}
		assertTrue(screen.hero.hasBag);
		assertEquals(0, screen.hero.abilityFlags & 2);
		assertEquals(1, bomb(0).bombType);
	}

	@Test
	public void specialKeyFiresRemoteBombsTakesBackABombAndDigsUpABuriedOne() {
		game.toMenu();
		game.startPlay();
		// 17 | 4 | 32 is 53, the flags MenuTest's saved record restores.
		screen.flags = 17 | 4 | 32;
		game.restartAt(3);
		onlyMonster();
		GameHarness.place((Monster) screen.enemies.elementAt(0), 1, 1);
		for (int x = 7; x < 15; x++) {
			screen.mapTiles[19 * 17 + x] = 0;
		}
		screen.hero.maxBombs = 2;
		// Type 12 makes the next bomb type 2, which stays at kind 0 fifty frames after the hero
		// walks away, until '0' sets it off.
		screen.hero.applyPowerUp((short) 12);
		game.press(35);
		assertEquals(2, bomb(0).bombType);
		game.hold(52, 11);
		game.frames(50);
		assertEquals(0, bomb(0).kind);
		game.press(48);
		assertEquals(2, bomb(0).kind);
		game.frames(8);
		assertEquals(0, screen.bombs.size());

		// With the bag, the bomb in front is taken back.
		screen.hero.applyPowerUp((short) 11);
		game.press(35);
		game.hold(-3, 6);
		game.press(-4);
		game.press(48);
		assertEquals(0, screen.bombs.size());

		// From level 4 a buried bomb in front is dug up.
		game.press(35);
		game.press(35);
		game.frames(15);
		assertEquals(3, bomb(0).bombType);
		game.hold(-3, 6);
		game.press(-4);
		game.press(48);
		assertEquals(7, screen.hero.kind);
		game.frames(15);
		assertEquals(0, screen.bombs.size());
		assertEquals(1, screen.phase);
	}

	@Test
	public void fromLevelThreeABombIsBuriedAndFiresWhenSteppedOn() {
		game.playLevel(0);
		onlyMonster();
		screen.hero.maxBombs = 2;
		game.press(35);
		game.press(35);
		// Level 1 cannot bury: the bomb stays.
		assertEquals(1, screen.bombs.size());
		assertEquals(1, bomb(0).bombType);
		// Adding 4 to flags lets level index 2 bury: the second '#' puts the hero in kind 5 with
		// no bomb listed until, fifteen frames later, one returns as type 3.
		screen.flags |= 4;
		game.restartAt(2);
		GameHarness.place((Monster) screen.enemies.elementAt(0), 11, 10);
		screen.hero.maxBombs = 2;
		game.press(35);
		game.press(35);
		assertEquals(5, screen.hero.kind);
		assertEquals(0, screen.bombs.size());
		game.frames(15);
		assertEquals(1, screen.hero.kind);
		assertEquals(3, bomb(0).bombType);
		game.hold(-3, 11);
		game.frames(40);
		assertEquals(0, bomb(0).kind);
		assertEquals(1, screen.phase);
		game.hold(-4, 11);
		assertEquals(3, screen.phase);
		assertEquals(6, screen.hero.kind);
	}

	@Test
	public void monstersWalkTurnWhenBlockedTurnBackBeforeBombsAndCatchTheHero() throws Exception {
		game.playLevel(0);
		Monster monster = onlyMonster();
		GameHarness.place(monster, 12, 2);
		monster.direction = 3;
		game.frames(3);
		// Tile 12 puts posX at 192, and three frames take it to 198: 2 pixels a frame eastward.
		assertEquals(198, monster.posX);
		assertEquals(3, monster.direction);
		// Tile (14, 2) has pillars above and below and the map's edge beside it: back west only.
		game.frames(15);
		assertEquals(2, monster.direction);

		Monster wary = new Monster(screen, 64, 48, 2, 3);
		wary.direction = 3;
		screen.enemies.addElement(wary);
		game.press(35);
		assertEquals(2, wary.direction);

		// abilities is private, so reflection reads it; the value 2 is clear for the level 1
		// monster and set on one built while levelIndex is 5.
		Field abilities = Monster.class.getDeclaredField("abilities");
		abilities.setAccessible(true);
		assertEquals(0, abilities.getLong(monster) & 2);
		screen.levelIndex = 5;
		assertEquals(2, abilities.getLong(new Monster(screen, 0, 16, 2, 1)) & 2);

		monster.posX = screen.hero.posX;
		monster.posY = screen.hero.posY;
		game.frames(1);
		assertEquals(206, screen.hero.kind);
		assertEquals(3, screen.phase);
	}

	@Test
	public void heroAndMonstersAreDrawnFromTheTopDownEachWithItsDepth() {
		game.playLevel(9);
		game.frames(1);
		// One entry for the hero and one for each enemy, in ascending posY, each depth equal to
		// its posY.
		assertEquals(screen.enemies.size() + 1, screen.drawCount);
		for (int i = 0; i < screen.drawCount; i++) {
			assertEquals(screen.drawables[i].posY, screen.drawDepths[i]);
			assertTrue(i == 0 || screen.drawDepths[i - 1] <= screen.drawDepths[i]);
		}
	}

	@Test
	public void starPausesWithStatsAndResumes() {
		game.playLevel(0);
		game.press(42);
		assertEquals(2, screen.phase);
		int[] stats = game.pixels();
		// Paused, the hero stays at 112, yet the panel is repainted each frame: changing maxBombs
		// or hasBag changes the pixels.
		game.hold(-4, 3);
		assertEquals(112, screen.hero.posX);
		assertEquals(2, screen.phase);
		screen.hero.maxBombs = 2;
		game.frames(1);
		int[] moreBombs = game.pixels();
		assertFalse(Arrays.equals(stats, moreBombs));
		screen.hero.hasBag = true;
		game.frames(1);
		assertFalse(Arrays.equals(moreBombs, game.pixels()));
		game.press(42);
		assertEquals(1, screen.phase);
		game.hold(-4, 1);
		assertEquals(115, screen.hero.posX);
	}

	@Test
	public void rightSoftMenuGoesBackToTheGameOrTheMainMenu() {
		game.playLevel(0);
		game.press(-7);
		assertEquals(4, screen.phase);
		game.press(-7);
		assertEquals(1, screen.phase);
		// Down, up, up, down, then left soft returns to play, while a left soft straight after
		// opening, below, leaves for the main menu.
		game.press(-7);
		game.press(-2);
		game.press(-1);
		game.press(-1);
		game.press(-2);
		game.press(-6);
		assertEquals(1, screen.phase);
		game.press(-7);
		assertEquals(4, screen.phase);
		game.press(-6);
		game.frames(2);
		assertEquals(7, screen.state);
		assertNull(screen.hero);
		assertNull(screen.playerImage);
	}

	@Test
	public void deathOffersRetryOfTheSameLevelOrTheMainMenu() {
		game.playLevel(0);
		int monsters = screen.enemies.size();
		Monster monster = (Monster) screen.enemies.elementAt(0);
		monster.posX = screen.hero.posX;
		monster.posY = screen.hero.posY;
		game.frames(1);
		assertEquals(3, screen.phase);
		// Left soft on the death screen restarts the same level: sixteen frames later the hero is
		// back at 112 and the monster count is restored.
		game.press(-6);
		game.frames(16);
		assertEquals(1, screen.phase);
		assertEquals(2, screen.scriptStage);
		assertEquals(0, screen.levelIndex);
		assertEquals(112, screen.hero.posX);
		assertEquals(monsters, screen.enemies.size());
		onlyMonster();
		GameHarness.place((Monster) screen.enemies.elementAt(0), 1, 9);
		game.press(35);
		game.frames(40);
		assertEquals(3, screen.phase);
		game.press(-2);
		game.press(-6);
		game.frames(2);
		assertEquals(7, screen.state);
	}
}
