/**
 * A point on the map or the screen, in pixels or in tiles.
 */
public final class Point {
	/** The x-coordinate. */
	public int x;

	/** The y-coordinate. */
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
} // class Point
