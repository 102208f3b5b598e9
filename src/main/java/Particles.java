/**
 * Parallel arrays for the eight edges of a cell's shape; index i in each array describes the same
 * edge: its start, its end and its normal.
 */
public final class Particles {
	public int[] startXs = new int[8];
	public int[] startYs = new int[8];
	public int[] endXs = new int[8];
	public int[] endYs = new int[8];
	public int[] normalXs = new int[8];
	public int[] normalYs = new int[8];
}
