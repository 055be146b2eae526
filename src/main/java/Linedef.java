/*
 * Decodes one 14-byte linedef record into seven little-endian shorts, or builds a linedef from
 * given values.
 */
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class Linedef {
	public short start_Vertex;
	public short end_Vertex;
	public short flags;
	public short special_Type;
	public short sector_Tag;
	public short right_Sidedef;
	public short left_Sidedef;

	public Linedef(byte[] buf) {
		// read w/ swap
		ByteBuffer bb = ByteBuffer.wrap(buf);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		// Absolute getShort reads leave the buffer position untouched, so each field comes from a
		// fixed offset: vertices at 0 and 2, flags 4, special 6, tag 8, right and left sidedef at
		// 10 and 12.
		start_Vertex = bb.getShort(0);
		end_Vertex = bb.getShort(2);
		flags = bb.getShort(4);
		special_Type = bb.getShort(6);
		sector_Tag = bb.getShort(8);
		right_Sidedef = bb.getShort(10);
		left_Sidedef = bb.getShort(12);
	}

	public Linedef(short start_Vertex, short end_Vertex, short flags,
			short special_Type, short sector_Tag, short right_Sidedef,
			short left_Sidedef) {
		this.start_Vertex = start_Vertex;
		this.end_Vertex = end_Vertex;
		this.flags = flags;
		this.special_Type = special_Type;
		this.sector_Tag = sector_Tag;
		this.right_Sidedef = right_Sidedef;
		this.left_Sidedef = left_Sidedef;
	}

}
