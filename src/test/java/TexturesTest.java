/*
 * Checks the tile-number rules of Textures against a WAD written by TestWad and opened once before
 * the tests; opening it fills Wad.textures and Wad.flats.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class TexturesTest {

	@BeforeClass
	public static void open() throws Exception {
		// The lists are static and shared with other tests, so they are emptied first; the indices
		// expected below assume that.
		Wad.textures.clear();
		Wad.flats.clear();
		TestWad.write("rules.wad", false, "MAP01");
		new Wad("rules.wad");
	}

	@Test
	public void testWallTextures() {
		// The NUL-padded dash becomes the empty name and gives -1. DOOR3 is index 1 of TEXTURES,
		// giving 6144 + 1 in format 0 and 6144 + 3 * 2048 + 1 in format 3.
		assertEquals(-1, Textures.getWalls_tex(Doommap.getTex_name("-\0\0\0\0\0\0\0"), 0, false));
		assertEquals(0, Textures.getWalls_tex("NOSUCH", 0, false));
		assertEquals(6144 + 1, Textures.getWalls_tex("DOOR3", 0, false));
		assertEquals(6144 + 3 * 2048 + 1, Textures.getWalls_tex("DOOR3", 3, false));

		// a WAD opened again lists its textures and flats once
		new Wad("rules.wad");
		assertEquals(TestWad.TEXTURES.length, Wad.textures.size());
		assertEquals(2, Wad.flats.size());
	}

	@Test
	public void testFlatsAndSky() {
		// CEIL3_5 is the second flat between F_START and F_END, so it is index 1 past 6144 + 1536.
		assertEquals(6144 + 1536 + 1, Textures.getFlat_tex("CEIL3_5", 0, false));
		assertEquals(0, Textures.getFlat_tex("NOSUCH", 0, false));
		// E3M1 takes its sky from the character after E; MAP11, MAP12 and MAP21 sit on the sky
		// boundaries.
		String[][] skies = { { "E3M1", "SKY3" }, { "MAP11", "SKY1" }, { "MAP12", "SKY2" }, { "MAP21", "SKY3" } };
		for (String[] sky : skies) {
			Textures.setName(sky[0]);
			assertEquals(sky[0], Textures.getWalls_tex(sky[1], 4, false), Textures.getFlat_tex("F_SKY1", 4, false));
		}
	}

	@Test
	public void testSpriteTiles() {
		sectortype[] sectors = { new sectortype() };
		sectors[0].floorshade = 8;
		spritetype thing = new spritetype();
		Textures.getSprite(thing, 3004, sectors);
		assertEquals(18432 + 3004, thing.picnum);
		assertEquals(8, thing.shade);
		spritetype effector = new spritetype();
		effector.picnum = 1;
		// A nonzero picnum, as an effector has, is kept.
		Textures.getSprite(effector, 14, sectors);
		assertEquals(1, effector.picnum);
	}
}
