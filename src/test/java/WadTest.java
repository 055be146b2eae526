/*
 * Checks the WAD reader and parts of conversion. The tests cover which marker lumps are listed as
 * maps, IOStream handles and short reads, loading a Hexen-layout map as format 5, and building
 * texture images from BMP patches.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;

public class WadTest {

	@Test
	public void testMapsListedWithLinedefsOnly() throws Exception {
		TestWad wad = new TestWad();
		wad.map("MAP01", false);
		wad.map("E1M1", false);
		// The MAP02 marker has no map lumps after it, so it is left out, while the two full maps
		// keep their order.
		wad.lump("MAP02", new byte[0]);
		wad.textures();
		wad.write("list.wad");
		assertEquals(Arrays.asList("MAP01", "E1M1"), new Wad("list.wad").maps_name);
	}

	@Test
	public void testHandlesAndShortReads() throws Exception {
		Files.write(new File("three.bin").toPath(), new byte[] { 1, 2, 3 });
		TestWad.write("io.wad", false, "MAP01");
		IOStream io = new IOStream();
		int first = io.open("io.wad");
		int second = io.open("three.bin");
		// Closing the first handle must leave the second readable: the first read returns the
		// three bytes, and the next returns 0 at end of file.
		io.close(first);
		byte[] buf = new byte[8];
		assertEquals(3, io.read(second, buf, buf.length));
		assertEquals(3, buf[2]);
		assertEquals(0, io.read(second, buf, buf.length));
	}

	@Test
	public void testHexenMapConvertedAsFormat5() throws Exception {
		Wad.textures.clear();
		Wad.flats.clear();
		// The Hexen layout adds extra thing and line fields and a BEHAVIOR lump; the checks below
		// confirm that x, y, type and spawn flags are still read correctly.
		TestWad.write("hexen.wad", true, "MAP01");
		Doommap map = new Wad("hexen.wad").loadmap("MAP01");
		assertEquals(5, map.format);
		assertEquals(4, map.sprites.length);
		assertEquals(448, map.sprites[1].x);
		assertEquals(128, map.sprites[1].y);
		assertEquals(14, map.sprites[1].type);
		assertEquals(3004, map.sprites[3].type);
		assertEquals(23, map.sprites[3].spawn);
		Dukemap build = new Dukemap();
		build.prepare(map);
		// Room A's floor, FLOOR4_8, is flat 0 of the Hexen block: 6144 + 5 * 2048 + 1536.
		assertEquals(6144 + 5 * 2048 + 1536, build.sectors[0].floorpicnum);
	}

	/**
	 * Writes an 8x8 indexed BMP filled with one palette index, except pixel (0,0), which is set to
	 * 251. Palette entry 1 is red and entry 2 is green.
	 */
	static void patch(String name, int index) throws Exception {
		byte[] r = new byte[256], g = new byte[256], b = new byte[256];
		r[1] = (byte) 255;
		g[2] = (byte) 255;
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(8, 256, r, g, b));
		for (int x = 0; x < 8; x++)
			for (int y = 0; y < 8; y++)
				img.getRaster().setSample(x, y, 0, x == 0 && y == 0 ? 251 : index);
		ImageIO.write(img, "bmp", new File("Patches/" + name + ".bmp"));
	}

	@Test
	public void testCreateTextures() throws Exception {
		new File("Patches/Textures").mkdirs();
		patch("PATCH1", 1);
		patch("PATCH2", 2);
		Wad.textures.clear();
		TestWad.write("tex.wad", false, "MAP01");
		new Wad("tex.wad").createTextures();

		// STARTAN3: PATCH1 at (0,0) and PATCH2 at (16,8) on 64x32
		BufferedImage tex = ImageIO.read(new File("Patches/Textures/STARTAN3.png"));
		assertEquals(64, tex.getWidth());
		assertEquals(32, tex.getHeight());
		// Each patch's corner pixel and areas no patch covers, such as (40,20), come out with
		// alpha 0; (1,1) holds PATCH1's red and (17,8) holds PATCH2's green.
		assertEquals(0, tex.getRGB(0, 0) >>> 24);
		assertEquals(0xffff0000, tex.getRGB(1, 1));
		assertEquals(0, tex.getRGB(16, 8) >>> 24);
		assertEquals(0xff00ff00, tex.getRGB(17, 8));
		assertEquals(0, tex.getRGB(40, 20) >>> 24);
		for (String name : TestWad.TEXTURES)
			assertTrue(new File("Patches/Textures/" + name + ".png").exists());
		// The other textures are 16x16 and use PATCH2 only.
		assertEquals(16, ImageIO.read(new File("Patches/Textures/DOOR3.png")).getWidth());
	}
}
