/*
 * Represents one scene object and draws it in one of three ways: as a billboard sprite shared per
 * texture resource, as a flat textured quad, or as a loaded mesh figure. The init overloads that
 * take a resource id lead to loadSprite, and those that take a file path lead to loadModel. Both
 * set the texture, the size and the flags that later calls branch on. update() must run before
 * render so that objectTrans holds the current position and rotations. render copies that
 * transform and combines it with the camera before drawing. The static sprite caches are shared by
 * every instance and are emptied only by clear().
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import java.util.Vector;

public class SimpleObject {
	/**
	 * Only loadSprite sets this; true means render draws the cached Sprite3D and the direction and
	 * rotation setters do nothing.
	 */
	private boolean billboard;
	private boolean model;
	private Sprite3D objectSprite;
	protected int[] objectVertices;
	protected Figure objectFigure;
	protected Texture mTexture;
	/**
	 * Scratch copy of objectTrans, refilled on each render before it is multiplied onto the camera
	 * transform.
	 */
	protected AffineTrans trans = new AffineTrans();

	/**
	 * Four quad corners as x,y,z triples (12 ints) and their four u,v texture pairs (8 ints), used
	 * only by the plain-quad path of render.
	 */
	protected int[] mscVertices;
	protected int[] mscCoordinates;

	private static Vector vertices = new Vector();
	private static Vector indices = new Vector();
	private static Vector appearances = new Vector();
	/**
	 * Kept parallel with billboardIndices: the position of a texture id in billboardIndices is the
	 * position of its Sprite3D here.
	 */
	private static Vector sprites = new Vector();
	private static Vector quadIndices = new Vector();
	private static Vector billboardIndices = new Vector();

	protected Transform objectTrans;
	public Vector3D vPosition;
	protected Vector3D vDirection;
	protected Vector3D vRotation;
	protected Vector3D vPlaneRotation;
	protected float width;
	protected float height;
	protected float length;
	/**
	 * Current frame column; animationFrame below is the number of extra columns, so the strip is
	 * cut into animationFrame + 1 equal frames.
	 */
	public int animFrame;
	private int widthInt;
	private int heightInt;

	public int animationFrame;
	private String name;

	private static Appearance appNoDepth = new Appearance();
	private static Appearance appDepth = new Appearance();

	private static boolean intiated = false;

	private static void init() {
		if (!intiated) {
			intiated = true;
		}
	}

	public boolean reverseAnim = false;
	
	/**
	 * Top-left corner of the resource's crop rectangle in texture pixels; render offsets the
	 * animation frames from it.
	 */
	private int cropXPos;
	private int cropYPos;

	/**
	 * Only the position and transform are created here; vDirection, vRotation and vPlaneRotation
	 * are created in loadSprite (non-billboard) or loadModel, so one of the init overloads must
	 * run before the rotation setters or update.
	 */
	SimpleObject() {
		vPosition = new Vector3D();
		objectTrans = new Transform();
		init();
	}

	public void init(int tex, boolean billboard, boolean depth) {
		init(tex, billboard, depth, 1f);
	}

	/**
	 * The scale is multiplied by Track.mScale and applied to the normalized size, e.g. a 64x32
	 * crop with scale 10 and mScale 1 ends at width 10, height 5.
	 */
	public void init(int tex, float scaleX, float scaleY, boolean billboard, boolean depth) {
		init(tex, billboard, depth, 1f);
		reScale(scaleX * Track.mScale, scaleY * Track.mScale);
	}

	public void init(int tex, Vector3D loc, Vector3D dir, boolean billboard, boolean depth) {
		init(tex, billboard, depth, 1f);
		setPosition(loc);
		setDirection(dir);
	}

	public void init(int tex, Vector3D loc, Vector3D dir, float scaleX, float scaleY, boolean billboard,
			boolean depth) {
		init(tex, billboard, depth, 1f);
		setPosition(loc);
		setDirection(dir);
		reScale(scaleX * Track.mScale, scaleY * Track.mScale);
	}

	public void init(String filepath, int tex, boolean billboard, boolean depth) {
		init(filepath, tex, billboard, depth, 1f);
	}

	public void init(String filepath, int tex, float scale, boolean billboard, boolean depth) {
		init(filepath, tex, billboard, depth, scale);
	}

	public void init(String filepath, int tex, Vector3D loc, Vector3D dir, boolean billboard, boolean depth) {
		init(filepath, tex, billboard, depth, 1f);
		setPosition(loc);
		setDirection(dir);
	}

	public void init(String filepath, int tex, Vector3D loc, Vector3D dir, float scale, boolean billboard,
			boolean depth) {
		init(filepath, tex, billboard, depth, scale);
		setPosition(loc);
		setDirection(dir);
	}

	public void init(int tex, boolean billboard, boolean depth, float scale) {
		name = "res no. " + tex;
		loadSprite(new Integer(tex), billboard, depth);
	}

	public void init(String filepath, int tex, boolean billboard, boolean depth, float scale) {
		// name must be set before loadModel, which picks fixed dimensions by comparing it with
		// mesh paths.
		name = filepath;
		loadModel(filepath, tex, scale);
	}

	private void loadSprite(Integer tex, boolean billboard, boolean depth) {
		this.billboard = billboard;
		this.model = false;
		Texture img = null;
		Resource res = null;

		try {
			res = ResourceManager.getResource(tex);
			// The same file is loaded twice: img goes to the billboard sprite, mTexture to the
			// quad path.
			img = SpriteLoader.LoadSprite(res.getFileName());
			mTexture = SpriteLoader.LoadSprite(res.getFileName());
			this.width = res.getWidth();
			this.widthInt = res.getWidth();
			this.height = res.getHeight();
			this.heightInt = res.getHeight();
			this.cropXPos = res.getX();
			this.cropYPos = res.getY();

			// Normalizes so the longer side is 1 and the aspect ratio is kept: a 64x32 crop gives
			// width 1, height 0.5; a 32x64 crop gives width 0.5, height 1.
			if (this.width < this.height) {
				this.width = this.width / this.height;
				this.height = 1f;
			} else if (this.width > this.height) {
				this.height = this.height / this.width;
				this.width = 1f;
			} else {
				this.width = 1f;
				this.height = 1f;
			}
		} catch (Exception e) {
			// On failure img stays null and width, height and crop keep their previous values, 0
			// on a new object.
			e.printStackTrace();
		}
		if (billboard) {
			// billboard sprites are shared per texture resource
			if (!billboardIndices.contains(tex)) {
				billboardIndices.addElement(tex);
				if (depth) {
					sprites.addElement(new Sprite3D(true, img, appDepth));
				} else {
					sprites.addElement(new Sprite3D(true, img, appNoDepth));
				}
			}
			this.objectSprite = (Sprite3D) sprites.elementAt(billboardIndices.indexOf(tex));
		} else {
			vDirection = new Vector3D();
			vRotation = new Vector3D();
			vPlaneRotation = new Vector3D();

			float min_x = cropXPos;
			float max_x = cropXPos + widthInt;
			float min_y = cropYPos;
			float max_y = cropYPos + heightInt;

			short[] v = new short[12];
			short[] t = new short[8];
			int[] ind = { 4 };

			// Corners at ±width*100 and ±height*100 in the z=0 plane, in the order (-w,-h),
			// (w,-h), (w,h), (-w,h); width 1 and height 0.5 give ±100 by ±50.
			v[0] = (short) (-this.width * 100);
			v[1] = (short) (-this.height * 100);
			v[2] = 0;
			v[3] = (short) (this.width * 100);
			v[4] = (short) (-this.height * 100);
			v[5] = 0;
			v[6] = (short) (this.width * 100);
			v[7] = (short) (this.height * 100);
			v[8] = 0;
			v[9] = (short) (-this.width * 100);
			v[10] = (short) (this.height * 100);
			v[11] = 0;

			// specify coordinates of textures
			t[0] = (short) min_x; // u1
			t[1] = (short) max_y; // v1

			t[2] = (short) max_x; // u2
			t[3] = (short) max_y; // v2

			t[4] = (short) max_x; // u3
			t[5] = (short) min_y; // v3

			t[6] = (short) min_x; // u4
			t[7] = (short) min_y; // v4

			mscVertices = new int[12];

			mscCoordinates = new int[8];

			float s = 1f;

			// The start flag is enlarged and every other quad is shrunk: a corner of 100 with
			// mScale 1 becomes 170 or 33, the int cast truncating toward zero.
			if (tex == ResourceManager.START_FLAG)
				s = 1.7f;
			else
				s = 1f / 3f;

			for (int i = 0; i < 12; i++)
				mscVertices[i] = (int) (v[i] * Track.mScale * s);

			for (int i = 0; i < 8; i++)
				mscCoordinates[i] = t[i];
		}
	}

	private void loadModel(String filepath, int tex, float scale) {
		model = true;
		boolean loaded = false;

		if (!loaded) {
			// getResource and LoadSprite sit outside the try, so their exceptions reach the
			// caller; only the Figure construction is caught.
			Resource res = ResourceManager.getResource(tex);
			mTexture = SpriteLoader.LoadSprite(res.getFileName());
			String fName = filepath;
			try {
				objectFigure = new Figure(fName);
				loaded = true;
			} catch (Exception e) {
				System.out.println("Error: unable to load simple object mesh: "
						+ fName);
				loaded = false;
			}
		}

		// These are created whether or not the mesh loaded, so the rotation setters and update
		// still work after a failed load.
		vDirection = new Vector3D();
		vRotation = new Vector3D();
		vPlaneRotation = new Vector3D();
		if (loaded) {
			billboard = false;

			objectFigure.setTexture(mTexture);

			// Fixed sizes for two known meshes, scaled by Track.mScale; any other mesh keeps
			// width, height and length unchanged (0 on a new object). The length check guards
			// substring(0, 24), which needs at least 24 characters.
			if (name.compareTo("/Meshes/Other/missiongate.mbac") == 0) {
				width = 104.499695f * Track.mScale;
				height = 64.448875f * Track.mScale;
				length = 38.06907f * Track.mScale;
			} else if ((name.length() > 23)
					&& (name.substring(0, 24).compareTo("/Meshes/Other/gatenumber") == 0)) {
				width = 21.594769f * Track.mScale;
				height = 62.57959f * Track.mScale;
				length = 41.329025f * Track.mScale;
			}

		} else {
			System.out.println("There was an error in simple object.");
		}
	}

	public boolean isBillboard() {
		return this.billboard;
	}

	public boolean isModel() {
		return this.model;
	}

	public float getHeight() {
		return this.height;
	}

	public float getWidth() {
		return this.width;
	}

	public float getLength() {
		return this.length;
	}

	/**
	 * Square of half the width, e.g. width 4 gives 4.0, suitable for comparison with a squared
	 * distance.
	 */
	public float getCollisionQuaterDist() {
		return (this.width/2f)*(this.width/2f);
	}
	
	/**
	 * Square of a fifth of the width: width 10 gives 4.0.
	 */
	public float getTreeCollisionQuaterDist(){
		return (this.width/5f)*(this.width/5f);
	}

	/**
	 * Stores the size for billboards and meshes; for a plain quad it also rebuilds the corners
	 * from the raw values halved, without the *100 or Track.mScale of loadSprite: sX 40, sY 20
	 * gives ±20 by ±10.
	 */
	public void setSize(float sX, float sY) {
		this.width = sX;
		this.height = sY;
		if (!billboard && !model) {
			short[] v = new short[12];
			
			v[0] = (short) (-this.width);
			v[1] = (short) (-this.height);
			v[2] = 0;
			v[3] = (short) (this.width);
			v[4] = (short) (-this.height);
			v[5] = 0;
			v[6] = (short) (this.width);
			v[7] = (short) (this.height);
			v[8] = 0;
			v[9] = (short) (-this.width);
			v[10] = (short) (this.height);
			v[11] = 0;

			float s = 1f / 2f;
			
			for (int i = 0; i < 12; i++)
				mscVertices[i] = (int) (v[i] * s);
		}
	}

	/**
	 * A zero or negative factor on either axis leaves both sides unchanged; mscVertices are not
	 * rebuilt, so only the billboard size and collision values follow.
	 */
	public void reScale(float sX, float sY) {
		if ((sX > 0f) && (sY > 0f)) {
			this.width = this.width * sX;
			this.height = this.height * sY;
		}
	}

	/**
	 * update adds another height/2 to y, so the translation ends at h + height.
	 */
	public void setGroundLevel(float h) {
		this.vPosition.sety(this.height / 2f + h);
	}

	public void setPosition(Vector3D loc) {
		this.vPosition.set(loc);
	}

	/**
	 * Each rotation angle is the acos of the matching component of the normalized direction, in
	 * degrees: direction (1,0,0) gives rotation (0,90,90).
	 */
	public void setDirection(Vector3D dir) {
		if (!billboard) {
			this.vDirection.set(dir);
			this.vDirection.normalize();

			this.vRotation.setx((float) mMath
					.toDegrees(mMath.acos(this.vDirection.getx())));
			this.vRotation.sety((float) mMath
					.toDegrees(mMath.acos(this.vDirection.gety())));
			this.vRotation.setz((float) mMath
					.toDegrees(mMath.acos(this.vDirection.getz())));
		}
	}

	/**
	 * Inverse of setDirection: each direction component is the cosine of its angle, so rotation
	 * (0,90,90) gives direction (1,0,0) up to rounding.
	 */
	public void setRotation(Vector3D rot) {
		if (!billboard) {
			this.vRotation.set(rot);
			
			this.vDirection.setx((float) mMath
					.cos(mMath.toRadians(this.vRotation.getx())));
			this.vDirection.sety((float) mMath
					.cos(mMath.toRadians(this.vRotation.gety())));
			this.vDirection.setz((float) mMath
					.cos(mMath.toRadians(this.vRotation.getz())));

		}
	}

	public void setPlaneRotation(Vector3D rot) {
		if (!billboard) {
			this.vPlaneRotation.set(rot);
		}
	}

	/**
	 * Returns the field itself, so changes by the caller affect this object.
	 */
	public Vector3D getPlaneRotation() {
		return this.vPlaneRotation;
	}

	public Vector3D getPosition() {
		return new Vector3D(this.vPosition);
	}

	public Vector3D getDirection() {
		return new Vector3D(this.vDirection);
	}

	/**
	 * Rebuilt from identity on every call: translate to the position raised by half the height,
	 * then the plane rotations about X, Z and Y, then the object's own rotations about X, Y and Z;
	 * reordering them changes the result. Billboards get only the translation.
	 */
	public void update() {
		try {
			objectTrans.setIdentity();
			objectTrans
					.postTranslate(this.vPosition.getx(), this.vPosition.gety()
							+ this.height / 2f, this.vPosition.getz());
			if (!billboard) {
				objectTrans.postRotate(this.vPlaneRotation.getx(), 1.0f, 0.0f,
						0.0f);
				objectTrans.postRotate(this.vPlaneRotation.getz(), 0.0f, 0.0f,
						1.0f);
				objectTrans.postRotate(this.vPlaneRotation.gety(), 0.0f, 1.0f,
						0.0f);

				objectTrans.postRotate(this.vRotation.getx(), 1.0f, 0.0f, 0.0f);
				objectTrans.postRotate(this.vRotation.gety(), 0.0f, 1.0f, 0.0f);
				objectTrans.postRotate(this.vRotation.getz(), 0.0f, 0.0f, 1.0f);
			}

			if (!model) {
			}

		} catch (Exception e) {
			// Any failure while building the transform is reported with the object's state and the
			// previous transform steps are left as they were.
			System.out.println("All's hell broken loose!");
			System.out.println("The evil one: " + name);
			System.out.println("height: " + this.height);
			System.out.println("width: " + this.width);
			System.out.println("position: " + this.vPosition);
			System.out.println("plane: " + this.vPlaneRotation);
			System.out.println("rotation: " + this.vRotation);
			e.printStackTrace();
		}
	}

	public void render(Graphics3D g3d) {
		if (billboard) {
			// Frame width is widthInt / (animationFrame + 1): with widthInt 256 and animationFrame
			// 3, frames are 64 wide and animFrame 1 crops from cropXPos + 64.
			if ((animationFrame != 0) && !reverseAnim) { // billboard with animation
				objectSprite.setCrop(
						cropXPos
								+ (widthInt / (animationFrame + 1))
								* animFrame, cropYPos,
						(widthInt / (animationFrame + 1)), heightInt);
			} else if ((animationFrame != 0) && reverseAnim) { // reverse animation
				// Counts frames from the right: with the same numbers, animFrame 1 crops from
				// cropXPos + 256 - 128 = cropXPos + 128, and animFrame 0 is the rightmost frame.
				objectSprite.setCrop(
						cropXPos
								+ widthInt
								- ((widthInt / (animationFrame + 1))) * (animFrame + 1),
						cropYPos, (widthInt / (animationFrame + 1)), heightInt);
			} else { // billboard without animation
				objectSprite.setCrop(cropXPos, cropYPos, widthInt, heightInt);
			}
			// The int cast truncates, so a sprite with width below 1 gets size 0.
			objectSprite.setSize((int) (this.width), (int) (this.height));
			// Uses objectTrans as left by the last update() call; the object's transform is
			// multiplied after the camera transform into RaceManager.viewTransform.
			Kart.copyMatrix(this.objectTrans, this.trans);
			RaceManager.viewTransform.set(RaceManager.cameraTransform);
			RaceManager.viewTransform.mul(this.trans);

			objectSprite.render(g3d, RaceManager.layout, RaceManager.effect);
		} else {
			Kart.copyMatrix(this.objectTrans, this.trans);
			RaceManager.viewTransform.set(RaceManager.cameraTransform);
			RaceManager.viewTransform.mul(this.trans);
			
			if(isModel()){
				try{
					g3d.renderFigure(this.objectFigure, 0, 0, RaceManager.layout, RaceManager.effect);
				}catch(Exception e){
					System.out.println("error rendering simple object mesh");
				}
			}else{
				try{
					// one textured quad
					int command = 67121168;
					int[] normals = new int[0];
					int[] colors = new int[0];
					g3d.renderPrimitives(mTexture, 0, 0, RaceManager.layout, RaceManager.effect, command, 1, mscVertices, normals, mscCoordinates, colors);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Replaced with layout.getAffineTrans() at the start of each call of the second render.
	 */
	AffineTrans viewTransform = new AffineTrans();
	/**
	 * Shared by every instance; billboards switch transparency on, and it stays on for later quads
	 * and meshes drawn with this effect.
	 */
	public static Effect3D effect = new Effect3D();
	
	/**
	 * Same drawing as render(Graphics3D) but with the layout and camera supplied by the caller
	 * instead of RaceManager.
	 */
	public void render(Graphics3D g3d , FigureLayout layout, AffineTrans camTrans) {
		viewTransform = layout.getAffineTrans();
		
		if (billboard) {

			if ((animationFrame != 0) && !reverseAnim) { // billboard with animation
				objectSprite.setCrop(
						cropXPos
								+ (widthInt / (animationFrame + 1))
								* animFrame, cropYPos,
						(widthInt / (animationFrame + 1)), heightInt);
			} else if ((animationFrame != 0) && reverseAnim) { // reverse animation
				objectSprite.setCrop(
						cropXPos
								+ widthInt
								- ((widthInt / (animationFrame + 1))) * (animFrame + 1),
						cropYPos, (widthInt / (animationFrame + 1)), heightInt);
			} else { // billboard without animation
				objectSprite.setCrop(cropXPos, cropYPos, widthInt, heightInt);
			}
			objectSprite.setSize((int) (this.width), (int) (this.height));
			
			Kart.copyMatrix(this.objectTrans, this.trans);
			viewTransform.set(camTrans);
			viewTransform.mul(this.trans);
			effect.setTransparency(true);
			objectSprite.render(g3d, layout,effect);
		} 
		else 
		{
			Kart.copyMatrix(this.objectTrans, this.trans);
			viewTransform.set(camTrans);
			viewTransform.mul(this.trans);
			
			if(isModel()){
				try{
					g3d.renderFigure(this.objectFigure, 0, 0, layout, effect);
				}catch(Exception e){
					System.out.println("error rendering simple object mesh");
				}
			}else{
				try{
					// one textured quad
					int command = 67121168;
					int[] normals = new int[0];
					int[] colors = new int[0];
					g3d.renderPrimitives(mTexture, 0, 0, layout, effect, command, 1, mscVertices, normals, mscCoordinates, colors);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Empties every static cache, so the next billboard load builds new sprites; then blocks the
	 * calling thread for 250 ms and requests garbage collection, ignoring an interrupt.
	 */
	public static void clear() {
		vertices.removeAllElements();
		indices.removeAllElements();
		appearances.removeAllElements();
		sprites.removeAllElements();
		quadIndices.removeAllElements();
		billboardIndices.removeAllElements();

		try {
			Thread.sleep(250);
		} catch (Exception ex) {
		}
		System.gc();
	}
}
