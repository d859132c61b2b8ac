import com.mascotcapsule.micro3d.v3.Graphics3D;

// SKELETON - to be filled: the kart physics.
public class PhysicalEntity extends TrackObject {
	public int entityType;
	public boolean isPlayer;
	public boolean canMove = true;
	public int isDirection;
	public float jumpSpeed;
	public Vector3D vOldPosition = new Vector3D();
	public Vector3D vDirection = new Vector3D(0, 0, -1);
	public Vector3D actualSpeed = new Vector3D();

	public static void resetIndexes() {}

	public void init(float mass, Vector3D position, Vector3D direction, float enginePull, float brakeFactor,
			float maxSpeed, float turnAngle, float turningSpeed, float tireFriction) { vPosition = new Vector3D(position); }

	public void setWidth(float w) {}
	public void setHeight(float h) {}
	public void setLength(float l) {}
	public float getWidth() { return 0; }
	public float getHeight() { return 0; }
	public float getLength() { return 0; }
	public float getMass() { return 0; }
	public void setBoundingBox(Vector3D[] bb) {}
	public void setTurnBase(float b) {}

	public void acceleratePush() {}
	public void accelerateRelease() {}
	public void brakePush() {}
	public void brakeRelease() {}
	public void turnLeftPush() {}
	public void turnRightPush() {}
	public void turnRelease() {}

	public boolean isHandbrakeActive() { return false; }
	public boolean isHandbrakeReleased() { return false; }
	public boolean isHandbrakeProperlyEnded() { return false; }
	public boolean getIsJumpDrift() { return false; }

	public void update(float frame) {}
	public void setPhysicalConstraints(float frame) {}
	public void render(Graphics3D g3d) {}
	public void setGround(float h, Vector3D planeNorm) {}
	public void setTrackRotation(float rot) {}

	public Vector3D getPosition() { return new Vector3D(vPosition); }
	public Vector3D getDirection() { return new Vector3D(vDirection); }
	public void setPosition(Vector3D p) {}
	public void setDirection(Vector3D d) {}
	public Vector3D getEntityRotation() { return new Vector3D(); }
	public Vector3D getEngineVelocity() { return new Vector3D(); }
	public int getForwardBackward() { return 0; }
	public Vector3D getDriftVelocity() { return new Vector3D(); }
	public Vector3D getAltitudeVelocity() { return new Vector3D(); }
	public Vector3D getVelocity() { return new Vector3D(); }
	public float getEngineAcceleration() { return 0; }
	public Vector3D getCollisionVelocity() { return new Vector3D(); }
	public float getGroundLevel() { return 0; }
	public Vector3D getMovementPlaneNormal() { return new Vector3D(0, 1, 0); }
	public Vector3D getMovementPlaneRotation() { return new Vector3D(); }
	public float getNominalMaxSpeed() { return 0; }
	public float getCurrentMaxSpeed() { return 0; }
	public void setCurrentMaxSpeed(float s) {}
	public Vector3D getCurrentTurnAngle() { return new Vector3D(); }
	public float calculateMaxHeight(float v) { return 0; }

	public void initiateJump(float v) {}
	protected void initiateJump() { initiateJump(jumpSpeed); }
	public void stopKart(int how) {}
	public void setBoosted(boolean b) {}
	public void setSlowed(boolean b) {}

	public void setStaticCollisionModifier(float f) {}
	public void setVariableCollisionModifier(float f) {}
	public float getCollisionModifier() { return 1; }
	public void triggerObjectCollision(Vector3D dist, Vector3D v, float opMass, float myPower, float opPower,
			float myMod, float opMod) {}
	public void clearCollisions() {}
}
