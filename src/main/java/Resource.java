// One image of the resource atlas: a rectangle of a tile set.
public class Resource {
	private int tileSet;
	private int x, y, w, h;

	public Resource(int tileSet, int x, int y, int w, int h) {
		this.tileSet = tileSet;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public String getFileName() {
		// tileSet indexes ResourceManager.tileSets when called and must lie within it.
		return ResourceManager.tileSets[tileSet];
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return w;
	}

	public int getHeight() {
		return h;
	}
}
