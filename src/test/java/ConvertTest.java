import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JProgressBar;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConvertTest {
	static TestWad map;

	@BeforeClass
	public static void convert() throws Exception {
		Wad.textures.clear();
		Wad.flats.clear();
		TestWad.write("conv.wad", false, "MAP01");
		Doommap doommap = new Wad("conv.wad").loadmap("MAP01");
		doommap.format = 1;
		Dukemap build = new Dukemap();
		build.prepare(doommap);
		build.save("conv_map01.map", new JProgressBar(), 1);
		map = TestWad.readMap("conv_map01.map");
	}

	@Test
	public void testConvertedMap() {
		assertEquals(7, map.map.getInt(0));
		assertEquals(64 * 16, map.map.getInt(4));
		assertEquals(-128 * 16, map.map.getInt(8));
		assertEquals(1536, map.map.getShort(16));
		assertEquals(3, map.map.getShort(20));
		// room A: floor 0, ceiling 128; room B: floor 16, sky ceiling
		assertEquals(0, map.map.getInt(map.sector(0, 8)));
		assertEquals(-128 * 256, map.map.getInt(map.sector(0, 4)));
		assertEquals(-16 * 256, map.map.getInt(map.sector(2, 8)));
		assertEquals(1, map.map.getShort(map.sector(2, 12)) & 1);
		assertEquals(6144 + 2048 + 2, map.map.getShort(map.sector(2, 16)));
		assertEquals(6144 + 2048 + 1536, map.map.getShort(map.sector(0, 24)));
		assertEquals(6144 + 2048, map.map.getShort(map.wall(0, 16)));

		// the DR line of room A opens the door through a mover with the line's tag
		int tag = -1;
		for (int w = 0; w < map.map.getShort(map.walls); w++) {
			if (map.map.getShort(map.wall(w, 28)) == 1 && map.map.getShort(map.wall(w, 12)) == 1)
				tag = map.map.getShort(map.wall(w, 26));
		}
		assertTrue(tag > 0);
		int movers = 0;
		for (int s = 0; s < map.map.getShort(map.sprites); s++) {
			if (map.map.getShort(map.sprite(s, 14)) == 20) {
				assertEquals(1, map.map.getShort(map.sprite(s, 24)));
				assertEquals(tag, map.map.getShort(map.sprite(s, 40)));
				movers++;
			}
		}
		assertEquals(1, movers);
	}

	@Test
	public void testTeleportDestinationKeepsEffectorTags() {
		assertEquals(1, map.map.getShort(map.sprite(1, 14)));
		assertEquals(7, map.map.getShort(map.sprite(1, 38)));
		assertEquals(5, map.map.getShort(map.sprite(1, 40)));
		assertEquals(18432 + 3004, map.map.getShort(map.sprite(2, 14)));
		assertEquals(63, map.map.getShort(map.sprite(2, 38)));
		assertEquals(55, map.map.getShort(map.sprite(3, 38)));
	}

	static Dukemap convert(TestWad wad, boolean dukeres) throws Exception {
		wad.map("MAP01", false);
		wad.textures();
		wad.write("lines.wad");
		Dukemap build = new Dukemap();
		build.dukeres = dukeres;
		build.prepare(new Wad("lines.wad").loadmap("MAP01"));
		return build;
	}

	@Test
	public void testInnerLines() throws Exception {
		// an inner line of room B ends inside it; the next inner line still cuts room B in two
		TestWad wad = TestWad.with(new int[] { 500, 60 }, new int[] { 10, 12, 4, 0, 0, 16, 16 },
				new int[] { 7, 9, 4, 0, 0, 16, 16 });
		assertEquals(4, convert(wad, false).numsectors);

		// with a middle texture it becomes a triangle hole in room B; stairs from room B still build
		wad = TestWad.with(new int[] { 500, 60 }, new int[] { 10, 12, 4, 0, 0, 11, 11 });
		wad.linedefs[0] = new int[] { 0, 1, 1, 7, 5, 0, -1 };
		wad.linedefs[8] = new int[] { 7, 6, 4, 0, 0, 10, 9 };
		Dukemap build = convert(wad, false);
		assertEquals(9, build.sectors[2].wallnum);
		assertEquals(4, build.numsectors);
	}

	@Test
	public void testDonutMarksTheOuterMover() throws Exception {
		// line 0 of room A raises the door sector around room B (tag 5); resource mode adds an
		// activator and a sound after the mover
		TestWad wad = new TestWad();
		wad.linedefs = TestWad.LINEDEFS.clone();
		wad.linedefs[0] = new int[] { 0, 1, 1, 9, 5, 0, -1 };
		Dukemap build = convert(wad, true);
		int marked = 0;
		for (spritetype s : build.sprites) {
			if (s.pal == 30) {
				assertEquals(1, s.picnum);
				assertEquals(31, s.lotag);
				assertEquals(1, s.sectnum);
				marked++;
			}
		}
		assertEquals(1, marked);
	}
}
