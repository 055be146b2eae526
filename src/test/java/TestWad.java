import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: writes small WADs and reads back saved .map files. Each map has room A (sector 0),
 * a closed door sector (1) with DR lines on both sides, and room B (2) with a sky ceiling and tag
 * 5. Things: player start, a teleport destination in B, and two things with spawn flags 7 and 23.
 */
class TestWad {
	static final int[][] VERTEXES = { { 0, 0 }, { 0, 256 }, { 256, 256 }, { 256, 192 }, { 256, 64 }, { 256, 0 },
			{ 320, 64 }, { 320, 192 }, { 320, 256 }, { 576, 256 }, { 576, 0 }, { 320, 0 } };
	// start, end, flags, special, tag, right side, left side
	static final int[][] LINEDEFS = { { 0, 1, 1, 0, 0, 0, -1 }, { 1, 2, 1, 0, 0, 1, -1 }, { 2, 3, 1, 0, 0, 2, -1 },
			{ 3, 4, 4, 1, 0, 3, 4 }, { 4, 5, 1, 0, 0, 5, -1 }, { 5, 0, 1, 0, 0, 6, -1 }, { 6, 4, 1, 0, 0, 7, -1 },
			{ 3, 7, 1, 0, 0, 8, -1 }, { 6, 7, 4, 1, 0, 9, 10 }, { 11, 6, 1, 0, 0, 11, -1 }, { 7, 8, 1, 0, 0, 12, -1 },
			{ 8, 9, 1, 0, 0, 13, -1 }, { 9, 10, 1, 0, 0, 14, -1 }, { 10, 11, 1, 0, 0, 15, -1 } };
	// x, y, angle, type, spawn flags
	static final int[][] THINGS = { { 64, 128, 90, 1, 7 }, { 448, 128, 0, 14, 7 }, { 128, 64, 0, 3004, 7 },
			{ 160, 64, 0, 3004, 23 } };
	static final String[] TEXTURES = { "STARTAN3", "DOOR3", "SKY1", "SKY2", "SKY3" };

	int[][] vertexes = VERTEXES, linedefs = LINEDEFS;
	List<String> names = new ArrayList<String>();
	List<byte[]> lumps = new ArrayList<byte[]>();

	static ByteBuffer buffer(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	static void name(ByteBuffer b, String name) {
		b.put(Arrays.copyOf(name.getBytes(), 8));
	}

	void lump(String name, byte[] data) {
		names.add(name);
		lumps.add(data);
	}

	// The rooms above with vertex 12 and more lines; side 16 faces room B and has no middle texture.
	static TestWad with(int[] vertex, int[]... lines) {
		TestWad wad = new TestWad();
		wad.vertexes = Arrays.copyOf(VERTEXES, VERTEXES.length + 1);
		wad.vertexes[VERTEXES.length] = vertex;
		wad.linedefs = Arrays.copyOf(LINEDEFS, LINEDEFS.length + lines.length);
		System.arraycopy(lines, 0, wad.linedefs, LINEDEFS.length, lines.length);
		return wad;
	}

	void map(String name, boolean hexen) {
		lump(name, new byte[0]);
		ByteBuffer b = buffer(THINGS.length * (hexen ? 20 : 10));
		for (int[] t : THINGS) {
			if (hexen)
				b.putShort((short) 0);
			b.putShort((short) t[0]).putShort((short) t[1]);
			if (hexen)
				b.putShort((short) 0);
			b.putShort((short) t[2]).putShort((short) t[3]).putShort((short) t[4]);
			if (hexen)
				b.put(new byte[6]);
		}
		lump("THINGS", b.array());
		b = buffer(linedefs.length * (hexen ? 16 : 14));
		for (int[] l : linedefs) {
			b.putShort((short) l[0]).putShort((short) l[1]).putShort((short) l[2]);
			if (hexen)
				b.put((byte) l[3]).put(new byte[5]);
			else
				b.putShort((short) l[3]).putShort((short) l[4]);
			b.putShort((short) l[5]).putShort((short) l[6]);
		}
		lump("LINEDEFS", b.array());
		b = buffer(17 * 30);
		for (int s = 0; s < 17; s++) {
			String upper = (s == 3 || s == 9) ? "DOOR3" : "-";
			String middle = (s == 3 || s == 4 || s == 9 || s == 10 || s == 16) ? "-" : "STARTAN3";
			int sector = s <= 6 && s != 4 ? 0 : (s == 4 || s == 7 || s == 8 || s == 10) ? 1 : 2;
			b.putShort((short) 0).putShort((short) 0);
			name(b, upper);
			name(b, "-");
			name(b, middle);
			b.putShort((short) sector);
		}
		lump("SIDEDEFS", b.array());
		b = buffer(vertexes.length * 4);
		for (int[] v : vertexes)
			b.putShort((short) v[0]).putShort((short) v[1]);
		lump("VERTEXES", b.array());
		b = buffer(3 * 26);
		sector(b, 0, 128, "CEIL3_5", 160, 0);
		sector(b, 0, 0, "CEIL3_5", 160, 0);
		sector(b, 16, 136, "F_SKY1", 255, 5);
		lump("SECTORS", b.array());
		if (hexen)
			lump("BEHAVIOR", new byte[16]);
	}

	static void sector(ByteBuffer b, int floor, int ceiling, String ceiling_tex, int light, int tag) {
		b.putShort((short) floor).putShort((short) ceiling);
		name(b, "FLOOR4_8");
		name(b, ceiling_tex);
		b.putShort((short) light).putShort((short) 0).putShort((short) tag);
	}

	// PNAMES PATCH1 and PATCH2; STARTAN3 is 64x32 with PATCH1 at (0,0) and PATCH2 at (16,8), the
	// others 16x16 of PATCH2.
	void textures() {
		ByteBuffer b = buffer(4 + 16);
		b.putInt(2);
		name(b, "PATCH1");
		name(b, "PATCH2");
		lump("PNAMES", b.array());
		b = buffer(4 + TEXTURES.length * 4 + TEXTURES.length * 32 + 10);
		b.putInt(TEXTURES.length);
		int pos = 4 + TEXTURES.length * 4;
		for (int t = 0; t < TEXTURES.length; t++) {
			b.putInt(pos);
			pos += t == 0 ? 42 : 32;
		}
		for (int t = 0; t < TEXTURES.length; t++) {
			name(b, TEXTURES[t]);
			b.putInt(0).putShort((short) (t == 0 ? 64 : 16)).putShort((short) (t == 0 ? 32 : 16)).putInt(0);
			b.putShort((short) (t == 0 ? 2 : 1));
			if (t == 0)
				b.putShort((short) 0).putShort((short) 0).putShort((short) 0).putInt(0);
			b.putShort((short) (t == 0 ? 16 : 0)).putShort((short) (t == 0 ? 8 : 0)).putShort((short) 1).putInt(0);
		}
		lump("TEXTURE1", b.array());
		lump("F_START", new byte[0]);
		lump("FLOOR4_8", new byte[0]);
		lump("CEIL3_5", new byte[0]);
		lump("F_END", new byte[0]);
	}

	void write(String file) throws IOException {
		int size = 12;
		for (byte[] l : lumps)
			size += l.length;
		ByteBuffer dir = buffer(16 * lumps.size());
		FileOutputStream out = new FileOutputStream(file);
		out.write(buffer(12).put("PWAD".getBytes()).putInt(lumps.size()).putInt(size).array());
		int pos = 12;
		for (int i = 0; i < lumps.size(); i++) {
			out.write(lumps.get(i));
			dir.putInt(pos).putInt(lumps.get(i).length);
			name(dir, names.get(i));
			pos += lumps.get(i).length;
		}
		out.write(dir.array());
		out.close();
	}

	// A WAD of the given maps, each with the rooms above, and the textures and flats.
	static void write(String file, boolean hexen, String... maps) throws IOException {
		TestWad wad = new TestWad();
		for (String m : maps)
			wad.map(m, hexen);
		wad.textures();
		wad.write(file);
	}

	// A saved map read back: header at 0, sectors of 40 bytes, walls of 32, sprites of 44.
	ByteBuffer map;
	int walls, sprites;

	static TestWad readMap(String file) throws IOException {
		TestWad m = new TestWad();
		m.map = ByteBuffer.wrap(Files.readAllBytes(new File(file).toPath())).order(ByteOrder.LITTLE_ENDIAN);
		m.walls = 22 + 40 * m.map.getShort(20);
		m.sprites = m.walls + 2 + 32 * m.map.getShort(m.walls);
		return m;
	}

	int sector(int i, int offset) {
		return 22 + 40 * i + offset;
	}

	int wall(int i, int offset) {
		return walls + 2 + 32 * i + offset;
	}

	int sprite(int i, int offset) {
		return sprites + 2 + 44 * i + offset;
	}
}
