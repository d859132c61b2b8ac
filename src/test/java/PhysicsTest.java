/*
 * Drives one Kart alone on flat ground at height 50 through its control calls and checks the
 * motion that follows: reaching top speed, coasting, braking into reverse, steering, drifting with
 * its boost, a jump, stops, collision pushes and sleep. kart() resets the static game state for
 * every kart, so the tests do not depend on their order. speed() is signed, so reversing reads
 * negative.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The kart physics, through Kart as the race drives it: kart.update(1) is one 50 ms frame.
public class PhysicsTest {
	static final float GROUND = 50;

	/**
	 * Resets the static settings a test could have changed and ends the intro, so a new kart
	 * answers the controls from its first frame.
	 */
	static Kart kart(int driver) {
		GameLogic.gameMode = 0;
		GameLogic.gameWorld = 0;
		Menu.loadingStage = 0;
		Kart.BEGIN_COLLECTIBLES = 0;
		Kart.endIntro();
		Kart k = new Kart();
		// The kart stands at ground height facing -z with zero velocity, with the chosen driver's
		// handling, acceleration, weight and roll from Stats.
		k.init(new Vector3D(0, GROUND, 0), new Vector3D(0, 0, -1), new Vector3D(), 0, driver, Stats.handling[driver],
				Stats.acceleration[driver], Stats.weight[driver], 1, false, Stats.roll[driver], Stats.driftRoll[driver]);
		// A level ground plane with an upward normal, and the kart inside the track from the
		// start.
		k.setGround(GROUND, new Vector3D(0, 1, 0));
		k.setTrackSection(Kart.INSIDE_TRACK);
		return k;
	}

	static void run(Kart k, int frames) {
		for (int i = 0; i < frames; i++)
			k.update(1);
	}

	static float speed(Kart k) {
		// Length times the direction sign: 10 units forward reads 10, 10 units in reverse reads
		// -10.
		return k.getEngineVelocity().length() * k.getForwardBackward();
	}

	/**
	 * 80 frames (4 s) of accelerate; pedals shows 70 frames already reach the max, so this kart
	 * starts at top speed.
	 */
	static Kart atSpeed() {
		Kart k = kart(0);
		k.acceleratePush();
		run(k, 80);
		return k;
	}

	@Test
	public void pedals() {
		Kart k = kart(0);
		k.acceleratePush();
		run(k, 30);
		// 30 frames are 1.5 s.
		assertTrue("the kart should still be gaining speed after 1.5 s", speed(k) < k.getCurrentMaxSpeed());
		run(k, 40);
		assertEquals("holding accelerate should reach the max speed", k.getCurrentMaxSpeed(), speed(k), 1e-4);
		// The heading is -z, so forward motion makes z negative; 70 frames of speeding up cover
		// more than 200 units.
		assertTrue("the kart should move along its heading", k.getPosition().getz() < -200);

		k.accelerateRelease();
		run(k, 5);
		assertTrue("released, the kart should roll on slowing down", speed(k) > 0 && speed(k) < k.getCurrentMaxSpeed());
		run(k, 100);
		// 0 means standing still, neither forward nor reverse.
		assertEquals("released, the kart should roll to a stop", 0, k.getForwardBackward());

		k = atSpeed();
		k.brakePush();
		run(k, 15);
		// 15 frames (0.75 s) of braking take the speed below half the max without stopping.
		assertTrue("braking should slow down", speed(k) > 0 && speed(k) < k.getCurrentMaxSpeed() / 2);
		run(k, 12);
		// After 27 frames in all the brake has stopped the kart and turned its direction sign to
		// -1.
		assertEquals("held, the brake should stop and then reverse", -1, k.getForwardBackward());
		run(k, 60);
		assertEquals("reversing should run at half the max speed", -k.getCurrentMaxSpeed() / 2, speed(k), 1e-4);
	}

	@Test
	public void steering() {
		Kart k = kart(0);
		k.turnLeftPush();
		run(k, 10);
		// The wheels turn at standstill but the heading stays, so turning needs speed.
		assertEquals("a standing kart should not turn", 0, k.getEntityRotation().gety(), 1e-4);
		float full = k.getCurrentTurnAngle().gety();
		assertEquals("the wheels should turn fully left", Stats.calculateTurnAngle(Stats.handling[0], 1), full, 1e-4);
		k.turnRightPush();
		k.update(1);
		// One frame after switching, the wheels are still left of full right.
		assertTrue("the wheels should swing right gradually", k.getCurrentTurnAngle().gety() > -full);
		run(k, 10);
		assertEquals("the wheels should stop at the turn angle", -full, k.getCurrentTurnAngle().gety(), 1e-4);

		Kart longBase = atSpeed(), shortBase = atSpeed();
		// The same two karts at top speed differ only in wheelbase, 40 against 20.
		longBase.setTurnBase(40);
		shortBase.setTurnBase(20);
		longBase.turnLeftPush();
		shortBase.turnLeftPush();
		run(longBase, 10);
		run(shortBase, 10);
		float turned = longBase.getEntityRotation().gety();
		assertTrue("steering left at speed should turn the heading left", turned > 10);
		assertTrue("a shorter wheelbase should turn faster", shortBase.getEntityRotation().gety() > turned * 1.5f);
		Vector3D d = longBase.getDirection();
		// A left turn from -z swings the heading toward -x, so both components end negative.
		assertTrue("the heading should face its rotation", d.getx() < 0 && d.getz() < 0);
	}

	@Test
	public void driftBoost() {
		Kart k = atSpeed();
		k.brakePush();
		k.turnLeftPush();
		k.update(1);
		// One frame of brake plus steering at top speed is enough to start the drift.
		assertTrue("braking while steering at speed should drift", k.isHandbrakeActive());
		run(k, 24);
		assertTrue("the drift should keep its speed", speed(k) > k.getCurrentMaxSpeed() / 2);
		assertTrue("the drift should slide out of the turn", k.getDriftVelocity().length() > 1);
		k.brakeRelease();
		k.update(1);
		assertTrue("releasing the brake while running should end the drift properly", k.isHandbrakeProperlyEnded());
		// 26 frames of drift earned exactly one boost level.
		assertTrue("a long drift should give the boost", k.isBoosted && k.getDrfitBoostCounter() == 1);
		k.update(1);
		assertFalse("the proper end should last one frame", k.isHandbrakeProperlyEnded());

		k = kart(0);
		k.brakePush();
		k.turnLeftPush();
		run(k, 5);
		// From standstill the same keys only brake and steer.
		assertFalse("braking from standstill should not drift", k.isHandbrakeActive());
	}

	@Test
	public void jump() {
		Kart k = kart(0);
		// canMove is cleared first so the last check shows that landing sets it again.
		float v = 6;
		k.canMove = false;
		k.initiateJump(v);
		float top = 0;
		int frames = 0;
		do {
			k.update(1);
			top = Math.max(top, k.getPosition().gety() - GROUND);
			frames++;
		} while (k.getAltitudeVelocity().length() != 0 && frames < 100);
		assertEquals("the apex should be v*v/2g", k.calculateMaxHeight(v), top, 0.3f);
		// Time up plus time down is 2v/g frames; the delta of 1 allows for the frame in which
		// landing falls.
		assertEquals("the kart should land after 2v/g", 2 * v / Stats.GRAVITY_ACCELERATION, frames, 1);
		assertEquals("the kart should come back to the ground level", GROUND, k.getPosition().gety(), 1e-4);
		assertTrue("landing should give back the controls", k.canMove);
	}

	@Test
	public void stops() {
		Kart k = atSpeed();
		k.stopKart(0);
		assertEquals("stopKart(0) should stop the kart", 0, k.getEngineVelocity().length(), 1e-4);

		k = atSpeed();
		Vector3D before = k.getPosition();
		k.update(1);
		k.stopKart(2);
		// stopKart(2) sets the kart back to where it stood before the last update and stops it.
		assertEquals("a wall should put the kart back where it was", before.getz(), k.getPosition().getz(), 1e-4);
		assertEquals("a wall should stop the kart", 0, k.getForwardBackward());
	}

	@Test
	public void collisions() {
		Kart k = kart(0);
		Vector3D dist = new Vector3D(10, 0, 0);
		// The other body lies 10 units to the right (dist) and moves at (-5, 0, 0); the push and
		// the overlap correction both go toward -x.
		k.triggerObjectCollision(dist, new Vector3D(-5, 0, 0), 1, 1, 1, 1, 1, false, false, false, false, false);
		assertTrue("a hit from the right should push to the left", k.getCollisionVelocity().getx() < -1);
		assertTrue("the kart should be moved out of the overlap", k.getPosition().getx() < -5);
		k.update(1);
		assertTrue("the push should move the kart", k.getPosition().getx() < -6);
		k.clearCollisions();
		assertEquals("clearCollisions should stop the push", 0, k.getCollisionVelocity().length(), 1e-4);

		Kart weak = kart(0), strong = kart(0);
		// weak and strong get the third and fourth arguments swapped, (2, 10) against (10, 2); the
		// one with 2 first is pushed more than twice as hard and gives way more.
		weak.triggerObjectCollision(dist, new Vector3D(), 2, 10, 1, 1, 1, false, false, false, false, false);
		strong.triggerObjectCollision(dist, new Vector3D(), 10, 2, 1, 1, 1, false, false, false, false, false);
		float w = weak.getCollisionVelocity().length();
		assertTrue("the weaker kart should be pushed harder", w > 2 * strong.getCollisionVelocity().length());
		assertTrue("the weaker kart should give way in the overlap", weak.getPosition().getx() < strong.getPosition().getx());
		strong = kart(0);
		// With the fifth argument 0 instead of 1, even the (10, 2) kart is pushed harder than the
		// weak one was.
		strong.triggerObjectCollision(dist, new Vector3D(), 10, 2, 0, 1, 1, false, false, false, false, false);
		assertTrue("mod 0 should lose clearly", strong.getCollisionVelocity().length() > w);
	}

	@Test
	public void sleep() {
		Kart k = kart(0);
		k.acceleratePush();
		// accelerate stays held while sleeping, so the drive after setAwake needs no new press.
		k.setSleep();
		run(k, 10);
		assertEquals("a sleeping kart should not move", 0, k.getPosition().getz(), 1e-4);
		k.setAwake();
		run(k, 10);
		assertTrue("an awake kart should drive", k.getPosition().getz() < 0);
	}
}
