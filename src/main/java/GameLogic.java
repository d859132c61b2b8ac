/*
 * Builds a race from the static choices of mode, world, driver and kart, then runs it one update
 * at a time. Each update steps the countdown, drives every kart, places it on the track and moves
 * it. It then settles contacts between karts and with track objects, counts laps and gates, ranks
 * the karts and moves the camera. render draws the world through RaceManager and then the HUD. The
 * race clock is Menu.hsTime, set when the countdown ends, and GameFrame shifts it across pauses.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The race: the karts on the grid, the countdown, the drivers of the other karts,
// the contacts between the karts and the track objects, laps, positions and the HUD.
public class GameLogic {
	public static int gameMode;
	public static int gameWorld;
	public static int playerDriver;
	public static int playerKart;

	public boolean blink;
	public Track track;
	public Kart[] karts;
	public Kart player;
	public float introFrame;
	public boolean finished;

	private static final int LAPS = 3;
	private static final int GATES = 8;

	private static final float INTRO_FRAMES = 60; // 3, 2, 1: a second each
	private static final float GO_FRAMES = 20;
	static final float TELEPORT_FRAMES = 40; // stuck off the road this long
	private static final float ITEM_HOLD_FRAMES = 40; // the drivers use an item after 2 s
	private static final float BOOST_FRAMES = 30;
	private static final float MUD_FRAMES = 20;
	private static final float TRAP_FRAMES = 40;
	private static final float GRID_GAP = 45 * Track.mScale;
	private static final float GRID_SIDE = 20 * Track.mScale;
	private static final float AIM_DISTANCE = 90 * Track.mScale;
	private static final float DROP_GAP = 40 * Track.mScale;

	private static final String[] ITEM_NAMES = { "", "Boost", "Katamari", "Driller", "Power Pill", "Star", "Autopilot" };

	private Random rand = new Random();
	private int ahead; // interpolated points the drivers aim ahead
	/**
	 * The door each kart had at the last countLaps, kept so that a wrap of the loop can be
	 * spotted.
	 */
	private int[] lastDoor;
	private float[] itemHold;
	private float frames;
	private float goFrame;

	// race clock (ms), next mission gate, and the results
	long raceTime;
	int nextGate;
	int finalPos;
	int finalDrifts;

	public GameLogic() {
		Kart.BEGIN_COLLECTIBLES = 0;
		Kart.MAX_COLLECTIBLES = 10;
		Kart.sun = new Vector3D(10 * Track.mScale, 0, 10 * Track.mScale);

		track = new Track(gameWorld);

		int[] drivers;
		if (gameMode == 0) {
			// Mode 0 races the player against the next three drivers, counting on modulo 6, so
			// driver 4 meets 5, 0 and 1; mode 3 uses a fixed field of five, and every other mode
			// has the player alone.
			drivers = new int[] { playerDriver, (playerDriver + 1) % 6, (playerDriver + 2) % 6, (playerDriver + 3) % 6 };
		} else if (gameMode == 3) {
			drivers = new int[] { 0, 6, 7, 8, 9 };
		} else {
			drivers = new int[] { playerDriver };
		}

		// The track spacing turns distances into point counts: with points 15*mScale apart, the
		// grid step is 3 points and the drivers aim 6 points ahead.
		float spacing = Vector3D.sub(track.getPoint(1, 0), track.getPoint(0, 0)).length();
		int step = Math.max(1, (int) (GRID_GAP / spacing));
		ahead = Math.max(2, (int) (AIM_DISTANCE / spacing));

		int n = drivers.length;
		int rows = (n + 1) / 2;
		karts = new Kart[n];
		lastDoor = new int[n];
		itemHold = new float[n];

		// two karts a row just past the start line, the player at the back
		for (int i = 0; i < n; i++) {
			// Kart 0, the player, takes the highest slot, which is the rearmost. With four karts
			// and two rows, slots 3 and 2 sit one step past the start and slots 1 and 0 sit two
			// steps past it; even slots go left and odd slots go right.
			int slot = n - 1 - i;
			float side = n == 1 ? 0 : (slot % 2 == 0 ? -GRID_SIDE : GRID_SIDE);
			int door = step * (rows - slot / 2);
			int d = drivers[i];

			Kart k = new Kart();
			k.init(track.getPoint(door, side), track.getDirection(door), new Vector3D(side, 0, 0),
					i == 0 ? playerKart : i % 2, d, Stats.handling[d], Stats.acceleration[d], Stats.weight[d],
					i == 0 ? 1 : 0, i == 0, Stats.roll[d], Stats.driftRoll[d]);
			track.place(k);
			k.setTransformations();
			// The start door is recorded so that the first countLaps compares against it and does
			// not see a wrap.
			lastDoor[i] = k.getCurrentDoor();
			karts[i] = k;
		}
		player = karts[0];

		introFrame = INTRO_FRAMES;
		Kart.beginIntro();
		RaceManager.updateCamera(player, 0);
	}

	public boolean isControllable() {
		return !finished && introFrame <= 0 && !player.isAutopilot;
	}

	public void update(float frame) {
		frames += frame;
		blink = ((int) (frames / 3)) % 2 == 0;

		if (introFrame > 0) {
			// The digit shown before this frame: introFrame 60 shows 3, and once it drops to 39 it
			// shows 2, which sounds a beep for each new digit.
			int shown = (int) Math.ceil(introFrame / 20);
			introFrame -= frame;

			if (introFrame <= 0) {
				Kart.endIntro();
				Menu.hsZero = true;
				// The race clock starts here, at GO.
				Menu.hsTime = System.currentTimeMillis();
				goFrame = GO_FRAMES;
				SoundManager.playSfx(12);

			} else if ((int) Math.ceil(introFrame / 20) != shown) {
				SoundManager.playSfx(7);
			}

		} else {
			goFrame -= frame;
			if (!finished) {
				// raceTime stops moving once finished is set, which keeps the result on screen.
				raceTime = System.currentTimeMillis() - Menu.hsTime;
			}
		}

		// Scares are handed out before any kart moves, so every kart reacts in the same frame.
		scare();

		for (int i = 0; i < karts.length; i++) {
			Kart k = karts[i];

			if (introFrame > 0) {
				k.manageIntro(frame);
			} else if (k != player || k.isAutopilot || finished) {
				drive(k, i, frame);
			}

			track.place(k);
			k.update(frame);
			k.setTransformations();

			// A kart stuck off the road for more than TELEPORT_FRAMES is put back on the centre
			// line of its current door, facing along the track.
			if (k.getTeleportCounter() > TELEPORT_FRAMES) {
				int d = k.getCurrentDoor();
				k.teleport(track.getPoint(d, 0), track.getDirection(d));
				if (k == player) {
					SoundManager.playSfx(15);
				}
			}

			dropItems(k);
		}

		// Contacts run after every kart has moved, so each pair is tested at its final positions
		// for the frame.
		contacts();
		track.update(frame);

		countLaps();

		RaceManager.updateCamera(player, frame);
	}

	// The steering rule of every kart the player does not drive: aim a few points ahead on
	// the kart's own line, full throttle, and use an item after holding it a while.
	private void drive(Kart k, int i, float frame) {
		Vector3D to = Vector3D.sub(track.getPoint(k.getCurrentDoor() + ahead, k.posOffset.getx()), k.getPosition());
		Vector3D dir = k.getDirection();
		// A cross product gives the sign of the side the target lies on, and positive means left,
		// matching the heading rules. Facing (0,0,-1) with the target at (-5,0,-20), the result is
		// 5/(20.6+1) ≈ 0.23, so the kart turns left.
		float side = (dir.getz() * to.getx() - dir.getx() * to.getz()) / (to.length() + 1);

		if (dir.getx() * to.getx() + dir.getz() * to.getz() < 0) {
			// When the target is behind, the kart turns fully toward its side.
			side = side < 0 ? -1 : 1; // the target is behind
		}

		k.acceleratePush();
		// Within ±0.05 the kart holds straight, which keeps it from weaving.
		if (side > 0.05f) {
			k.turnLeftPush();
		} else if (side < -0.05f) {
			k.turnRightPush();
		} else {
			k.turnRelease();
		}

		// The hold timer resets whenever the kart is empty-handed, so every new item waits its own
		// 40 frames.
		if (k.getItem() > 0) {
			itemHold[i] += frame;
			if (itemHold[i] > ITEM_HOLD_FRAMES) {
				k.useItem();
				itemHold[i] = 0;
			}
		} else {
			itemHold[i] = 0;
		}
	}

	// What a kart drops lies behind it on the track; a thrown katamari rolls ahead.
	private void dropItems(Kart k) {
		int t;
		// The loop drains every item the kart dropped this frame.
		while ((t = k.getDroppedItem()) != Kart.ITEM_NONE) {
			Vector3D dir = k.getDirection();
			Vector3D pos = k.getPosition();
			Vector3D across = Vector3D.crossProduct(dir, new Vector3D(0, 1, 0));

			dir.scalarMul(k.getLength() / 2 + DROP_GAP);
			if (t == Kart.ITEM_MISSILE) {
				pos.add(dir);
			} else {
				pos.sub(dir);
				// Items dropped behind scatter sideways at random by up to ±20*mScale.
				across.scalarMul((rand.nextFloat() - 0.5f) * 40 * Track.mScale);
				pos.add(across);
			}

			TrackItem item = new TrackItem(t, pos, true);
			if (t == Kart.ITEM_MISSILE) {
				item.setPath(track, k.getCurrentDoor());
			}
			track.place(item);
			track.objects.addElement(item);
		}
	}

	// A kart that starts a fatality scares all the others.
	private void scare() {
		for (int i = 0; i < karts.length; i++) {
			// Only a kart that is not scared itself can start a scare. Each of the others is
			// marked scared and has its fatality flag set, and the starter's flag is cleared.
			if (karts[i].activateFatality && !karts[i].isScarred) {
				for (int j = 0; j < karts.length; j++) {
					if (j != i) {
						karts[j].setScarred(true);
						karts[j].activateFatality = true;
					}
				}
				karts[i].activateFatality = false;
			}
		}
	}

	private static float flatDist2(Vector3D a, Vector3D b) {
		float dx = a.getx() - b.getx();
		float dz = a.getz() - b.getz();
		return dx * dx + dz * dz;
	}

	private void contacts() {
		for (int i = 0; i < karts.length; i++) {
			Kart k = karts[i];
			if (k.sleeping) {
				continue;
			}

			// Starting j at i+1 tests each pair of karts once; sleeping karts take no part.
			for (int j = i + 1; j < karts.length; j++) {
				if (!karts[j].sleeping) {
					collide(k, karts[j]);
				}
			}

			Vector3D p = k.getPosition();
			for (int o = 0; o < track.objects.size(); o++) {
				Object ob = track.objects.elementAt(o);

				if (ob instanceof TrackHelper) {
					TrackHelper h = (TrackHelper) ob;
					// Distances are flat and squared, and they are compared with squared radii.
					if (!h.sleeping && flatDist2(p, h.vPosition) < h.getCollisionRadius2()) {
						h.used();
						switch (h.getType()) {
							case TrackHelper.TYPE_BOOST:
								k.startBoost(BOOST_FRAMES);
								break;
							case TrackHelper.TYPE_SLOW_DOWN:
								k.startSlowdown(MUD_FRAMES, false);
								break;
							case TrackHelper.TYPE_JUMPER:
								k.initiateJump();
								break;
						}
					}

				} else if (ob instanceof TrackItem) {
					TrackItem t = (TrackItem) ob;
					if (!t.sleeping && flatDist2(p, t.vPosition) < t.getCollisionQuaterDist()) {
						hitItem(k, t);
					}

				} else if (ob instanceof Gate) {
					Gate g = (Gate) ob;
					float r = g.getPillarWidth() / 2;
					// The gate pillars and the props act as walls: stopKart(2) puts the kart back
					// where it was before its last move.
					if (flatDist2(p, g.getLeftPillarLocation()) < r * r || flatDist2(p, g.getRightPillarLocation()) < r * r) {
						k.stopKart(2);
					}
				}
			}

			for (int o = 0; o < track.props.size(); o++) {
				SimpleObject s = (SimpleObject) track.props.elementAt(o);
				if (flatDist2(p, s.vPosition) < s.getTreeCollisionQuaterDist()) {
					k.stopKart(2);
				}
			}
		}

		if (gameMode == 1 && !finished) {
			passGate();
		}
	}

	private void hitItem(Kart k, TrackItem t) {
		boolean me = k == player;
		switch (t.type) {
			case Kart.ITEM_RANDOM:
				// A box is only taken by an empty-handed kart; otherwise it stays on the track for
				// the others.
				if (k.getItem() == Kart.ITEM_NONE) {
					k.setItem(Kart.ITEM_BOOST + rand.nextInt(8), 0);
					if (me) {
						SoundManager.playSfx(1);
					}
					t.pick();
				}
				break;

			case Kart.ITEM_COLLECTIBLE:
				// Gum stops at MAX_COLLECTIBLES, and gum that cannot be taken is left in place.
				if (k.collectibleCounter < Kart.MAX_COLLECTIBLES) {
					k.gatherCollectible();
					if (me) {
						SoundManager.playSfx(5);
					}
					t.pick();
				}
				break;

			case Kart.ITEM_TRAP:
				k.startSlowdown(TRAP_FRAMES, true);
				if (me) {
					SoundManager.playSfx(13);
				}
				t.pick();
				break;

			case Kart.ITEM_MISSILE:
				k.startEffect(Kart.EFFECT_JUMP, 20);
				if (me) {
					SoundManager.playSfx(14);
				}
				t.pick();
				break;
		}
	}

	// Two karts that overlap both take the hit; the clearly weaker one loses (mod 0),
	// the weaker one is the victim.
	private void collide(Kart a, Kart b) {
		Vector3D d = Vector3D.sub(b.getPosition(), a.getPosition());
		d.sety(0);
		// The contact distance is the mean of the four sizes: two karts 20 wide and 30 long touch
		// below 25. Power is mass times speed times modifier, and a side with less than half the
		// other's power gets a mod of 0. For example, pa 10 and pb 25 give ma 0 and mb 1.
		float r = (a.getWidth() + a.getLength() + b.getWidth() + b.getLength()) / 4;
		if (d.length() >= r) {
			return;
		}

		Vector3D va = a.getVelocity();
		Vector3D vb = b.getVelocity();
		float pa = a.getMass() * va.length() * a.getCollisionModifier();
		float pb = b.getMass() * vb.length() * b.getCollisionModifier();
		float ma = pa * 2 < pb ? 0 : 1;
		float mb = pb * 2 < pa ? 0 : 1;

		a.triggerObjectCollision(new Vector3D(d), vb, pa, pb, ma, mb, b.getMass(), pa <= pb,
				b.isScarred, b.isInvincible, b.isAutopilot, b.isKatamari);
		d.reverse();
		b.triggerObjectCollision(d, va, pb, pa, mb, ma, a.getMass(), pb <= pa,
				a.isScarred, a.isInvincible, a.isAutopilot, a.isKatamari);
	}

	// Mission: the next gate counts when the player drives through its gateway.
	private void passGate() {
		for (int o = 0; o < track.objects.size(); o++) {
			Object ob = track.objects.elementAt(o);
			// Only the gate numbered nextGate is checked, so the gates count in order.
			if (ob instanceof Gate && ((Gate) ob).getGateId() == nextGate) {
				Gate g = (Gate) ob;
				Vector3D f = track.getDirection(player.getCurrentDoor());
				Vector3D r = Vector3D.sub(player.getPosition(), g.vPosition);
				Vector3D old = Vector3D.sub(player.vOldPosition, g.vPosition);
				float along = r.getx() * f.getx() + r.getz() * f.getz();
				float oldAlong = old.getx() * f.getx() + old.getz() * f.getz();
				float across = r.getx() * f.getz() - r.getz() * f.getx();

				if (Math.abs(across) < g.getGateWayWidth() / 2 && r.gety() < g.getGateTop()
						&& (Math.abs(along) < g.getGateDepth() / 2 || (oldAlong < 0 && along >= 0))) {
					nextGate++;
					SoundManager.playSfx(3);
				}
				return;
			}
		}
	}

	// Laps by the door going round the loop, positions by lap and progress.
	private void countLaps() {
		int n = track.numPoints;

		for (int i = 0; i < karts.length; i++) {
			Kart k = karts[i];
			int d = k.getCurrentDoor();
			// A wrap from the last quarter of the points to the first quarter counts a lap, and
			// the opposite wrap takes one away. With 100 points, going from door 80 to door 10
			// adds a lap.
			boolean forward = lastDoor[i] >= n * 3 / 4 && d < n / 4;

			if (forward) {
				k.lap++;
			} else if (lastDoor[i] < n / 4 && d >= n * 3 / 4) {
				k.lap--;
			}
			lastDoor[i] = d;

			k.actPos = k.lap * n + d;
			// bestPos keeps the lap sound to new ground only, so rocking back and forth over the
			// line plays it once.
			if (k.actPos > k.bestPos) {
				if (forward && k == player && k.lap <= LAPS && !finished) {
					SoundManager.playSfx(3);
				}
				k.bestPos = k.actPos;
			}
		}

		for (int i = 0; i < karts.length; i++) {
			int p = 1;
			for (int j = 0; j < karts.length; j++) {
				// A kart's place is 1 plus the karts ahead of it, with ties going to the lower
				// index, so places run from 1 to n with none repeated.
				if (karts[j].actPos > karts[i].actPos || (karts[j].actPos == karts[i].actPos && j < i)) {
					p++;
				}
			}
			karts[i].kartPosition = p;
		}

		if (!finished && (gameMode == 1 ? nextGate >= GATES : player.lap > LAPS)) {
			finished = true;
			finalPos = player.kartPosition;
			finalDrifts = player.getDrfitBoostCounter();
			raceTime = System.currentTimeMillis() - Menu.hsTime;
			Menu.hsZero = false;
			SoundManager.playSfx(2);
		}
	}

	public void render(Graphics g) {
		RaceManager.render(g, track, karts);

		int w = MainCanvas.WIDTH;
		int h = MainCanvas.HEIGHT;
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

		if (gameMode == 1) {
			text(g, "Gate " + Math.min(nextGate + 1, GATES) + "/" + GATES, 4, 4, Graphics.LEFT);
		} else {
			// The shown lap is held between 1 and LAPS.
			text(g, "Lap " + Math.max(1, Math.min(player.lap, LAPS)) + "/" + LAPS, 4, 4, Graphics.LEFT);
		}
		if (karts.length > 1) {
			text(g, "Pos " + player.kartPosition + "/" + karts.length, w - 4, 4, Graphics.RIGHT);
		}
		text(g, time(raceTime), w / 2, 4, Graphics.HCENTER);
		text(g, "Gum " + player.collectibleCounter, 4, h - 20, Graphics.LEFT);

		int item = player.getItem();
		if (item == Kart.ITEM_RANDOM) {
			// An unopened box flicks through item indexes 1 to 6 as the frames go by.
			text(g, ITEM_NAMES[Kart.ITEM_BOOST + (int) frames % 6], w - 4, h - 20, Graphics.RIGHT);
		} else if (item > 0) {
			text(g, ITEM_NAMES[item] + (player.getItemCount() > 1 ? " x" + player.getItemCount() : ""), w - 4, h - 20, Graphics.RIGHT);
		}

		if (introFrame > 0 || goFrame > 0) {
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
			// The same ceil(introFrame/20) gives the digit, and GO! stays for GO_FRAMES after it.
			text(g, introFrame > 0 ? "" + (int) Math.ceil(introFrame / 20) : "GO!", w / 2, h / 3, Graphics.HCENTER);
		}

		if (finished) {
			g.setColor(0x000040);
			g.fillRect(30, 100, w - 60, 100);
			text(g, gameMode == 1 ? "MISSION COMPLETE" : "FINISHED", w / 2, 108, Graphics.HCENTER);
			if (karts.length > 1) {
				text(g, "Position " + finalPos, w / 2, 130, Graphics.HCENTER);
			}
			text(g, "Time " + time(raceTime), w / 2, 150, Graphics.HCENTER);
			text(g, "Drift boosts " + finalDrifts, w / 2, 170, Graphics.HCENTER);
		}
	}

	private static void text(Graphics g, String s, int x, int y, int anchor) {
		g.setColor(0x000000);
		// The text is drawn one pixel down and right in black, then in white on top, as a shadow.
		g.drawString(s, x + 1, y + 1, anchor | Graphics.TOP);
		g.setColor(0xFFFFFF);
		g.drawString(s, x, y, anchor | Graphics.TOP);
	}

	// m:ss.d
	private static String time(long t) {
		long s = t / 1000 % 60;
		// Minutes, seconds and tenths: 83456 ms reads 1:23.4.
		return t / 60000 + ":" + (s < 10 ? "0" : "") + s + "." + t / 100 % 10;
	}
}
