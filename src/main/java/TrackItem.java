import com.mascotcapsule.micro3d.v3.Graphics3D;

// SKELETON - to be filled: the pickups on the track.
public class TrackItem extends TrackObject {
	public int type;
	public boolean temporary;

	public TrackItem(int type, Vector3D position, boolean temporary) { this.type = type; vPosition = new Vector3D(position); this.temporary = temporary; }

	public void setPath(Track track, int door) {}
	public float getCollisionQuaterDist() { return 0; }
	public void pick() {}
	public boolean isDone() { return false; }

	public void update(float frame) {}
	public void render(Graphics3D g3d) {}
	public void setGround(float h, Vector3D planeNorm) {}
	public void setTrackRotation(float rot) {}
}
