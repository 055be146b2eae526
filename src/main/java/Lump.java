/**
 * One entry of the WAD lump directory: its 8-byte name, file offset and size in bytes.
 */
class Lump {
	public String name;
	public int pos;
	public int size;

	public Lump(String name, int pos, int size) {
		this.name = name;
		this.pos = pos;
		this.size = size;
	}
}
