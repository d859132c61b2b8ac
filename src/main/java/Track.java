import com.mascotcapsule.micro3d.v3.Graphics3D;

import java.util.Vector;

// SKELETON - to be filled: one closed road per world, its shortcuts and the objects on it.
public class Track {
	public static final float mScale = 1.0f;
	public static final int[][] TXT_TILES_COORDINATES = new int[8][8];

	public short[] leftWallVertices, rightWallVertices, leftSideVertices, rightSideVertices;
	public Vector3D[] iPoints;
	public float[] iPointsWidth;
	public float roadSideWidth;
	public int numPoints;
	public TrackShortcut road;
	public TrackShortcut[] shortcuts = new TrackShortcut[0];
	public Vector objects = new Vector();
	public Vector props = new Vector();

	public Track(int world) {}

	public void place(TrackObject o) {}
	public int getSection(Vector3D pos) { return Kart.INSIDE_TRACK; }
	public Vector3D getPoint(int i, float side) { return new Vector3D(); }
	public Vector3D getDirection(int i) { return new Vector3D(0, 0, -1); }
	public void update(float frame) {}
	public void render(Graphics3D g3d, Vector3D camera) {}
}
