import com.mascotcapsule.micro3d.v3.Graphics3D;

// The pickups on the track: item boxes, gum balls, dropped drillers and thrown katamaris.
public class TrackItem extends TrackObject {
	public int type;
	public boolean temporary;

	/**
	 * One update(1) is a 50 ms frame, so 80 frames are 4 s.
	 */
	private static final float WAKE_FRAMES = 80;		// a picked box or gum ball of the track is back after 4 s
	private static final float MISSILE_FRAMES = 80;	// a thrown katamari rolls for 4 s
	private static final float MISSILE_SPEED = 18;		// faster than any kart

	private SimpleObject object = new SimpleObject();
	private float frameCounter;	// sleeping time left, or the rolling time left of a katamari
	private float animCounter;
	private boolean done;
	private Track track;
	private int target;			// the main point a katamari rolls to

	public TrackItem(int type, Vector3D position, boolean temporary) {
		this.type = type;
		this.temporary = temporary;
		vPosition = new Vector3D(position);
		objectInfo = "item " + type;

		// the sheets are strips of square frames
		switch (type) {
		// animationFrame holds the last frame index: update shows animationFrame + 1 frames, here
		// 4.
		case Kart.ITEM_RANDOM:
			object.init(ResourceManager.ITEM, true, true);
			object.animationFrame = 3;
			object.setSize(40, 40);
			break;
		case Kart.ITEM_COLLECTIBLE:
			object.init(ResourceManager.GUM_BALL, true, true);
			object.animationFrame = 3;
			object.setSize(24, 24);
			break;
		case Kart.ITEM_TRAP:
			object.init(ResourceManager.DRILLER, true, true);
			object.animationFrame = 5;
			object.setSize(36, 36);
			break;
		default:
			object.init(ResourceManager.KATAMARI, true, true);
			object.animationFrame = 8;
			object.setSize(40, 40);
			break;
		}
		// The normal is ignored here, so null is enough.
		setGround(position.gety(), null);
	}

	// the katamari rolls ahead along the main road from that door
	public void setPath(Track track, int door) {
		this.track = track;
		// The item lies at the door's point, so it rolls towards the next one.
		target = door + 1;
		frameCounter = MISSILE_FRAMES;
	}

	public float getCollisionQuaterDist() {
		return object.getCollisionQuaterDist();
	}

	public void pick() {
		setSleep();
		// A temporary item never wakes again; isDone then reports it as finished.
		if (temporary) {
			done = true;
		} else {
			frameCounter = WAKE_FRAMES;
		}
	}

	public boolean isDone() {
		return done;
	}

	public void update(float frame) {
		if (sleeping) {
			frameCounter -= frame;
			// A temporary item stays asleep even when its counter runs out.
			if (frameCounter <= 0 && !temporary) {
				setAwake();
			}
			return;
		}
		animCounter += frame;
		// Each picture shows for 2 frames: animCounter 5.0 gives 5 / 2 = 2, and 2 % 4 = 2.
		object.animFrame = ((int) animCounter / 2) % (object.animationFrame + 1);

		// Only setPath sets track, so only a thrown katamari moves.
		if (track != null) {
			frameCounter -= frame;
			if (frameCounter <= 0) {
				done = true;
				setSleep();
			} else {
				roll(MISSILE_SPEED * frame);
			}
		}
	}

	// moves from point to point of the centre line; the track sets the height
	private void roll(float step) {
		// A step can pass several points. With a step of 18 and the next point 10 away, the item
		// lands on that point and goes 8 further towards the point after it.
		while (step > 0) {
			Vector3D p = track.getPoint(target, 0);
			float dx = p.getx() - vPosition.getx(), dz = p.getz() - vPosition.getz();
			float d = (float) Math.sqrt(dx * dx + dz * dz);
			// Here d > step > 0, so the division never divides by zero.
			if (d > step) {
				vPosition.setx(vPosition.getx() + dx * step / d);
				vPosition.setz(vPosition.getz() + dz * step / d);
				step = 0;
			} else {
				vPosition.setx(p.getx());
				vPosition.setz(p.getz());
				step -= d;
				target++;
			}
		}
	}

	public void render(Graphics3D g3d) {
		if (!sleeping) {
			object.render(g3d);
		}
	}

	public void setGround(float h, Vector3D planeNorm) {
		vPosition.sety(h);
		object.setPosition(vPosition);
		object.setGroundLevel(h - object.getHeight() / 2);	// standing on the ground
		object.update();
	}

	// billboards face the camera
	public void setTrackRotation(float rot) {
	}
}
