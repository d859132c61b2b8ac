/*
 * Draws a cropped region of a texture as one sprite primitive through Graphics3D.renderPrimitives
 * at the origin of the given layout. setSize and setCrop both write into the parameter array, and
 * setCrop copies the current size, so they can be called in either order.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public class Sprite3D {

	private int COMMAND = 83890192;

	// sprite width, height, angle, then the crop rectangle
	private int textureCoords[] = { 0, 0, 0, 0, 0, 0, 0, 0 };

	private int POINT[] = { 0, 0, 0 };

	private int NORMAL[] = {};

	private int colors[] = {};

	private Texture texture;
	private int cropX;
	private int cropY;
	private int width;
	private int height;
	
	public Sprite3D(boolean scaled, Texture image, Appearance appearance){
		this.texture = image;
	}

	/**
	 * End coordinates are inclusive: cropX 64 with w 64 covers 64 to 127.
	 */
	public void setCrop(int cropX, int cropY, int w, int h) {

		this.cropX = cropX;
		this.cropY = cropY;

		textureCoords[0] = width;
		textureCoords[1] = height;
		textureCoords[2] = 0;
		textureCoords[3] = cropX;
		textureCoords[4] = cropY;
		textureCoords[5] = cropX + w - 1;
		textureCoords[6] = cropY + h - 1;
	}

	public void render(Graphics3D g3d, FigureLayout layout, Effect3D effect) {
		
		g3d.renderPrimitives(texture, 0, 0, layout, effect, COMMAND, 1,
				POINT, NORMAL, textureCoords, colors);
	}

	public void setSize(int w, int h) {
		this.width = w;
		this.height = h;
		textureCoords[0] = width;
		textureCoords[1] = height;
	}
}
