/*
 * Holds one map's name, format code, lump fields (each -1 until set) and parsed arrays of things,
 * linedefs, sidedefs, vertexes, sectors and textures; getTex_name turns raw fixed-width name
 * fields into comparable names.
 */
import java.util.List;

public class Doommap {

	public String name;
	public int format = 0;

	public int things = -1;
	public int linedef = -1;
	public int sidedef = -1;
	public int vertex = -1;
	public int segs = -1;
	public int ssectors = -1;
	public int nodes = -1;
	public int sector = -1;
	public int reject = -1;
	public int blockmap = -1;
	public int scripts = -1;
	public int behavior = -1;

	public Sprite sprites[];
	public Linedef linedefs[];
	public Sidedef sidedefs[];
	public Vertex vertexes[];
	public List<Doomtex> textures;
	public Sector sectors[];

	public Doommap(String name) {
		this.name = name;
	}

	// cut at the first NUL, keep only name characters, upper-case
	public static String getTex_name(String data) {
		String name = null;

		int pos = 0;

		// With no NUL the loop stops at the string's end, so "door-1" keeps all six characters and
		// returns "DOOR1".
		while (data.charAt(pos) != 0) {
			pos++;
			if (pos >= data.length())
				break;
		}
		name = data.substring(0, pos);

		name = name.replaceAll("[^a-zA-Z0-9_]", "");
		name = name.toUpperCase();

		return name;
	}
}
