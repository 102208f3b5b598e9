/**
 * Parallel arrays for eight particles; index i in each array describes the same particle.
 */
public final class Particles {
	public int[] xs = new int[8];
	public int[] ys = new int[8];
	public int[] dxs = new int[8];
	public int[] dys = new int[8];
	public int[] ids = new int[8];
	public int[] flags = new int[8];
}
