import com.mascotcapsule.micro3d.v3.Graphics3D;

// The kart physics: engine, brakes, steering, the handbrake drift, jumps and collisions.
// 1 frame = 50 ms, speeds in world units per frame, angles in degrees.
// Heading r faces (-sin r, 0, -cos r); a positive turn is to the left.
public class PhysicalEntity extends TrackObject {
	public int entityType;
	public boolean isPlayer;
	public boolean canMove = true;
	public int forwardBackward;
	// upward speed of a plain hop (units per frame: about 13 units high, 0.7 s in the air)
	public float jumpSpeed = 4f;
	public Vector3D vOldPosition = new Vector3D();
	public Vector3D vDirection = new Vector3D(0, 0, -1);
	public Vector3D actualSpeed = new Vector3D();

	// speed lost per frame rolling without the pedals
	private static final float ROLLING_FRICTION = 0.25f;
	// share of the collision velocity lost per frame
	private static final float COLLISION_DECAY = 0.2f;
	// the least push of a contact, so karts standing side by side come apart
	private static final float COLLISION_MIN = 1f;
	// a drift slides outwards at this share of the speed and turns the heading this much sharper
	private static final float DRIFT_SLIDE = 0.35f;
	private static final float DRIFT_TURN = 1.3f;
	// frames isHandbrakeReleased() stays true after a drift
	private static final float HANDBRAKE_RELEASED_FRAMES = 5;
	// degrees of the front wheels per unit of turn angle, as Kart draws them
	private static final float WHEEL_DEGREES = 12.5f;
	private static final Vector3D UP = new Vector3D(0, 1, 0);

	private static int entities = 0;
	private int index;

	private float mass, enginePull, brakeFactor, maxSpeed, currentMaxSpeed;
	private float turnAngle, turningSpeed, tireFriction;
	private float width, height, length;
	// wheelbase; Kart sets it from the wheel bones
	private float turnBase = 36f;
	private Vector3D[] boundingBox;

	// the controls, held until released; turning is 1 left, -1 right
	private boolean accelerating, braking;
	private int turning;

	private boolean handbrake, handbrakeEnded;
	private float handbrakeReleased;
	private boolean boosted, slowed;
	private boolean airborne;

	// signed speed along vDirection
	private float speed;
	private float engineAcceleration;
	private float rotation;
	private float turn;
	private float altitudeVelocity;
	private Vector3D driftVelocity = new Vector3D();
	private Vector3D collisionVelocity = new Vector3D();

	private float groundLevel;
	private Vector3D planeNormal = new Vector3D(0, 1, 0);
	private Vector3D planeRotation = new Vector3D();

	private float staticCollisionModifier = 1, variableCollisionModifier = 1;

	public PhysicalEntity() {
		// Numbers are counted from the last resetIndexes.
		index = entities++;
	}

	public static void resetIndexes() {
		entities = 0;
	}

	public void init(float mass, Vector3D position, Vector3D direction, float enginePull, float brakeFactor,
			float maxSpeed, float turnAngle, float turningSpeed, float tireFriction) {
		this.mass = mass;
		this.enginePull = enginePull;
		this.brakeFactor = brakeFactor;
		this.maxSpeed = maxSpeed;
		currentMaxSpeed = maxSpeed;
		this.turnAngle = turnAngle;
		this.turningSpeed = turningSpeed;
		this.tireFriction = tireFriction;

		// A copy, so the caller's vector is not shared.
		vPosition = new Vector3D(position);
		vOldPosition.set(position);
		groundLevel = position.gety();
		setDirection(direction);
	}

	public void setWidth(float w) {
		width = w;
	}

	public void setHeight(float h) {
		height = h;
	}

	public void setLength(float l) {
		length = l;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public float getLength() {
		return length;
	}

	public float getMass() {
		return mass;
	}

	public void setBoundingBox(Vector3D[] bb) {
		boundingBox = bb;
	}

	public void setTurnBase(float b) {
		turnBase = b;
	}

	public void acceleratePush() {
		accelerating = true;
	}

	public void accelerateRelease() {
		accelerating = false;
	}

	public void brakePush() {
		braking = true;
	}

	public void brakeRelease() {
		braking = false;
	}

	public void turnLeftPush() {
		turning = 1;
	}

	public void turnRightPush() {
		turning = -1;
	}

	public void turnRelease() {
		turning = 0;
	}

	public boolean isHandbrakeActive() {
		return handbrake;
	}

	public boolean isHandbrakeReleased() {
		return handbrakeReleased > 0;
	}

	public boolean isHandbrakeProperlyEnded() {
		return handbrakeEnded;
	}

	public boolean getIsJumpDrift() {
		return handbrake && airborne;
	}

	public void update(float frame) {
		if (sleeping) {
			return;
		}
		// stopKart(2) and the gate test in GameLogic use the position from before this move.
		vOldPosition.set(vPosition);
		float oldSpeed = speed;

		// true only in the frame in which a drift ends going forward.
		handbrakeEnded = false;
		if (handbrakeReleased > 0) {
			handbrakeReleased -= frame;
		}

		// braking and steering while running forward fast is the handbrake, held until the brake is released
		if (!handbrake && braking && turning != 0 && canMove && speed > currentMaxSpeed / 2) {
			handbrake = true;
		} else if (handbrake && (!braking || speed <= 0)) {
			endHandbrake(speed > 0);
		}

		// During a drift the brake does not slow the kart; the throttle or rolling branch applies
		// instead.
		if (canMove && braking && !handbrake) {
			// brake, and once stopped reverse at half the max speed
			if (speed > 0) {
				speed = Math.max(0, speed - brakeFactor * frame);
			} else {
				speed = approach(speed, -currentMaxSpeed / 2, enginePull / mass * frame);
			}
		} else if (canMove && (accelerating || boosted)) {
			if (boosted) {
				// A boost jumps straight to the max speed.
				speed = currentMaxSpeed;
			} else {
				speed = approach(speed, currentMaxSpeed, enginePull / mass * frame);
			}
		} else if (!airborne) {
			speed = approach(speed, 0, ROLLING_FRICTION * frame);
		}
		if (slowed && speed > currentMaxSpeed) {
			speed = currentMaxSpeed;
		}
		engineAcceleration = speed - oldSpeed;

		// the wheels follow the steering; the heading turns with the speed over the wheelbase
		// (by the size of the speed: steering left turns the nose left when reversing too, as Kart draws the wheels)
		turn = approach(turn, canMove ? turning * turnAngle : 0, turningSpeed * frame);
		// Turn 1 at speed 8 over one frame with base 36 gives 1 * 12.5 * 8 / 36, about 2.8
		// degrees.
		float yaw = turn * WHEEL_DEGREES * Math.abs(speed) * frame / turnBase;
		if (handbrake) {
			yaw *= DRIFT_TURN;
		}
		setRotation(rotation + yaw);

		// Clamped at 0, so a long frame cannot flip the drift: friction 0.3 over 4 frames gives 1
		// - 1.2, which becomes 0.
		driftVelocity.scalarMul(Math.max(0, 1 - tireFriction * frame));
		if (handbrake) {
			// the slide goes out of the turn: to the right of the heading when turning left
			Vector3D slide = Vector3D.crossProduct(vDirection, UP);
			// turn / turnAngle lies in -1..1, so the slide grows with the steering.
			slide.scalarMul(turn / turnAngle * speed * DRIFT_SLIDE * tireFriction * frame);
			driftVelocity.add(slide);
		}
		collisionVelocity.scalarMul(Math.max(0, 1 - COLLISION_DECAY * frame));

		if (airborne) {
			float g = Stats.GRAVITY_ACCELERATION;
			// Uses the mean of the start and end upward speed over the step, which is exact for
			// constant gravity.
			vPosition.sety(vPosition.gety() + (altitudeVelocity - g * frame / 2) * frame);
			altitudeVelocity -= g * frame;
		}
		// getVelocity has no height part, so only the step above changes the height.
		vPosition.add(Vector3D.scalarMul(frame, getVelocity()));

		setDirectionFlag();
		setPhysicalConstraints(frame);
	}

	// on the ground the entity stands on the ground level; landing gives back the controls
	public void setPhysicalConstraints(float frame) {
		// Lands only when falling and at or below the ground.
		if (airborne && vPosition.gety() <= groundLevel && altitudeVelocity <= 0) {
			airborne = false;
			canMove = true;
		}
		if (!airborne) {
			vPosition.sety(groundLevel);
			altitudeVelocity = 0;
		} else if (vPosition.gety() < groundLevel) {
			vPosition.sety(groundLevel);
		}
	}

	// Kart draws itself
	public void render(Graphics3D g3d) {
	}

	public void setGround(float h, Vector3D planeNorm) {
		groundLevel = h;
		planeNormal.set(planeNorm);
		planeRotation.setz(-(float) mMath.toDegrees(mMath.asin(planeNorm.getx())));
		planeRotation.setx((float) mMath.toDegrees(mMath.asin(planeNorm.getz())));
	}

	public void setTrackRotation(float rot) {
		planeRotation.sety(rot);
	}

	public Vector3D getPosition() {
		return new Vector3D(vPosition);
	}

	public Vector3D getDirection() {
		return new Vector3D(vDirection);
	}

	public void setPosition(Vector3D p) {
		vPosition.set(p);
	}

	public void setDirection(Vector3D d) {
		// Inverse of setRotation: (-1, 0, 0) gives atan2(1, 0), which is 90 degrees.
		setRotation((float) mMath.toDegrees(mMath.atan2(-d.getx(), -d.getz())));
	}

	public Vector3D getEntityRotation() {
		return new Vector3D(0, rotation, 0);
	}

	public Vector3D getEngineVelocity() {
		// Always along the heading, even when reversing.
		return Vector3D.scalarMul(Math.abs(speed), vDirection);
	}

	public int getForwardBackward() {
		return forwardBackward;
	}

	public Vector3D getDriftVelocity() {
		return new Vector3D(driftVelocity);
	}

	public Vector3D getAltitudeVelocity() {
		return new Vector3D(0, altitudeVelocity, 0);
	}

	// what moves the entity in the ground plane
	public Vector3D getVelocity() {
		Vector3D v = Vector3D.scalarMul(speed, vDirection);
		v.add(driftVelocity);
		v.add(collisionVelocity);
		v.sety(0);
		return v;
	}

	public float getEngineAcceleration() {
		return engineAcceleration;
	}

	public Vector3D getCollisionVelocity() {
		return new Vector3D(collisionVelocity);
	}

	public float getGroundLevel() {
		return groundLevel;
	}

	public Vector3D getMovementPlaneNormal() {
		return new Vector3D(planeNormal);
	}

	public Vector3D getMovementPlaneRotation() {
		return new Vector3D(planeRotation);
	}

	public float getNominalMaxSpeed() {
		return maxSpeed;
	}

	public float getCurrentMaxSpeed() {
		return currentMaxSpeed;
	}

	public void setCurrentMaxSpeed(float s) {
		currentMaxSpeed = s;
	}

	public Vector3D getCurrentTurnAngle() {
		return new Vector3D(0, turn, 0);
	}

	// height reached by a jump at upward speed v
	public float calculateMaxHeight(float v) {
		// The height where the upward speed reaches 0 under GRAVITY_ACCELERATION.
		return v * v / (2 * Stats.GRAVITY_ACCELERATION);
	}

	public void initiateJump(float v) {
		altitudeVelocity = v;
		airborne = true;
	}

	protected void initiateJump() {
		initiateJump(jumpSpeed);
	}

	// 0 stops the engine and the drift; 2 is a wall: back where it was before the last move, stopped
	public void stopKart(int how) {
		// Any other value only stops the engine and the drift.
		if (how == 2) {
			vPosition.set(vOldPosition);
			collisionVelocity.set(0, 0, 0);
		}
		speed = 0;
		driftVelocity.set(0, 0, 0);
		if (handbrake) {
			endHandbrake(false);
		}
		setDirectionFlag();
	}

	public void setBoosted(boolean b) {
		boosted = b;
	}

	public void setSlowed(boolean b) {
		slowed = b;
	}

	public void setStaticCollisionModifier(float f) {
		staticCollisionModifier = f;
	}

	public void setVariableCollisionModifier(float f) {
		variableCollisionModifier = f;
	}

	public float getCollisionModifier() {
		return staticCollisionModifier * variableCollisionModifier;
	}

	// dist points from this entity to the other one, v is the other's velocity.
	// The weaker side takes the larger share of the push; a mod of 0 loses clearly.
	public void triggerObjectCollision(Vector3D dist, Vector3D v, float opMass, float myPower, float opPower,
			float myMod, float opMod) {
		Vector3D away = new Vector3D(-dist.getx(), 0, -dist.getz());
		float d = away.length();
		away.normalize();

		// The 0.1 keeps the share defined when both sides have power 0; then each side takes 0.5.
		float me = myMod * myPower + 0.1f;
		float op = opMod * opPower + 0.1f;
		// Mod 0 against a power of 20 gives 20.1 / 20.2, so almost all of the push goes to this
		// side.
		float share = op / (me + op);

		// closing speed along the contact, then an elastic bounce weighed by the share
		Vector3D rel = Vector3D.sub(v, getVelocity());
		// Only closing speed counts; karts already moving apart get just COLLISION_MIN.
		float closing = Math.max(0, rel.getx() * away.getx() + rel.getz() * away.getz());
		// Closing 3, share 0.5 and equal masses give (3 + 1) * 2 * 0.5 * 2 * 0.5 = 4.
		float push = (closing + COLLISION_MIN) * 2 * share * 2 * opMass / (mass + opMass);
		collisionVelocity.add(Vector3D.scalarMul(push, away));

		// out of the overlap, taking the other as big as this one
		float overlap = (width + length) / 2 - d;
		if (overlap > 0) {
			vPosition.add(Vector3D.scalarMul(overlap * share, away));
		}
	}

	public void clearCollisions() {
		collisionVelocity.set(0, 0, 0);
	}

	private void endHandbrake(boolean forward) {
		handbrake = false;
		handbrakeEnded = forward;
		handbrakeReleased = HANDBRAKE_RELEASED_FRAMES;
	}

	private void setRotation(float r) {
		// Java % keeps the sign, so the heading stays in -360..360.
		rotation = r % 360;
		double a = mMath.toRadians(rotation);
		vDirection.set(-(float) mMath.sin(a), 0, -(float) mMath.cos(a));
	}

	private void setDirectionFlag() {
		forwardBackward = speed > 0 ? 1 : (speed < 0 ? -1 : 0);
	}

	/**
	 * Moves toward target by at most step and never goes past it.
	 */
	private static float approach(float value, float target, float step) {
		if (value < target) {
			return Math.min(target, value + step);
		}
		return Math.max(target, value - step);
	}
}
