/**
 * Holds one patch placement within a texture: origin offsets, patch index, stepdir and colormap
 * values.
 */
class Patches {
	public short originx;
	public short originy;
	public short patch;
	public short stepdir;
	public short colormap;

	public Patches(short ox, short oy, short patch, short stepdir,
			short colormap) {
		super();
		this.originx = ox;
		this.originy = oy;
		this.patch = patch;
		this.stepdir = stepdir;
		this.colormap = colormap;
	}
}
