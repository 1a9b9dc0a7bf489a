/**
 * This class implements a simple point of two integers.
 */
public final class Point {
	/**
	 * Public and mutable; the empty constructor leaves both at 0.
	 */
	public int x, y;

	/** Creates a point on zero X, Y coordinates. */
	public Point() {}

	/**
	 * Creates a point on given X and Y coordinates
	 */
	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
