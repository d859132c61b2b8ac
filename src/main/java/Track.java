import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import java.util.Vector;

// One closed road per world, its shortcut and everything that stands on it.
public class Track {
	public static final float mScale = 1.0f;

	// Tiles of 32x32 texels in the world's tile set: u1,v1 near left, u2,v2 near right, u3,v3 far left, u4,v4 far right.
	// 0 road, 1 start line, 2 left grass, 3 right grass, 4 shortcut road, 5 shortcut grass, 6 road (second tile), 7 wall.
	public static final int[][] TXT_TILES_COORDINATES = {
		{  0, 31,  31, 31,   0,  0,  31,  0},
		{ 32, 31,  63, 31,  32,  0,  63,  0},
		{ 64, 31,  95, 31,  64,  0,  95,  0},
		{ 96, 31, 127, 31,  96,  0, 127,  0},
		{  0, 63,  31, 63,   0, 32,  31, 32},
		{ 32, 63,  63, 63,  32, 32,  63, 32},
		{ 64, 63,  95, 63,  64, 32,  95, 32},
		{ 96, 63, 127, 63,  96, 32, 127, 32},
	};

	private static final int STEPS = 4;			// interpolated points per base segment of the main road
	private static final int SHORTCUT_STEPS = 2;
	private static final int SIDE_WIDTH = 100;	// grass beside the road, up to the wall
	private static final int QUADS = 67121168;	// renderPrimitives: textured quads

	// Base points of the main road per world: x, y (ground plane), z (height), half width, bank angle.
	// Closed loops, driven counterclockwise on the map (left turns); the last point repeats the first.
	private static final int[][][] BASE_POINTS = {
		{	// digdug: a stadium, the hill and its banked curve in the west
			{0, 500, 0, 100, 0}, {300, 500, 0, 100, 0}, {600, 500, 0, 100, 0}, {900, 500, 0, 100, 0}, {1194, 405, 0, 100, 2}, {1376, 155, 0, 100, 9},
			{1376, -155, 0, 100, 9}, {1194, -405, 0, 100, 2}, {900, -500, 0, 100, 0}, {600, -500, 0, 100, 0}, {300, -500, 0, 100, 0}, {0, -500, 0, 100, 0},
			{-300, -500, 0, 100, 0}, {-600, -500, 11, 100, 0}, {-900, -500, 38, 100, 0}, {-1194, -405, 72, 100, -2}, {-1376, -155, 99, 100, -9}, {-1376, 155, 110, 100, -9},
			{-1194, 405, 99, 100, -2}, {-900, 500, 72, 100, 0}, {-600, 500, 38, 100, 0}, {-300, 500, 11, 100, 0}, {0, 500, 0, 100, 0},
		},
		{	// ghost: a chicane in the east, a hill in the north
			{0, 700, 0, 100, 0}, {400, 700, 0, 100, 0}, {683, 583, 0, 100, 3}, {800, 300, 0, 100, 8}, {800, 0, 0, 100, 4}, {888, -212, 0, 100, 0},
			{976, -424, 0, 100, 0}, {888, -636, 0, 100, 0}, {800, -849, 0, 100, 0}, {683, -1131, 0, 100, 0}, {400, -1249, 23, 100, 0}, {133, -1249, 73, 100, 0},
			{-133, -1249, 114, 100, 0}, {-400, -1249, 114, 100, 0}, {-683, -1131, 73, 100, 0}, {-800, -849, 23, 100, 0}, {-800, -561, 0, 100, 0}, {-800, -274, 0, 100, -3},
			{-800, 13, 0, 100, -7}, {-800, 300, 0, 100, -7}, {-683, 583, 0, 100, -2}, {-400, 700, 0, 100, 0}, {0, 700, 0, 100, 0},
		},
		{	// kat: a kidney, the north side dips in over a hill
			{0, 600, 0, 100, 0}, {350, 600, 0, 100, 0}, {700, 600, 0, 100, 0}, {994, 505, 0, 100, 2}, {1176, 255, 0, 100, 9}, {1176, -55, 0, 100, 11},
			{994, -305, 0, 100, 5}, {700, -400, 0, 100, 0}, {400, -400, 0, 100, 0}, {143, -306, 9, 100, 0}, {-114, -213, 31, 100, 0}, {-371, -306, 59, 100, 0},
			{-628, -400, 81, 100, 0}, {-928, -400, 90, 100, 0}, {-1222, -305, 81, 100, -2}, {-1404, -55, 59, 100, -10}, {-1404, 255, 31, 100, -10}, {-1222, 505, 9, 100, -2},
			{-928, 600, 0, 100, 0}, {-619, 600, 0, 100, 0}, {-309, 600, 0, 100, 0}, {0, 600, 0, 100, 0},
		},
		{	// pacman: a rounded rectangle, two hills
			{0, 500, 0, 100, 0}, {300, 500, 0, 100, 0}, {600, 500, 0, 100, 0}, {847, 397, 20, 100, 6}, {950, 150, 40, 100, 0}, {950, -200, 20, 100, 0},
			{950, -550, 0, 100, 0}, {847, -797, 0, 100, 6}, {600, -900, 0, 100, 0}, {300, -900, 0, 100, 0}, {0, -900, 0, 100, 0}, {-300, -900, 35, 100, 0},
			{-600, -900, 70, 100, 0}, {-847, -797, 35, 100, -6}, {-950, -550, 0, 100, 0}, {-950, -200, 0, 100, 0}, {-950, 150, 0, 100, 0}, {-847, 397, 0, 100, -6},
			{-600, 500, 0, 100, 0}, {-300, 500, 0, 100, 0}, {0, 500, 0, 100, 0},
		},
	};

	// digdug's shortcut across the infield: it leaves the south straight at main points 4..7 and rejoins the
	// north straight at 36..39, both through the left border. Its end base points lie on that border (see
	// createShortcut); these are the ones between.
	private static final int SHORTCUT_WORLD = 0;
	private static final int SHORTCUT_START = 4, SHORTCUT_END = 36;
	private static final int[][] SHORTCUT_POINTS = {
		{412, 180, 0, 50, 0}, {380, 60, 0, 60, 0}, {420, -60, 0, 60, 0}, {488, -180, 0, 50, 0},
	};

	// the world's props: first offroad resource and how many there are
	private static final int[] PROP_FIRST = { ResourceManager.DIGDUG_OFFROAD_FLAG, ResourceManager.GHOST_OFFROAD_BILLBOARD,
			ResourceManager.KATAMARI_OFFROAD_MUSHROOM, ResourceManager.PACMAN_OFFROAD_TREE };
	private static final int[] PROP_COUNT = { 5, 4, 4, 4 };

	public short[] leftWallVertices, rightWallVertices, leftSideVertices, rightSideVertices;
	public Vector3D[] iPoints;
	public float[] iPointsWidth;
	public float roadSideWidth;
	public int numPoints;
	public TrackShortcut road;
	/**
	 * Worlds without a shortcut keep this empty array, so nearMouth and the roads list still work.
	 */
	public TrackShortcut[] shortcuts = new TrackShortcut[0];
	public Vector objects = new Vector();
	public Vector props = new Vector();

	private Texture texture;
	private TrackShortcut[] roads;
	private static final int[] NONE = new int[0];

	// what locate() found
	private int lSection, lDoor;
	private float lHeight, lHeading;
	private Vector3D lNormal = new Vector3D();

	public Track(int world) {
		// The world tile sets follow three others in ResourceManager.tileSets, in worldName order.
		texture = SpriteLoader.LoadSprite(ResourceManager.tileSets[3 + world]);

		int[][] b = BASE_POINTS[world];
		road = new TrackShortcut(this, 0, 0, b.length, STEPS, SIDE_WIDTH);
		for (int i = 0; i < b.length; i++) {
			setBasePoint(road, i, b[i][0], b[i][1], b[i][2], b[i][3], b[i][4]);
		}
		// setTextures allocates the texture arrays, so it must run before the arrays are changed
		// below.
		setTextures(road, 0, 2, 3);
		for (int i = 0; i < road.mainRoadTextureNr.length; i++) {
			// Every second base segment uses tile 6, so the road tile changes every STEPS quads.
			if ((i / STEPS) % 2 == 1) {
				road.mainRoadTextureNr[i] = 6;
			}
		}
		// The start line is set after the alternation so nothing overwrites it.
		road.mainRoadTextureNr[0] = 1;
		road.createGeometry();

		iPoints = road.iPoints;
		iPointsWidth = road.iPointsWidth;
		roadSideWidth = road.roadSideWidth;
		// getPoint, getDirection and locate take main road indices modulo numPoints, so index
		// numPoints maps back to 0.
		numPoints = iPoints.length - 1;
		leftWallVertices = road.leftWallVertices;
		rightWallVertices = road.rightWallVertices;
		leftSideVertices = road.leftSideVertices;
		rightSideVertices = road.rightSideVertices;

		if (world == SHORTCUT_WORLD) {
			shortcuts = new TrackShortcut[] { createShortcut(SHORTCUT_START, SHORTCUT_END, SHORTCUT_POINTS) };
		}
		// The main road's meshes are built only now, because createShortcut first lowers the left
		// wall at the shortcut mouths.
		road.createMeshes();

		// roads[0] must be the main loop: locate wraps only r == 0, and it lets that road set the
		// result first.
		roads = new TrackShortcut[shortcuts.length + 1];
		roads[0] = road;
		for (int i = 0; i < shortcuts.length; i++) {
			roads[i + 1] = shortcuts[i];
		}

		// Objects come last, because add places them through locate, which needs roads.
		createObjects(world);
	}

	private static void setBasePoint(TrackShortcut t, int i, float x, float y, float z, float w, float a) {
		t.xPoints[i] = x;
		t.yPoints[i] = y;
		t.zPoints[i] = z;
		t.wPoints[i] = w;
		t.aPoints[i] = a;
	}

	private static void setTextures(TrackShortcut t, int roadTile, int leftTile, int rightTile) {
		int n = (t.numBasePoints - 1) * t.numInterpolationSteps;
		t.mainRoadTextureNr = new int[n];
		t.leftSideTextureNr = new int[n];
		t.rightSideTextureNr = new int[n];
		t.leftWallTextureNr = new int[n];
		t.rightWallTextureNr = new int[n];
		for (int i = 0; i < n; i++) {
			t.mainRoadTextureNr[i] = roadTile;
			t.leftSideTextureNr[i] = leftTile;
			t.rightSideTextureNr[i] = rightTile;
			t.leftWallTextureNr[i] = 7;
			t.rightWallTextureNr[i] = 7;
		}
	}

	// A shortcut leaving through the left border at main points sp..sp+3 and rejoining at ep..ep+3.
	// Its first road edge is the border between sp+1 and sp+2 (updateFitPoints), so its first base point is
	// the middle of that edge, heading straight away from the main road; the same at its end.
	private TrackShortcut createShortcut(int sp, int ep, int[][] inner) {
		int n = inner.length + 2;
		// In the slot where the main road passes SIDE_WIDTH, the shortcut gets the length of the
		// border edge from sp to sp+1.
		int rw = (int) borderDistance(sp, sp + 1);
		TrackShortcut s = new TrackShortcut(this, sp + 1, ep + 2, n, SHORTCUT_STEPS, rw);
		// nearMouth keeps props off the left side from startPoints[0]-1 to startPoints[3]+1. For
		// digdug that is 3..8 and 35..40.
		for (int k = 0; k < 4; k++) {
			s.startPoints[k] = sp + k;
			s.endPoints[k] = ep + k;
		}
		s.startSide = 0;
		s.endSide = 0;
		setBorderPoint(s, 0, sp + 1);
		for (int i = 0; i < inner.length; i++) {
			setBasePoint(s, i + 1, inner[i][0], inner[i][1], inner[i][2], inner[i][3], inner[i][4]);
		}
		setBorderPoint(s, n - 1, ep + 1);
		setTextures(s, 4, 5, 5);

		// no wall across the mouths
		int[] open = { sp + 1, sp + 2, ep + 1, ep + 2 };
		for (int i = 0; i < open.length; i++) {
			// Wall vertices are two x, y, z triples per point. Giving both the same y flattens the
			// wall at these points.
			leftWallVertices[open[i] * 6 + 1] = leftWallVertices[open[i] * 6 + 4];
		}

		// Meshes come after updateFitPoints, so they use the end edges fitted to the border.
		s.createGeometry();
		s.updateFitPoints();
		s.createMeshes();
		return s;
	}

	// base point in the middle of the left border between main points i and i+1
	private void setBorderPoint(TrackShortcut s, int bp, int i) {
		short[] v = leftSideVertices;
		int a = i * 6, c = (i + 1) * 6;
		// Side vertices store x, height, z, while base points take x, ground y, height, so the
		// second and third values swap. w is half the border edge.
		setBasePoint(s, bp, (v[a] + v[c]) / 2f, (v[a + 2] + v[c + 2]) / 2f, (v[a + 1] + v[c + 1]) / 2f,
				borderDistance(i, i + 1) / 2f, 0);
	}

	private float borderDistance(int i, int j) {
		short[] v = leftSideVertices;
		// Horizontal length only; the height difference is ignored.
		float dx = v[j * 6] - v[i * 6];
		float dz = v[j * 6 + 2] - v[i * 6 + 2];
		return (float) Math.sqrt(dx * dx + dz * dz);
	}

	// --------------------------------------
	// Objects and props
	// --------------------------------------

	private void createObjects(int world) {
		int n = numPoints;

		// boosts, mud, a jumper
		int[] helperPoint = { n / 8, 5 * n / 8, 3 * n / 8, 7 * n / 8, n / 2 };
		int[] helperType = { TrackHelper.TYPE_BOOST, TrackHelper.TYPE_BOOST, TrackHelper.TYPE_SLOW_DOWN,
				TrackHelper.TYPE_SLOW_DOWN, TrackHelper.TYPE_JUMPER };
		int[] helperSide = { 0, 0, -50, 50, 0 };
		for (int i = 0; i < helperPoint.length; i++) {
			TrackHelper h = new TrackHelper();
			h.init(getPoint(helperPoint[i], helperSide[i]), helperType[i], i);
			add(h);
		}

		// mission gates
		if (GameLogic.gameMode == 1) {
			for (int id = 0; id < 8; id++) {
				Gate g = new Gate();
				// For numPoints 88 the gates stand at 8, 19, 30, 41, 52, 63, 74 and 85.
				g.init(getPoint(id * n / 8 + n / 10, 0), id);
				add(g);
			}
		}

		// rows of item boxes across the road
		for (int r = 0; r < 2; r++) {
			for (int k = 0; k < 4; k++) {
				// Two rows half a lap apart, each with four boxes 40 units apart from -60 to 60.
				// For numPoints 88 they stand at 24 and 68.
				add(new TrackItem(Kart.ITEM_RANDOM, getPoint(n / 4 + 2 + r * n / 2, -60 + 40 * k), false));
			}
		}

		// lines of gum balls along the road
		for (int r = 0; r < 3; r++) {
			for (int k = 0; k < 5; k++) {
				// Three lines of 5 consecutive points, a third of a lap apart, at -30, 0 and 30.
				// For numPoints 88 they start at 5, 34 and 63.
				add(new TrackItem(Kart.ITEM_COLLECTIBLE, getPoint(5 + r * n / 3 + k, 30 * (r - 1)), false));
			}
		}

		// props on the grass, both sides, every third point; none in front of a shortcut's mouth
		int p = 0;
		for (int i = 0; i < n; i += 3) {
			for (int s = -1; s <= 1; s += 2) {
				// Only the left side is skipped, because the shortcut mouths cut the left border.
				if (s < 0 && nearMouth(i)) {
					continue;
				}
				SimpleObject o = new SimpleObject();
				// p advances only for placed props, so a skipped one shifts the cycle through the
				// world's PROP_COUNT resources.
				o.init(PROP_FIRST[world] + p % PROP_COUNT[world], 90, 90, true, true);
				Vector3D pos = getPoint(i, s * (iPointsWidth[i] + roadSideWidth / 2));
				// locate leaves the ground height in lHeight, which is read below.
				locate(pos);
				o.setPosition(pos);
				o.setGroundLevel(lHeight - o.getHeight() / 2);	// its foot on the ground
				o.update();
				props.addElement(o);
				p++;
			}
		}
	}

	private boolean nearMouth(int i) {
		for (int k = 0; k < shortcuts.length; k++) {
			if ((i >= shortcuts[k].startPoints[0] - 1 && i <= shortcuts[k].startPoints[3] + 1)
					|| (i >= shortcuts[k].endPoints[0] - 1 && i <= shortcuts[k].endPoints[3] + 1)) {
				return true;
			}
		}
		return false;
	}

	private void add(TrackObject o) {
		place(o);
		objects.addElement(o);
	}

	// --------------------------------------
	// Where things are
	// --------------------------------------

	// Nearest interpolated point of the main road and of each shortcut, the best section of them.
	private void locate(Vector3D pos) {
		// roads[0] is never skipped, so lSection is always set by the time locate returns.
		lSection = -1;
		for (int r = 0; r < roads.length; r++) {
			TrackShortcut t = roads[r];
			boolean loop = (r == 0);
			// The main loop leaves out its last point; a shortcut scans all of its points.
			int count = loop ? numPoints : t.iPoints.length;

			int best = 0;
			float bestDist = Float.MAX_VALUE;
			// Nearest by horizontal distance only; heights are ignored.
			for (int i = 0; i < count; i++) {
				float dx = pos.getx() - t.iPoints[i].getx();
				float dz = pos.getz() - t.iPoints[i].getz();
				float d = dx * dx + dz * dz;
				if (d < bestDist) {
					bestDist = d;
					best = i;
				}
			}

			// the cross-section createGeometry built there: left edge -> right edge
			short[] v = t.roadVertices;
			int k = best * 6;
			// roadVertices holds the left x, y, z and then the right x, y, z of each point.
			float ex = v[k + 3] - v[k], ey = v[k + 4] - v[k + 1], ez = v[k + 5] - v[k + 2];
			float el = (float) Math.sqrt(ex * ex + ez * ez);
			float cx = (v[k] + v[k + 3]) / 2f, cy = (v[k + 1] + v[k + 4]) / 2f, cz = (v[k + 2] + v[k + 5]) / 2f;
			// The edge turned a quarter in the ground plane. A left-to-right edge along +x gives
			// forward -z.
			float fx = ez / el, fz = -ex / el;	// forward in the ground plane
			float px = pos.getx() - cx, pz = pos.getz() - cz;
			// lateral is positive toward the right edge, and along is positive ahead of the point.
			float lateral = (px * ex + pz * ez) / el;
			float along = px * fx + pz * fz;

			if (!loop && ((best == 0 && along < 0) || (best == count - 1 && along > 0))) {
				continue;	// before the shortcut's start or past its end
			}

			float side;
			if (lateral >= 0) {
				side = horizontalDistance(t.rightSideVertices, k + 3, k);
			} else {
				side = horizontalDistance(t.leftSideVertices, k, k + 3);
			}
			int section;
			if (Math.abs(lateral) <= el / 2) {
				section = Kart.INSIDE_TRACK;
			} else if (Math.abs(lateral) <= el / 2 + side) {
				section = Kart.INNER_BORDER_TRACK;
			} else {
				section = Kart.OUTSIDE_BORDER_TRACK;
			}
			// The lowest section value wins. On a tie the earlier road keeps it, so the main road
			// wins a tie.
			if (lSection >= 0 && section >= lSection) {
				continue;
			}
			lSection = section;

			// slope along the centre line
			int prev = best - 1, next = best + 1;
			if (loop) {
				prev = (prev + count) % count;
				next = next % count;
			} else {
				prev = Math.max(prev, 0);
				next = Math.min(next, count - 1);
			}
			Vector3D a = t.iPoints[prev], c = t.iPoints[next];
			float dx = c.getx() - a.getx(), dz = c.getz() - a.getz();
			float slope = (c.gety() - a.gety()) / (float) Math.sqrt(dx * dx + dz * dz);

			// plane through the centre spanned by the edge and the forward vector
			lNormal.set(ey * fz - ez * slope, ez * fx - ex * fz, ex * slope - ey * fx);
			lNormal.normalize();
			// Solves the plane through the centre for y at pos. This needs a normal that is not
			// horizontal.
			lHeight = cy - (lNormal.getx() * px + lNormal.getz() * pz) / lNormal.gety();
			lHeading = (float) mMath.toDegrees(mMath.atan2(-fx, -fz));
			if (loop) {
				lDoor = best;
			} else {
				// A shortcut's first point maps to startPoint and its last to endPoint. Points in
				// between are spread linearly, truncated.
				lDoor = t.startPoint + (t.endPoint - t.startPoint) * best / (count - 1);
			}
		}
	}

	private static float horizontalDistance(short[] v, int a, int b) {
		float dx = v[a] - v[b], dz = v[a + 2] - v[b + 2];
		return (float) Math.sqrt(dx * dx + dz * dz);
	}

	public void place(TrackObject o) {
		locate(o.vPosition);
		o.setTrackRotation(lHeading);
		// A copy, because the next locate overwrites lNormal.
		o.setGround(lHeight, new Vector3D(lNormal));
		if (o instanceof Kart) {
			Kart k = (Kart) o;
			k.setTrackSection(lSection);
			k.setCurrentDoor(lDoor);
		}
	}

	public int getSection(Vector3D pos) {
		locate(pos);
		return lSection;
	}

	public Vector3D getPoint(int i, float side) {
		short[] v = road.roadVertices;
		// The double modulo wraps negative indices too: -1 becomes numPoints - 1.
		int k = ((i % numPoints + numPoints) % numPoints) * 6;
		float ex = v[k + 3] - v[k], ey = v[k + 4] - v[k + 1], ez = v[k + 5] - v[k + 2];
		// side is in world units along the left-to-right edge, and 0 is the centre. Scaling by the
		// horizontal length makes y follow the bank.
		float s = side / (float) Math.sqrt(ex * ex + ez * ez);
		return new Vector3D((v[k] + v[k + 3]) / 2f + ex * s, (v[k + 1] + v[k + 4]) / 2f + ey * s,
				(v[k + 2] + v[k + 5]) / 2f + ez * s);
	}

	public Vector3D getDirection(int i) {
		short[] v = road.roadVertices;
		int k = ((i % numPoints + numPoints) % numPoints) * 6;
		// Forward as in locate: the edge turned a quarter in the ground plane.
		Vector3D d = new Vector3D(v[k + 5] - v[k + 2], 0, v[k] - v[k + 3]);
		d.normalize();
		return d;
	}

	// --------------------------------------
	// Update and render
	// --------------------------------------

	public void update(float frame) {
		// Walking backwards lets removeElementAt drop an item without skipping the next one.
		for (int i = objects.size() - 1; i >= 0; i--) {
			TrackObject o = (TrackObject) objects.elementAt(i);
			o.update(frame);
			if (o instanceof TrackItem) {
				TrackItem item = (TrackItem) o;
				if (item.isDone()) {
					objects.removeElementAt(i);
				} else if (item.type == Kart.ITEM_MISSILE && !item.sleeping) {
					// A moving missile is placed again each frame to follow the ground.
					place(item);
				}
			}
		}
	}

	public void render(Graphics3D g3d, Vector3D camera) {
		float far = MainCanvas.VISIBILITY_LONG_RANGE * MainCanvas.VISIBILITY_LONG_RANGE;
		float near = MainCanvas.VISIBILITY_RANGE * MainCanvas.VISIBILITY_RANGE;

		RaceManager.viewTransform.set(RaceManager.cameraTransform);
		for (int r = 0; r < roads.length; r++) {
			TrackShortcut t = roads[r];
			int q = t.numInterpolationSteps;
			for (int i = 0; i < t.numBasePoints - 1; i++) {
				// Each base segment is culled by its middle point. Squared distances are compared,
				// so no square root is needed.
				if (distance2(t.iPoints[i * q + q / 2], camera) < far) {
					g3d.renderPrimitives(texture, 0, 0, RaceManager.layout, RaceManager.effect, QUADS, q * 9,
							t.mscRoadVertices[i], NONE, t.mscRoadCoordinates[i], NONE);
					g3d.renderPrimitives(texture, 0, 0, RaceManager.layout, RaceManager.effect, QUADS, q * 4,
							t.mscLeftSideVertices[i], NONE, t.mscLeftSideCoordinates[i], NONE);
					g3d.renderPrimitives(texture, 0, 0, RaceManager.layout, RaceManager.effect, QUADS, q * 4,
							t.mscRightSideVertices[i], NONE, t.mscRightSideCoordinates[i], NONE);
					g3d.renderPrimitives(texture, 0, 0, RaceManager.layout, RaceManager.effect, QUADS, q * 4,
							t.mscLeftWallVertices[i], NONE, t.mscLeftWallCoordinates[i], NONE);
					g3d.renderPrimitives(texture, 0, 0, RaceManager.layout, RaceManager.effect, QUADS, q * 4,
							t.mscRightWallVertices[i], NONE, t.mscRightWallCoordinates[i], NONE);
				}
			}
		}

		for (int i = 0; i < objects.size(); i++) {
			TrackObject o = (TrackObject) objects.elementAt(i);
			if (distance2(o.vPosition, camera) < near) {
				o.render(g3d);
			}
		}
		for (int i = 0; i < props.size(); i++) {
			SimpleObject o = (SimpleObject) props.elementAt(i);
			if (distance2(o.vPosition, camera) < near) {
				o.render(g3d);
			}
		}
	}

	private static float distance2(Vector3D a, Vector3D b) {
		// Unlike locate, this distance includes height.
		float dx = a.getx() - b.getx(), dy = a.gety() - b.gety(), dz = a.getz() - b.getz();
		return dx * dx + dy * dy + dz * dz;
	}
}
