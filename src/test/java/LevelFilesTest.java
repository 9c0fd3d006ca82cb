/*
 * Loads each of the ten levels straight through startLevel on one screen, then checks the tile
 * array's size, that the tile under the hero's center has bit 0 clear, and that the level has
 * enemies.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The ten levels' map and enemy files load into playable maps. */
public class LevelFilesTest {
	@Test
	public void everyLevelLoadsWithFloorAtTheSpawnAndAMonster() throws Exception {
		GameScreen screen = new GameHarness().screen;
		for (int level = 0; level < 10; level++) {
			screen.enemies.removeAllElements();
			screen.levelIndex = level;
			screen.startLevel();
			assertEquals(screen.mapWidth * screen.mapHeight, screen.mapTiles.length);
			Point spawn = screen.hero.getCenter();
			assertEquals("level " + (level + 1), 0, screen.getTile(spawn.x / 16, spawn.y / 16) & 1);
			assertTrue("level " + (level + 1), screen.enemies.size() > 0);
		}
	}
}
