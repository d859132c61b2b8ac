import com.mascotcapsule.micro3d.v3.Graphics3D;

// Everything that stands on the track: the track and the race treat these alike.
public abstract class TrackObject {
	public Vector3D vPosition;
	public String objectInfo;
	/**
	 * Subclasses decide what sleeping means; TrackItem neither counts down its roll nor draws
	 * while asleep.
	 */
	public boolean sleeping = false;

	public void setSleep() {
		sleeping = true;
	}

	public void setAwake() {
		sleeping = false;
	}

	/**
	 * frame is the number of 50 ms frames that have passed; the tests pass 1 for each frame.
	 */
	public abstract void update(float frame);

	public abstract void render(Graphics3D g3d);

	// the ground level and the normal of the ground plane under the object
	public abstract void setGround(float h, Vector3D planeNorm);

	// the heading of the track at the object, in degrees
	public abstract void setTrackRotation(float rot);
}
