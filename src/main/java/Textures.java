/**
 * Tile numbers of walls, flats and things. Each game has a block of 2048 tiles chosen by the map
 * format (0 Doom, 1 Doom2, 2 Plutonia, 3 Tnt, 4 Heretic, 5 Hexen) that starts at 6144 + 2048 *
 * format. Its flats start 1536 tiles into the block. Things start at 18432 for every game.
 */
public class Textures {

	static String map_name = "";

	public static void setName(String name) {
		map_name = name;
	}

	// "" is Doom's "-", so -1 means no texture. Names not in Wad.textures give 0.
	public static int getWalls_tex(String name, int format, boolean dukeres) {
		if (name.equals(""))
			return -1;
		for (int i = 0; i < Wad.textures.size(); i++) {
			if (Wad.textures.get(i).name.equalsIgnoreCase(name))
				return 6144 + 2048 * format + i;
		}
		return 0;
	}

	// F_SKY1 gives the map's sky texture: SKYx for ExMy, and for MAPnn SKY1 up to MAP11, SKY2 up
	// to MAP20 and SKY3 from MAP21. Names not in Wad.flats give 0.
	public static int getFlat_tex(String name, int format, boolean dukeres) {
		if (name.equals("F_SKY1")) {
			String sky = "SKY" + map_name.charAt(1);
			if (map_name.startsWith("MAP")) {
				int num = Integer.parseInt(map_name.substring(3));
				sky = "SKY1";
				if (num >= 12)
					sky = "SKY2";
				if (num >= 21)
					sky = "SKY3";
			}
			return getWalls_tex(sky, format, dukeres);
		}
		for (int i = 0; i < Wad.flats.size(); i++) {
			if (Wad.flats.get(i).equalsIgnoreCase(name))
				return 6144 + 2048 * format + 1536 + i;
		}
		return 0;
	}

	// A picnum set by the caller, such as an effector's, is kept.
	public static void getSprite(spritetype spr, int type, sectortype[] sectors) {
		if (spr.picnum == 0)
			spr.picnum = (short) (18432 + type);
		spr.shade = sectors[spr.sectnum].floorshade;
	}
}
