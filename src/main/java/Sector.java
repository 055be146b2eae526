/**
 * Holds one sector's heights, light level, type and tag; both flat names pass through getTex_name,
 * so they arrive cut at the first NUL, filtered and upper-cased.
 */
class Sector {
	short floor_height;
	short ceiling_height;
	String floor_tex;
	String ceiling_tex;
	short light_level;
	short type;
	short tag;

	public Sector(short floor_height, short ceiling_height, String floor_tex,
			String ceiling_tex, short light_level, short type, short tag) {
		this.floor_height = floor_height;
		this.ceiling_height = ceiling_height;
		this.floor_tex = Doommap.getTex_name(floor_tex);
		this.ceiling_tex = Doommap.getTex_name(ceiling_tex);
		this.light_level = light_level;
		this.type = type;
		this.tag = tag;
	}
}
