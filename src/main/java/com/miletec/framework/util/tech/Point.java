package com.miletec.framework.util.tech;

/**
 * Mutable integer 2-D point: a cell coordinate, a move vector or an effect centre.
 */
public class Point {
	private int x;
	private int y;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Copies the coordinates, so the two points stay independent afterwards.
	 */
	public void set(Point other) {
		set(other.x, other.y);
	}

	/**
	 * Adds the given offsets to the coordinates.
	 */
	public void shift(int dx, int dy) {
		// Coordinates wrap silently on int overflow.
		x += dx;
		y += dy;
	}

	/**
	 * @return a new point with the same coordinates.
	 */
	public Point copy() {
		return new Point(x, y);
	}

	/**
	 * Compares coordinates only.
	 */
	public boolean sameAs(Point other) {
		// Throws NullPointerException if other is null. equals() is not overridden, so use this
		// method to compare coordinates.
		return x == other.x && y == other.y;
	}
}
