/*
 * Calls the rules directly on a fresh harness's screen, mostly over small maps from the map
 * helper: rectangle geometry, moves and tile probes, blast rays, the view's scroll buffer against
 * fresh paints, the save store and drawText's return value.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules play rests on: collisions, blasts, scrolling, saving and text layout. */
public class RulesTest {
	private final GameScreen screen;

	public RulesTest() throws Exception {
		screen = new GameHarness().screen;
	}

	/** A map of floor with the given tile codes, out-of-map cells solid as in play. */
	private void map(int width, int height, int[] cells) {
		screen.mapWidth = width;
		screen.mapHeight = height;
		screen.mapTiles = new short[width * height];
		// Cells come in threes, column, row and tile code, stored at row times width plus column;
		// every other tile is 0.
		for (int i = 0; i < cells.length; i += 3) {
			screen.mapTiles[cells[i + 1] * width + cells[i]] = (short) cells[i + 2];
		}
		screen.outsideSolid = false;
	}

	/**
	 * A 16 by 8 box whose bottom edge is posY, with its center as the probe point and 3 as the
	 * step.
	 */
	private int move(int posX, int posY, int direction, int[] ahead) {
		Rect box = new Rect(posX, posY - 8, 16, 8);
		return screen.resolveMove(box, direction, new Point(posX + 8, posY - 4), 3, ahead);
	}

	private static int[] pixels(Image image) {
		int[] pixels = new int[128 * 128];
		image.getRGB(pixels, 0, 128, 0, 0, 128, 128);
		return pixels;
	}

	@Test
	public void rectanglesTouchIntersectButBordersAreNotContained() {
		Rect tile = new Rect(16, 16, 16, 16);
		// A tile ending at x 32 meets one starting at 32 but not at 33, while a point on the left
		// or bottom border lies outside.
		assertTrue(tile.intersects(new Rect(32, 16, 16, 16)));
		assertFalse(tile.intersects(new Rect(33, 16, 16, 16)));
		assertFalse(tile.intersects(new Rect(16, 33, 16, 16)));
		assertTrue(tile.containsPoint(new Point(17, 31)));
		assertFalse(tile.containsPoint(new Point(16, 20)));
		assertFalse(tile.containsPoint(new Point(20, 32)));
		// Gaps run edge to edge: 40 minus 32 east, 16 minus 8 west, 16 minus 12 up, 36 minus 32
		// down; overlap or the wrong side gives 0.
		assertEquals(8, tile.gapInDirection(new Rect(40, 16, 8, 8), 3));
		assertEquals(8, tile.gapInDirection(new Rect(0, 16, 8, 8), 2));
		assertEquals(4, tile.gapInDirection(new Rect(16, 0, 16, 12), 0));
		assertEquals(4, tile.gapInDirection(new Rect(16, 36, 16, 16), 1));
		assertEquals(0, tile.gapInDirection(new Rect(24, 16, 16, 16), 3));
		assertEquals(0, tile.gapInDirection(new Rect(0, 16, 8, 8), 3));
	}

	@Test
	public void movesStopAtWallsSlideRoundCornersAndMeetBombs() {
		map(5, 4, new int[] {1, 1, 1});
		int[] ahead = new int[1];
		// The wall, tile (1, 1), spans 16 to 32; a box with bottom 48 has top 40, 8 below it,
		// giving 1 and 8, while flush at 40 gives 0 and -1.
		assertEquals(1, move(16, 48, 0, ahead));
		assertEquals(8, ahead[0]);
		assertEquals(0, move(16, 40, 0, ahead));
		assertEquals(-1, ahead[0]);
		// Flush with the wall, box center 20 lies left of the wall's center 24 and gives 4, 28
		// right of it gives 5, 36 past its right edge gives 9.
		assertEquals(4, move(12, 40, 0, ahead));
		assertEquals(5, move(20, 40, 0, ahead));
		assertEquals(1, move(28, 48, 0, ahead));
		assertEquals(9, move(28, 40, 0, ahead));
		assertEquals(100, screen.probeTile(0, 0, new Rect(0, 8, 16, 8), ahead, 0));
		assertEquals(-1, screen.probeTile(-1, 0, new Rect(0, 8, 16, 8), ahead, 2));

		screen.bombs.addElement(new Turret(screen, 50, 46, 1, 1, 1, 10, 0));
		assertEquals(2, screen.probeTile(3, 2, new Rect(32, 40, 16, 8), ahead, 3));
		assertEquals(-2, screen.probeTile(3, 2, new Rect(34, 40, 16, 8), ahead, 3));
		screen.bombs.removeAllElements();
		screen.bombs.addElement(new Turret(screen, 48, 48, 0, 1, 3, 10, 3));
		assertEquals(200, screen.probeTile(3, 2, new Rect(34, 40, 16, 8), ahead, 3));
		assertEquals(1, move(34, 48, 3, ahead));
	}

	@Test
	public void blastRaysStopAtWallsAndPierceAsManyBreakableTilesAsTheirPower() {
		map(9, 3, new int[] {1, 1, 22, 2, 1, 1, 5, 1, 20, 6, 1, 22, 7, 1, 20, 4, 0, 21});
		// The bomb at (66, 30) is in tile (4, 1); its rays turn codes 20 and 21 into 2 and 22 into
		// 0, and the left ray stops at the code 1 wall.
		new Turret(screen, 66, 30, 3, 2, 1, 10, 0).fire();
		assertEquals(2, screen.mapTiles[9 + 5]);
		assertEquals(0, screen.mapTiles[9 + 6]);
		assertEquals(20, screen.mapTiles[9 + 7]);
		assertEquals(1, screen.mapTiles[9 + 2]);
		assertEquals(22, screen.mapTiles[9 + 1]);
		assertEquals(2, screen.mapTiles[4]);

		// Power 1 clears the first breakable tile and stops there.
		map(9, 3, new int[] {5, 1, 20, 6, 1, 20});
		new Turret(screen, 66, 30, 3, 1, 1, 10, 0).fire();
		assertEquals(2, screen.mapTiles[9 + 5]);
		assertEquals(20, screen.mapTiles[9 + 6]);
	}

	@Test
	public void scrollingKeepsTheCameraInTheMapAndTheBufferInStep() {
		// Forty rounds of 5 right and 3 down would overshoot, so the camera stops at the map's
		// size less the 128-pixel view.
		screen.startLevel();
		MapRenderer view = screen.mapView;
		Image image = Image.createImage(128, 128);
		Graphics g = image.getGraphics();
		view.centerOn(0, 0);
		for (int i = 0; i < 40; i++) {
			view.scroll(3, 5);
			view.scroll(1, 3);
		}
		assertEquals(240 - 128, screen.cameraX);
		assertEquals(176 - 128, screen.cameraY);
		view.paint(g);
		int[] scrolled = pixels(image);
		view.centerOn(112, 48);
		view.paint(g);
		assertArrayEquals(pixels(image), scrolled);
		for (int i = 0; i < 40; i++) {
			view.scroll(2, 7);
			view.scroll(0, 7);
		}
		assertEquals(0, screen.cameraX);
		assertEquals(0, screen.cameraY);
		view.paint(g);
		scrolled = pixels(image);
		view.centerOn(0, 0);
		view.paint(g);
		assertArrayEquals(pixels(image), scrolled);
		// Off the tile grid the buffer still holds the whole view.
		view.centerOn(32, 16);
		// centerOn(32, 16) plus 8 right and 8 down lands at (40, 24), so a fresh image painted
		// there must match.
		view.scroll(3, 8);
		view.scroll(1, 8);
		view.paint(g);
		scrolled = pixels(image);
		view.centerOn(40, 24);
		Image fresh = Image.createImage(128, 128);
		view.paint(fresh.getGraphics());
		assertArrayEquals(pixels(fresh), scrolled);
	}

	@Test
	public void saveStoreKeepsOneRecordAndAnEmptyStoreChangesNothing() {
		int[] data = {7, 7, 7};
		SaveStore.loadData(data);
		assertArrayEquals(new int[] {7, 7, 7}, data);
		SaveStore.saveData(new int[] {1, 2, 3});
		// The shorter second save replaces the record: loading fills two ints and leaves the third
		// 7.
		SaveStore.saveData(new int[] {4, 5});
		SaveStore.loadData(data);
		assertArrayEquals(new int[] {4, 5, 7}, data);
	}

	@Test
	public void drawTextTellsWhereTheTextEnded() {
		Graphics g = Image.createImage(128, 128).getGraphics();
		// The return changes with the start row: 3 at y 0, 2 at y 200 below the 128-pixel image, 4
		// at y -100 above it, and 0 for the boxed text split by '|'.
		assertEquals(3, CanvasUtil.drawText(g, "abc", -1, 0, 0, null, 0, 255, 255, 255));
		assertEquals(0, CanvasUtil.drawText(g, "a|b|c|d|e|f", -1, 0, 0, new Rect(0, 0, 128, 20), 2, 0, 0, 0));
		assertEquals(2, CanvasUtil.drawText(g, "abc", -1, 0, 200, null, 0, 0, 0, 0));
		assertEquals(4, CanvasUtil.drawText(g, "abc", -1, 0, -100, null, 0, 0, 0, 0));
	}
}
