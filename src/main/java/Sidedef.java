/*
 * Decodes one 30-byte sidedef record: two little-endian offsets, three 8-byte texture name fields
 * normalized by getTex_name, and a sector index.
 */
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class Sidedef {
	public short xoffset;
	public short yoffset;
	public String upper_tex;
	public String lower_tex;
	public String middle_tex;
	public short sector;

	public Sidedef(byte[] buf) {
		// read w/ swap
		ByteBuffer bb = ByteBuffer.wrap(buf);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		xoffset = bb.getShort(0);
		yoffset = bb.getShort(2);

		// The String constructor decodes the 8 bytes with the platform charset; any NUL padding is
		// then cut away by getTex_name.
		upper_tex = new String(buf, 4, 8);
		upper_tex = Doommap.getTex_name(upper_tex);
		lower_tex = new String(buf, 12, 8);
		lower_tex = Doommap.getTex_name(lower_tex);
		middle_tex = new String(buf, 20, 8);
		middle_tex = Doommap.getTex_name(middle_tex);

		sector = bb.getShort(28);
	}
}
