/*
 * Plays level 1 to a win by emptying the enemy list, then checks the phase that follows, the
 * abilities, the record saved in the "bomber" store and the next level's map. A second test wins
 * level index 9 and follows the screens after it back to state 7.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Winning a level, and the last one. */
public class LevelEndTest {
	/**
	 * JUnit runs each test method on a new instance, so each test builds its own harness.
	 */
	private final GameHarness game;
	private final GameScreen screen;

	public LevelEndTest() throws Exception {
		game = new GameHarness();
		screen = game.screen;
	}

	@Test
	public void winningShowsTheUpgradesSavesAndStartsTheNextLevel() throws Exception {
		game.playLevel(0);
		screen.enemies.removeAllElements();
		game.frames(2);
		assertEquals(3, screen.scriptStage);
		for (int i = 0; i < 20 && screen.phase != 5; i++) {
			game.frames(1);
		}
		assertEquals(5, screen.phase);
		assertEquals(1, screen.levelIndex);
		assertEquals(4, screen.abilities[3]);
		assertNotNull(screen.upgradeTexts[0]);
		// Right soft skips both texts; alone they would last 44 frames.
		game.press(-7);
		game.press(-7);
		// The two presses ran two frames each, one held and one released, so the count starts at
		// 4.
		int frames = 4;
		for (; frames < 44 && screen.phase != 1; frames++) {
			game.frames(1);
		}
		assertTrue(frames < 30);
		assertEquals(1, screen.levelIndex);
		assertEquals(15, screen.mapWidth);
		assertEquals(17, screen.mapHeight);

		RecordStore store = RecordStore.openRecordStore("bomber", false);
		assertEquals(1, store.getNumRecords());
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		int[] values = new int[6];
		for (int i = 0; i < 6; i++) {
			values[i] = saved.readInt();
		}
		store.closeRecordStore();
		// The layout is the one continue reads back in MenuTest: level index 1, the four abilities
		// 2, 2, 1 and 4, then ability flags 17.
		assertArrayEquals(new int[] {1, 2, 2, 1, 4, 17}, values);
	}

	@Test
	public void winningTheLastLevelShowsTheEndingThenTheMenu() {
		game.playLevel(9);
		screen.enemies.removeAllElements();
		for (int i = 0; i < 30 && screen.state != 12; i++) {
			game.frames(1);
		}
		assertEquals(12, screen.state);
		assertEquals(0, screen.levelIndex);
		assertNotNull(screen.endingTexts[0]);
		game.frames(5);
		game.press(-7);
		assertEquals(12, screen.state);
		game.press(-7);
		game.frames(2);
		assertEquals(7, screen.state);
	}
}
