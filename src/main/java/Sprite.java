/**
 * Holds one placed thing: position, angle, type and spawn value.
 */
class Sprite {
	public int x;
	public int y;
	public int ang;
	public int type;
	public int spawn;

	public Sprite(int x, int y, int ang, int type, int spawn) {
		this.x = x;
		this.y = y;
		this.ang = ang;
		this.type = type;
		this.spawn = spawn;
	}
}
