/*
 * Builds GameLogic races directly in each game mode (0 race, 1 mission, 2 time trial, 3 Pac-Man,
 * as the assertions name them) and steps them with update(1). It checks the field, the countdown
 * and clock, laps and gates, opponent driving, items, pads and walls, and the HUD. race() resets
 * every static the game keeps between tests and puts the new game on a new GameFrame; start() runs
 * the countdown; hop() moves the player to a centre-line point instead of driving there. Objects
 * are put on the track with track.place and added to track.objects so the next update sees them.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// The race as the menu builds it, stepped frame by frame.
public class RaceTest {
	private GameLogic game;

	/**
	 * World 0, driver 1 and kart 0 for every mode; the loading stage, clock flag, kart indexes and
	 * gate list are static, so each race clears them.
	 */
	private GameLogic race(int mode) {
		GameLogic.gameMode = mode;
		GameLogic.gameWorld = 0;
		GameLogic.playerDriver = 1;
		GameLogic.playerKart = 0;
		Menu.loadingStage = 0;
		Menu.hsZero = false;
		Kart.resetIndexes();
		Gate.clearGates();
		game = new GameLogic();
		MainCanvas.m_GameFrame = new GameFrame(null);
		MainCanvas.m_GameFrame.currentGame = game;
		return game;
	}

	private void run(int frames) {
		for (int i = 0; i < frames; i++) {
			game.update(1);
		}
	}

	private void start() {
		// introFrame counts down to zero; the loop has no cap.
		while (game.introFrame > 0) {
			game.update(1);
		}
	}

	private void hop(int door) {
		// Offset 0 is the centre line at that door; stopKart(0) zeroes the speed so the kart stays
		// there, and one frame lets the race count the new door.
		game.player.setPosition(game.track.getPoint(door, 0));
		game.player.stopKart(0);
		run(1);
	}

	private static int driver(Kart k) {
		// The driver number is the last word of objectInfo: "Entity 1 with 3" gives 3.
		return Integer.parseInt(k.objectInfo.substring(k.objectInfo.lastIndexOf(' ') + 1));
	}

	private static boolean up(Kart k) {
		// In the air: still moving up, or more than 1 unit above the ground.
		return k.getAltitudeVelocity().gety() > 0 || k.getPosition().gety() > k.getGroundLevel() + 1;
	}

	private TrackItem lay(int type, Vector3D at) {
		// temporary is false, so a picked item sleeps for a while instead of being done.
		TrackItem t = new TrackItem(type, at, false);
		game.track.place(t);
		game.track.objects.addElement(t);
		return t;
	}

	private TrackHelper helper(int type, Vector3D at) {
		TrackHelper h = new TrackHelper();
		h.init(at, type, 0);
		game.track.place(h);
		game.track.objects.addElement(h);
		return h;
	}

	private TrackItem dropped(int type) {
		for (int i = 0; i < game.track.objects.size(); i++) {
			Object o = game.track.objects.elementAt(i);
			// The first temporary item of the type, the kind karts drop or throw, never one put
			// down by lay().
			if (o instanceof TrackItem && ((TrackItem) o).temporary && ((TrackItem) o).type == type) {
				return (TrackItem) o;
			}
		}
		return null;
	}

	private static float ahead(Kart k, Vector3D p) {
		Vector3D d = Vector3D.sub(p, k.getPosition());
		// Dot product with the heading in the ground plane: positive ahead, negative behind.
		return d.getx() * k.vDirection.getx() + d.getz() * k.vDirection.getz();
	}

	private void useItem(Kart k, int item, int uses) {
		// 31 frames let the roulette end; useItem is called uses times in one frame and one more
		// frame lets it act.
		k.setItem(item, 0);
		run(31);
		for (int i = 0; i < uses; i++) {
			k.useItem();
		}
		run(1);
	}

	@Test
	public void eachModeBuildsItsField() {
		race(0);
		assertEquals("a race has the player and 3 opponents", 4, game.karts.length);
		assertTrue("the player is the first kart", game.player == game.karts[0] && game.player.isPlayer);
		assertEquals("the player drives the chosen driver", 1, driver(game.player));
		for (int i = 1; i < 4; i++) {
			assertFalse("opponent " + i + " is not the player", game.karts[i].isPlayer);
			for (int j = 0; j < i; j++) {
				assertTrue("two karts with one driver", driver(game.karts[i]) != driver(game.karts[j]));
			}
		}

		race(2);
		assertEquals("a time trial is the player alone", 1, game.karts.length);

		race(1);
		int gates = 0;
		for (int i = 0; i < game.track.objects.size(); i++) {
			if (game.track.objects.elementAt(i) instanceof Gate) {
				gates++;
			}
		}
		assertEquals("a mission is the player alone", 1, game.karts.length);
		assertEquals("a mission has its 8 gates", 8, gates);
	}

	@Test
	public void pacManRacesTheFasterGhostsAndEatsThemWhenScared() {
		race(3);
		assertEquals("Pac-Man and the four ghosts", 5, game.karts.length);
		assertEquals("the player is Pac-Man", 0, driver(game.player));
		for (int i = 1; i < 5; i++) {
			// Ghosts are drivers 6 to 9 in kart order.
			assertEquals("ghost " + i, 5 + i, driver(game.karts[i]));
		}
		start();
		run(5);
		Kart p = game.player;
		for (int i = 1; i < 5; i++) {
			// Checked after 5 frames of racing, when the ghosts' top speed exceeds Pac-Man's.
			assertTrue("ghost " + i + " is faster than Pac-Man", game.karts[i].getCurrentMaxSpeed() > p.getCurrentMaxSpeed());
		}

		useItem(p, Kart.ITEM_FATALITY, 1);
		Kart g = game.karts[1];
		assertTrue("the power pill scares the ghosts", g.isScarred);
		// The ghost is put on Pac-Man's spot so they meet in the next frame.
		g.setPosition(p.getPosition());
		run(1);
		assertTrue("Pac-Man eats the scared ghost it meets", g.sleeping && g.eaten);
		// Pac-Man is moved 20 doors on so it does not meet the ghost again while it is away; 95
		// frames (4.75 s) are enough for it to return.
		p.setPosition(game.track.getPoint(p.getCurrentDoor() + 20, 0));
		run(95);
		assertFalse("the eaten ghost comes back", g.sleeping);
	}

	@Test
	public void countdownThenClockPositionsLapsAndResults() {
		race(0);
		game.update(1);
		assertFalse("no control during the countdown", game.isControllable());
		assertFalse("the clock waits for the countdown", Menu.hsZero);
		// A position above 2 is third or fourth on the grid.
		assertTrue("the grid shows the player in the back row", game.player.kartPosition > 2);
		long before = System.currentTimeMillis();
		start();
		assertTrue("the race is the player's after GO", game.isControllable());
		assertTrue("the clock starts at GO", Menu.hsZero && Menu.hsTime >= before);
		try {
			// 150 ms of wall time must show as at least 100 ms of race time, so raceTime follows
			// the wall clock.
			Thread.sleep(150);
		} catch (InterruptedException e) {
		}
		run(1);
		assertTrue("the race time runs", game.raceTime >= 100);
		assertTrue("the player starts at the back", game.player.kartPosition > 1);

		int n = game.track.numPoints;
		for (int lap = 2; lap <= 4; lap++) {
			// Half a lap, just before the line, then just past it is one forward crossing; laps
			// run from 1 to 4, and the crossing to 4 ends the three laps.
			hop(n / 2);
			hop(n - 3);
			hop(2);
			assertEquals("lap after crossing the line", lap, game.player.lap);
			assertEquals("a lap ahead leads the race", 1, game.player.kartPosition);
		}
		assertTrue("three laps end the race", game.finished);
		assertEquals("the results keep the position", 1, game.finalPos);
		assertFalse("the clock stops", Menu.hsZero);
		long time = game.raceTime;
		run(3);
		// After the finish, further frames leave the time as it was.
		assertEquals("the results keep the time", time, game.raceTime);
	}

	@Test
	public void opponentsDriveRoundTheRoad() {
		race(0);
		start();
		int n = game.track.numPoints;
		int[] from = new int[4];
		int[] onRoad = new int[4];
		for (int i = 1; i < 4; i++) {
			// In 300 frames (15 s) each opponent must pass more than a quarter of the points and
			// be inside the track in at least 240 frames, 80%.
			from[i] = game.karts[i].actPos;
		}
		for (int f = 0; f < 300; f++) {
			run(1);
			for (int i = 1; i < 4; i++) {
				if (game.karts[i].getTrackSection() == Kart.INSIDE_TRACK) {
					onRoad[i]++;
				}
			}
		}
		for (int i = 1; i < 4; i++) {
			assertTrue("opponent " + i + " drives on round the lap", game.karts[i].actPos - from[i] > n / 4);
			assertTrue("opponent " + i + " keeps to the road", onRoad[i] > 240);
		}
	}

	@Test
	public void itemBoxGivesARandomItemAfterTheRoulette() {
		race(0);
		start();
		Kart p = game.player;
		// The box lies under the player, so the next frame picks it up.
		TrackItem box = lay(Kart.ITEM_RANDOM, p.getPosition());
		run(1);
		assertEquals("the box starts the roulette", Kart.ITEM_RANDOM, p.getItem());
		assertTrue("the box is taken", box.sleeping);
		// After 31 frames the roulette has stopped on an item from ITEM_BOOST to ITEM_AUTOPILOT.
		run(31);
		assertTrue("the roulette stops on an item", p.getItem() >= Kart.ITEM_BOOST && p.getItem() <= Kart.ITEM_AUTOPILOT);
	}

	@Test
	public void droppedItemsLieOnTheTrackAndActOnWhoeverHitsThem() {
		race(0);
		start();
		Kart p = game.player;
		Kart o = game.karts[1];

		useItem(p, Kart.ITEM_TRAP, 2);
		TrackItem trap = dropped(Kart.ITEM_TRAP);
		assertNotNull("the dropped driller lies on the track", trap);
		assertTrue("behind the kart", ahead(p, trap.vPosition) < 0);
		// The opponent is put on the driller and stopped so its next frame hits it.
		o.setPosition(trap.vPosition);
		o.stopKart(0);
		run(1);
		assertTrue("the driller slows whoever hits it", o.isSlowed);

		useItem(p, Kart.ITEM_MISSILE, 2);
		TrackItem ball = dropped(Kart.ITEM_MISSILE);
		assertNotNull("the thrown katamari rolls on the track", ball);
		assertTrue("ahead of the kart", ahead(p, ball.vPosition) > 0);
		o.setPosition(ball.vPosition);
		o.stopKart(0);
		run(1);
		assertTrue("the katamari knocks whoever it hits up", up(o));
	}

	@Test
	public void gumBallsRaiseTheTopSpeedUpToTheMaximum() {
		race(2);
		start();
		Kart p = game.player;
		run(2);
		// The top speed after 2 frames is the plain value to compare with.
		float plain = p.getCurrentMaxSpeed();
		TrackItem ball = lay(Kart.ITEM_COLLECTIBLE, p.getPosition());
		run(1);
		assertEquals("a gum ball is gathered", 1, p.collectibleCounter);
		assertTrue("and taken off the road", ball.sleeping);
		// The laid ball gave 1, so MAX_COLLECTIBLES - 1 more reach the maximum.
		for (int i = 1; i < Kart.MAX_COLLECTIBLES; i++) {
			p.gatherCollectible();
		}
		run(1);
		assertTrue("gum balls raise the top speed", p.getCurrentMaxSpeed() > plain);
		ball = lay(Kart.ITEM_COLLECTIBLE, p.getPosition());
		run(1);
		assertEquals("no more than the maximum", Kart.MAX_COLLECTIBLES, p.collectibleCounter);
		// At the maximum the ball is not taken and stays awake on the road.
		assertFalse("the gum ball stays", ball.sleeping);
	}

	@Test
	public void aRammedKartIsKnockedUpAndDropsGumBalls() {
		race(0);
		start();
		run(60);
		Kart p = game.player;
		Kart o = game.karts[1];
		for (int i = 0; i < 5; i++) {
			p.gatherCollectible();
			o.gatherCollectible();
		}
		// 60 frames after GO the opponent drives; the standing player is put 25 units in front of
		// it, both holding 5 gum balls.
		Vector3D front = o.getDirection();
		front.scalarMul(25);
		front.add(o.getPosition());
		p.setPosition(front);
		p.stopKart(0);
		run(1);
		assertTrue("the rammed player is knocked up", up(p));
		assertFalse("the rammer drives on", up(o));
		assertTrue("the rammed player loses gum balls", p.collectibleCounter < 5);
		run(1);
		// One more frame passes before the lost gum balls lie on the track.
		assertNotNull("the lost gum balls lie on the track", dropped(Kart.ITEM_COLLECTIBLE));
	}

	@Test
	public void boostPadMudAndRamp() {
		race(2);
		start();
		Kart p = game.player;
		// Each pad lies under the player and is removed after its check, so the next pad acts
		// alone.
		TrackHelper h = helper(TrackHelper.TYPE_BOOST, p.getPosition());
		run(1);
		assertTrue("a boost pad boosts", p.isBoosted);
		game.track.objects.removeElement(h);

		h = helper(TrackHelper.TYPE_SLOW_DOWN, p.getPosition());
		run(1);
		assertTrue("mud slows", p.isSlowed && !p.isBoosted);
		game.track.objects.removeElement(h);

		// endSlowed lifts the mud's effect and 20 frames give speed before the ramp.
		p.endSlowed();
		p.acceleratePush();
		run(20);
		helper(TrackHelper.TYPE_JUMPER, p.getPosition());
		run(1);
		assertTrue("a ramp throws the kart up", up(p));
	}

	@Test
	public void propsAndWallsStopAndAStuckKartIsTeleportedBack() {
		race(2);
		start();
		Kart p = game.player;
		p.acceleratePush();
		run(30);
		// The first prop stands where the player is put after 30 frames of speed.
		SimpleObject prop = (SimpleObject) game.track.props.elementAt(0);
		p.setPosition(prop.getPosition());
		run(1);
		assertTrue("a tree stops the kart", p.getVelocity().length() < 0.5f);

		int d = (p.getCurrentDoor() + 10) % game.track.numPoints;
		// Offset from the centre line by the road width at that door plus the roadside width plus
		// 30, so past the road's edge.
		p.setPosition(game.track.getPoint(d, game.track.iPointsWidth[d] + game.track.roadSideWidth + 30));
		run(1);
		Vector3D at = p.getPosition();
		run(5);
		// Over 5 frames against the wall the kart moves less than 1 unit.
		assertTrue("the wall stops the kart", Vector3D.sub(at, p.getPosition()).length() < 1);
		// TELEPORT_FRAMES frames stuck at the wall bring the kart back inside the track.
		run((int) GameLogic.TELEPORT_FRAMES);
		assertEquals("a kart stuck at the wall is put back on the road", Kart.INSIDE_TRACK, game.track.getSection(p.getPosition()));
	}

	@Test
	public void hudDrawsOverTheRace() {
		Image screen = Phone.screen();
		race(0);
		int[] blank = new int[MainCanvas.WIDTH * MainCanvas.HEIGHT];
		int[] shown = new int[MainCanvas.WIDTH * MainCanvas.HEIGHT];
		// The screen is read before rendering, so any drawing by the countdown and HUD makes the
		// arrays differ.
		screen.getRGB(blank, 0, MainCanvas.WIDTH, 0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
		game.render(screen.getGraphics());
		screen.getRGB(shown, 0, MainCanvas.WIDTH, 0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
		assertFalse("the countdown and the HUD show", java.util.Arrays.equals(blank, shown));

		start();
		game.player.setItem(Kart.ITEM_BOOST, 0);
		run(1);
		game.finished = true;
		game.render(screen.getGraphics());
		int[] px = new int[1];
		// One pixel at (35, 105) must be the results panel's colour; the mask drops the alpha
		// byte.
		screen.getRGB(px, 0, 1, 35, 105, 1, 1);
		assertEquals("the results panel shows", 0x000040, px[0] & 0xFFFFFF);
	}

	// rules

	@Test
	public void lapsCountForwardOverTheLineOnce() {
		race(2);
		start();
		int n = game.track.numPoints;
		Kart p = game.player;
		hop(n / 2);
		hop(n - 3);
		hop(2);
		// Laps start at 1, so the first forward crossing makes 2.
		assertEquals("crossing the line forward adds a lap", 2, p.lap);
		hop(5);
		assertEquals("driving on past the line adds nothing", 2, p.lap);
		hop(n - 3);
		// Crossing back over the line takes the lap away again.
		assertEquals("crossing back takes the lap away", 1, p.lap);
		hop(2);
		assertEquals("crossing again gives it back, no lap more", 2, p.lap);
		hop(n / 2);
		hop(2);
		// A jump from mid-lap to just past the line skips the end of the lap, so no lap is
		// counted.
		assertEquals("a jump from mid-lap is not a lap", 2, p.lap);
	}

	@Test
	public void gatesCountOnlyInOrder() {
		race(1);
		start();
		Gate[] gates = new Gate[8];
		for (int i = 0; i < game.track.objects.size(); i++) {
			Object o = game.track.objects.elementAt(i);
			if (o instanceof Gate) {
				gates[((Gate) o).getGateId()] = (Gate) o;
			}
		}
		// gates is indexed by gate id; touching gate index 1 first leaves nextGate at 0.
		game.player.setPosition(gates[1].vPosition);
		run(1);
		assertEquals("gate 2 before gate 1 does not count", 0, game.nextGate);
		for (int i = 0; i < 8; i++) {
			assertFalse("the mission goes on", game.finished);
			game.player.setPosition(gates[i].vPosition);
			game.player.stopKart(0);
			run(1);
			assertEquals("gate " + (i + 1) + " passed", i + 1, game.nextGate);
		}
		assertTrue("the 8th gate ends the mission", game.finished);
	}

	@Test
	public void fatalityScaresAllTheOthersButItsUser() {
		race(0);
		start();
		Kart p = game.player;
		useItem(p, Kart.ITEM_FATALITY, 1);
		run(1);
		for (int i = 1; i < 4; i++) {
			assertTrue("opponent " + i + " is scared", game.karts[i].isScarred);
		}
		assertFalse("the scared ones do not scare the user back", p.isScarred);
		// activateFatality is cleared once the scare has been handed out.
		assertFalse("the fatality is handed out once", p.activateFatality);
	}

	@Test
	public void onlyTheClearlyWeakerKartIsKnockedUp() {
		race(0);
		Kart p = game.player;
		Kart o = game.karts[1];
		// During the countdown the opponent is put 5 units to the side; equal karts knock nobody
		// up but are pushed apart.
		Vector3D side = p.getPosition();
		side.setx(side.getx() + 5);
		o.setPosition(side);
		run(1);
		assertFalse("karts of equal power knock nobody up", up(p) || up(o));
		assertTrue("but they come apart", Vector3D.sub(p.getPosition(), o.getPosition()).length() > 5);

		start();
		// 5 gum balls and 20 frames of speed make the player clearly stronger than the standing
		// opponent.
		for (int i = 0; i < 5; i++) {
			p.gatherCollectible();
		}
		p.acceleratePush();
		run(20);
		Vector3D front = p.getDirection();
		front.scalarMul(25);
		front.add(p.getPosition());
		o.setPosition(front);
		o.stopKart(0);
		run(1);
		assertTrue("the standing opponent the player rams is knocked up", up(o));
		assertFalse("the rammer drives on", up(p));
	}
}
