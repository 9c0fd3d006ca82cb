/**
 * Class for rectangle.
 */
public final class Rect {
	/** Rectangle top. */
	public int top;

	/** Rectangle height. */
	public int height;

	/** Rectangle left. */
	public int left;

	/** Rectangle width. */
	public int width;

	/**
	 * Creates a new rectangle.
	 *
	 * @param left
	 *            the x-coordinate
	 * @param top
	 *            the y-coordinate
	 * @param width
	 *            the width of the rectangle
	 * @param height
	 *            the height of the rectangle
	 */
	public Rect(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	/**
	 * Find the end point of rectangle.
	 *
	 * @return the right point of the rectangle
	 */
	public final int right() {
		// Exclusive edge: left 16 with width 16 gives 32, the first column outside.
		return left + width;
	}

	/**
	 * Find the end point of rectangle.
	 *
	 * @return the bottom point of the rectangle
	 */
	public final int bottom() {
		return top + height;
	}

	/**
	 * Tests if the rectangle contains a given point.
	 *
	 * @param point
	 *            the point to test
	 * @return true if this Rect contains the given point, false if not
	 */
	public final boolean containsPoint(Point point) {
		// Borders are excluded from the calculation

		if ((point.x > left) && (point.x < (left + width))
				&& (point.y > top) && (point.y < (top + height))) {
			return true;
		}

		return false;
	}

	/**
	 * Tests if this Rect intersects with the given rectangle.
	 *
	 * @param rect
	 *            the rectangle to test
	 * @return true if this Rect intersects with the given rectangle, false
	 *         if not
	 */
	public final boolean intersects(Rect rect) {
		// Intersects if projections on corresponding axes intersect.
		// Touching bounds is counted as intersection.

		if ((left <= (rect.left + rect.width))
				&& ((left + width) >= rect.left)
				&& (this.top <= (rect.top + rect.height))
				&& ((this.top + this.height) >= rect.top)) {
			return true;
		}

		return false;
	}

	/**
	 * Check distance in the given direction (0 if intersects, in any other case the gap size)
	 *
	 * @param rect
	 *            the rectangle to check
	 * @param direction
	 *            the direction (0 north, 1 south, 2 west, 3 east)
	 * @return the distance
	 */
	public final int gapInDirection(Rect rect, int direction) {
		// Calculate the gap.

		int res = 0;

		// Distance from this rect's leading edge to rect's facing edge, e.g. moving east with
		// right() 32 and rect.left 40 gives 8.
		switch (direction) {
		case 0:
			res = top - rect.bottom();

			break;

		case 1:
			res = rect.top - this.bottom();

			break;

		case 2:

			res = left - rect.right();

			break;

		case 3:

			res = rect.left - this.right();

			break;

		// An unknown direction leaves res 0, the same as touching.
		default:
			break;
		}

		// Intersects

		if (res > 0) {
			// Touching and overlapping both give 0. Only a real gap is returned.
			return res;
		}

		return 0;
	} // gapInDirection(Rect, int)
} // class Rect
