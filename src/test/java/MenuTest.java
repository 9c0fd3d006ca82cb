/*
 * Drives the screens before play with soft and direction keys through the harness, then reads
 * state, subState, level fields or the painted pixels; equal pixel arrays mean the last frame
 * painted the same screen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The screens before play. */
public class MenuTest {
	private final GameHarness game;
	private final GameScreen screen;

	public MenuTest() throws Exception {
		game = new GameHarness();
		screen = game.screen;
	}

	@Test
	public void logoThenTitleAndStoryThenMainMenu() {
		assertEquals(2, screen.state);
		game.frames(11);
		assertEquals(4, screen.state);
		assertNotNull(screen.titleTexts[1]);
		// Right soft leaves only once the story scrolls.
		game.press(-7);
		// The left soft that lets the story scroll comes first and the right soft then leaves it,
		// the order toMenu uses.
		assertEquals(4, screen.state);
		game.press(-6);
		game.press(-7);
		game.frames(2);
		assertEquals(7, screen.state);
		assertEquals(0, screen.subState);
		assertNull(screen.titleTexts[1]);
	}

	@Test
	public void menuSelectionWrapsAndTheFirstLeftSoftIsConsumed() {
		game.toMenu();
		game.press(-1);
		game.press(-2);
		game.press(-2);
		game.press(-2);
		game.press(-2);
		// This is the first left soft since the menu was reached, so it is consumed and subState
		// stays 0.
		game.press(-6);
		assertEquals(0, screen.subState);
		game.press(-6);
		// Up from the first item wraps to the last; down four times from there reaches 关于.
		assertEquals(7, screen.state);
		assertEquals(2, screen.subState);
		// Going back leaves the cursor on the fourth item, so four ups reach the last one by
		// wrapping, and one left soft acts because no reset came between.
		game.press(-7);
		game.press(-1);
		game.press(-1);
		game.press(-1);
		game.press(-1);
		game.press(-6);
		assertFalse(screen.running);
	}

	@Test
	public void newGameShowsTheControlsThenLevelOne() throws Exception {
		game.toMenu();
		game.choose();
		// New game first shows state 17, and the right soft skips it.
		game.frames(2);
		assertEquals(17, screen.state);
		game.press(-7);
		game.frames(1);
		assertEquals(10, screen.state);
		assertEquals(1, screen.phase);
		assertEquals(0, screen.levelIndex);
		assertEquals(0, screen.scriptStage);
		InputStream map = getClass().getResourceAsStream("/res/dat/map01.dat");
		assertEquals(map.read(), screen.mapWidth);
		assertEquals(map.read(), screen.mapHeight);
		int monsters = 0;
		InputStream enemies = getClass().getResourceAsStream("/res/dat/enemy01.dat");
		// The enemy file is a count byte followed by five-byte entries; only entries whose second
		// byte is below 5 are expected in the enemy list.
		for (int i = enemies.read(); i > 0; i--) {
			byte[] entry = new byte[5];
			enemies.read(entry);
			monsters += entry[1] < 5 ? 1 : 0;
		}
		assertEquals(monsters, screen.enemies.size());
		// scriptStage reaches 1 ten frames later and 2 four frames after that, which the sixteen
		// frames of startPlay cover.
		game.frames(10);
		assertEquals(1, screen.scriptStage);
		game.frames(4);
		assertEquals(2, screen.scriptStage);
		assertEquals(1, screen.phase);
	}

	@Test
	public void continueStartsTheSavedLevelWithItsCaps() {
		game.toMenu();
		game.press(-2);
		game.startPlay();
		// Nothing saved: level 1.
		assertEquals(0, screen.levelIndex);
		assertEquals(1, screen.phase);
		// Saves level index 4, abilities 3, 3, 2, 4 and flags 53; right soft then left soft go
		// back to the main menu.
		SaveStore.saveData(new int[] {4, 3, 3, 2, 4, 53});
		game.press(-7);
		game.press(-6);
		game.frames(2);
		assertEquals(7, screen.state);
		// The cursor is still on continue, so choose picks it again.
		game.choose();
		game.frames(2);
		assertEquals(17, screen.state);
		game.press(-7);
		game.frames(16);
		assertEquals(4, screen.levelIndex);
		assertArrayEquals(new int[] {3, 3, 2, 4}, screen.abilities);
		assertEquals(53, screen.hero.abilityFlags);
		assertEquals(19, screen.mapWidth);
		assertEquals(2, screen.scriptStage);
	}

	@Test
	public void helpPagesThroughFourCategories() {
		game.toMenu();
		game.press(-2);
		game.press(-2);
		game.choose();
		// Two downs put the cursor on the third item, which opens as subState 1.
		assertEquals(1, screen.subState);
		int[] firstPage = game.pixels();
		game.press(-1);
		assertArrayEquals(firstPage, game.pixels());
		game.press(-2);
		assertFalse(Arrays.equals(firstPage, game.pixels()));
		// Seven downs in all reach a page that one more down leaves unchanged, just as up left the
		// first page unchanged.
		for (int i = 0; i < 6; i++) {
			game.press(-2);
		}
		int[] lastPage = game.pixels();
		game.press(-2);
		assertArrayEquals(lastPage, game.pixels());
		// Left and right change the category, wrap, and start at its first page.
		game.press(-4);
		int[] secondCategory = game.pixels();
		assertFalse(Arrays.equals(lastPage, secondCategory));
		game.press(-3);
		assertArrayEquals(firstPage, game.pixels());
		game.press(-3);
		int[] lastCategory = game.pixels();
		assertFalse(Arrays.equals(firstPage, lastCategory));
		game.press(-4);
		assertArrayEquals(firstPage, game.pixels());
		game.press(-7);
		assertEquals(7, screen.state);
		assertEquals(0, screen.subState);
	}

	@Test
	public void aboutShowsItsTextAndGoesBack() {
		game.toMenu();
		int[] menu = game.pixels();
		game.press(-2);
		game.press(-2);
		game.press(-2);
		game.choose();
		assertEquals(2, screen.subState);
		assertFalse(Arrays.equals(menu, game.pixels()));
		game.press(-7);
		assertEquals(0, screen.subState);
	}

	@Test
	public void exitEndsTheLoopAndDestroysTheMidlet() {
		game.toMenu();
		game.press(-1);
		game.choose();
		assertFalse(screen.running);
		// The harness stopped the game thread, so running being false has ended nothing yet; run
		// here sees it, returns, and the MIDlet's context reads null.
		assertTrue(MIDletBridge.getMIDletContext(game.midlet) != null);
		screen.run();
		assertNull(MIDletBridge.getMIDletContext(game.midlet));
	}
}
