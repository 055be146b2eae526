/**
 * A point in output map units, such as the centre point of a sector.
 */
class Point2D extends Vertex {

	public Point2D(int x, int y) {
		super(x, y);
	}
}
