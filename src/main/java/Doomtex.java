/**
 * Plain holder for one texture definition: name, masked flag, size, column directory value and its
 * array of patch placements.
 */
public class Doomtex {
	public String name;
	public boolean masked;
	public int width, height;
	public int columndirectory;
	public Patches patches[];

	public Doomtex(String name, boolean masked, int width, int height,
			int columndirectory, Patches patches[]) {
		super();
		this.name = name;
		this.masked = masked;
		this.width = width;
		this.height = height;
		this.columndirectory = columndirectory;
		this.patches = patches;
	}

}
