/*
 * Tests the track builder world by world. Each test first builds a Track through track(), which
 * sets GameLogic's static world and mode and clears the gates before construction. Heights are
 * checked against ground(), which lets Track.place settle a probe item. The tests cover how road,
 * grass and wall are classified, how shortcuts are shaped and fitted, how objects and props are
 * placed, the item life cycle, and placing a kart and drawing a frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrackTest {

	/**
	 * Sets the globals before calling new Track, so the track sees the wanted world and mode.
	 * Clearing gates first lets objectsStandOnTheGround expect each new track's gate ids to start
	 * again at 0.
	 */
	private static Track track(int world, int mode) {
		GameLogic.gameWorld = world;
		GameLogic.gameMode = mode;
		Gate.clearGates();
		return new Track(world);
	}

	/**
	 * Gets the ground height under p's x and z by placing a collectible probe at y 5000 and
	 * reading the y that Track.place leaves it at.
	 */
	private static float ground(Track t, Vector3D p) {
		TrackItem probe = new TrackItem(Kart.ITEM_COLLECTIBLE, new Vector3D(p.getx(), 5000, p.getz()), false);
		t.place(probe);
		return probe.vPosition.gety();
	}

	@Test
	public void roadGrassAndWallOnEveryWorld() {
		for (int w = 0; w < 4; w++) {
			Track t = track(w, 0);
			// Samples four road points by stepping numPoints / 4. With 200 points, for example, it
			// checks points 0, 50, 100 and 150.
			for (int i = 0; i < t.numPoints; i += t.numPoints / 4) {
				assertEquals("world " + w + ": the ground should follow the road's hills", t.iPoints[i].gety(),
						ground(t, t.getPoint(i, 0)), 1);
				// s is -1 and then +1, one for each side. The lateral offsets are 0.9 of
				// iPointsWidth (road), iPointsWidth plus half of roadSideWidth (grass), and 30
				// units past the grass band (wall).
				for (int s = -1; s <= 1; s += 2) {
					float hw = t.iPointsWidth[i];
					assertEquals("world " + w + ": the road should be road", Kart.INSIDE_TRACK, t.getSection(t.getPoint(i, s * hw * 0.9f)));
					assertEquals("world " + w + ": the grass should slow down", Kart.INNER_BORDER_TRACK,
							t.getSection(t.getPoint(i, s * (hw + t.roadSideWidth / 2))));
					assertEquals("world " + w + ": the kart should hit the wall", Kart.OUTSIDE_BORDER_TRACK,
							t.getSection(t.getPoint(i, s * (hw + t.roadSideWidth + 30))));
				}
			}
		}
	}

	@Test
	public void shortcutDrivenToItsEnd() {
		Track t = track(0, 0);
		TrackShortcut s = t.shortcuts[0];
		Vector3D[] p = s.iPoints;
		float length = 0;
		// Walks every centre-line segment in eight sub-steps at fractions 0 to 7/8, checking each
		// one is road, and adds up the segment lengths.
		for (int i = 0; i + 1 < p.length; i++) {
			Vector3D step = Vector3D.sub(p[i + 1], p[i]);
			length += step.length();
			for (int k = 0; k < 8; k++) {
				Vector3D pos = Vector3D.add(p[i], Vector3D.scalarMul(k / 8f, step));
				assertEquals("the shortcut should be road at " + pos, Kart.INSIDE_TRACK, t.getSection(pos));
			}
		}
		float main = 0;
		// Adds up the main road's length from startPoints[1] to endPoints[2]. The shortcut must
		// come to less than half of it.
		for (int i = s.startPoints[1]; i < s.endPoints[2]; i++) {
			main += Vector3D.sub(t.iPoints[i + 1], t.iPoints[i]).length();
		}
		assertTrue("the shortcut should be shorter than the road it cuts", length < main / 2);

		// the grass in front of its mouth is still the main road's grass, beyond it the shortcut's road
		int m = s.startPoints[1];
		// The offsets are negative, so this probes the shortcut's side of the road: 10 units
		// inside the outer grass edge, then 10 units past it.
		float hw = t.iPointsWidth[m];
		assertEquals("the grass before the shortcut should stay grass", Kart.INNER_BORDER_TRACK,
				t.getSection(t.getPoint(m, -(hw + t.roadSideWidth - 10))));
		assertEquals("the shortcut's mouth should be road", Kart.INSIDE_TRACK,
				t.getSection(t.getPoint(m, -(hw + t.roadSideWidth + 10))));
	}

	@Test
	public void shortcutEndsFitTheBorder() {
		Track t = track(0, 0);
		TrackShortcut s = t.shortcuts[0];
		short[] r = s.roadVertices;
		// roadVertices holds six shorts per cross-section (x, y, z of two edges), so last is the
		// start of the final pair and c runs over x, y, z.
		int last = r.length - 6;
		for (int c = 0; c < 3; c++) {
			// Each start edge must equal the main road's border vertex at startPoints[1] or [2].
			// At the end the pairing flips, with endPoints[2] on the left and endPoints[1] on the
			// right.
			assertEquals("shortcut start, left edge", t.leftSideVertices[s.startPoints[1] * 6 + c], r[c]);
			assertEquals("shortcut start, right edge", t.leftSideVertices[s.startPoints[2] * 6 + c], r[3 + c]);
			assertEquals("shortcut end, left edge", t.leftSideVertices[s.endPoints[2] * 6 + c], r[last + c]);
			assertEquals("shortcut end, right edge", t.leftSideVertices[s.endPoints[1] * 6 + c], r[last + 3 + c]);
			assertEquals("shortcut start, left grass", t.leftSideVertices[s.startPoints[0] * 6 + c], s.leftSideVertices[c]);
		}
		// its centre line begins and ends between the fitted edges
		Vector3D[] p = s.iPoints;
		// The first and last centre points must lie within 1 unit of the midpoint of the two
		// fitted edges.
		assertEquals("start x", (r[0] + r[3]) / 2f, p[0].getx(), 1);
		assertEquals("start z", (r[2] + r[5]) / 2f, p[0].getz(), 1);
		assertEquals("end x", (r[last] + r[last + 3]) / 2f, p[p.length - 1].getx(), 1);
		assertEquals("end z", (r[last + 2] + r[last + 5]) / 2f, p[p.length - 1].getz(), 1);
	}

	@Test
	public void objectsStandOnTheGround() {
		for (int w = 0; w < 4; w++) {
			Track t = track(w, 1);
			int gates = 0, items = 0;
			// Records each TrackHelper type seen, and every type must appear on every world.
			boolean[] helperTypes = new boolean[TrackHelper.NUMBER_OF_TYPES];
			for (int i = 0; i < t.objects.size(); i++) {
				TrackObject o = (TrackObject) t.objects.elementAt(i);
				if (o instanceof Gate) {
					// gates++ hands out 0, 1, 2 and so on, so gates must show up in the list in id
					// order starting at 0.
					assertEquals("gates should be numbered in order", gates++, ((Gate) o).getGateId());
				} else if (o instanceof TrackHelper) {
					helperTypes[((TrackHelper) o).getType()] = true;
				} else {
					items++;
				}
				assertEquals("world " + w + ": " + o.objectInfo + " should stand on the ground", ground(t, o.vPosition),
						o.vPosition.gety(), 0.5f);
			}
			assertEquals("a mission should have 8 gates", 8, gates);
			assertTrue("item boxes and gum balls", items > 8);
			for (int k = 0; k < helperTypes.length; k++) {
				assertTrue("helper type " + k + " on world " + w, helperTypes[k]);
			}
			assertTrue("props", t.props.size() > 20);
			for (int i = 0; i < t.props.size(); i++) {
				SimpleObject o = (SimpleObject) t.props.elementAt(i);
				assertEquals("props should stand on the grass", Kart.INNER_BORDER_TRACK, t.getSection(o.vPosition));
				assertEquals("props should stand on the ground", ground(t, o.vPosition), o.vPosition.gety(), 0.5f);
			}
		}
		// On world 0, the mode 0 track must have exactly 8 fewer objects than the mode 1 track,
		// which accounts for the 8 gates.
		assertEquals("gates only in mission mode", track(0, 1).objects.size() - 8, track(0, 0).objects.size());
	}

	@Test
	public void objectWithoutItsMeshStillStandsWhereItIsPut() {
		SimpleObject o = new SimpleObject();
		// The stubbed Figure throws IOException when this resource is absent. Even so, the given
		// position and direction must be kept.
		o.init("/Meshes/Other/none.mbac", 0, new Vector3D(1, 2, 3), new Vector3D(0, 0, 1), false, false);
		assertEquals(3, o.getPosition().getz(), 0);
		assertEquals(1, o.getDirection().getz(), 0);
	}

	@Test
	public void everyDriverHasItsOwnPicture() {
		// Each pair of driver textures is compared once, with j below i, and two pictures differ
		// when their x or their y differ.
		for (int i = ResourceManager.PACMAN_TEXTURE + 1; i <= ResourceManager.CLYDE_TEXTURE; i++) { // the ten drivers' cells in the driver set
			for (int j = ResourceManager.PACMAN_TEXTURE; j < i; j++) {
				Resource a = ResourceManager.getResource(i), b = ResourceManager.getResource(j);
				assertTrue("drivers " + j + " and " + i, a.getX() != b.getX() || a.getY() != b.getY());
			}
		}
	}

	@Test
	public void itemsSleepWakeAndRoll() {
		Track t = track(3, 0);
		TrackItem box = null;
		// Scanning backwards means the last assignment wins, so box ends up as the first random
		// item in objects.
		for (int i = t.objects.size() - 1; i >= 0; i--) {
			if (t.objects.elementAt(i) instanceof TrackItem && ((TrackItem) t.objects.elementAt(i)).type == Kart.ITEM_RANDOM) {
				box = (TrackItem) t.objects.elementAt(i);
			}
		}
		// After one update the picked box must still be in objects but sleeping, and within 200
		// more updates it must wake.
		box.pick();
		t.update(1);
		assertTrue("a picked box should vanish", box.sleeping && t.objects.contains(box));
		for (int i = 0; i < 200; i++) {
			t.update(1);
		}
		assertTrue("a picked box should come back", !box.sleeping);

		TrackItem driller = new TrackItem(Kart.ITEM_TRAP, t.getPoint(3, 0), true);
		TrackItem katamari = new TrackItem(Kart.ITEM_MISSILE, t.getPoint(0, 0), true);
		katamari.setPath(t, 0);
		t.objects.addElement(driller);
		t.objects.addElement(katamari);
		driller.pick();
		t.update(1);
		// A picked trap must be taken out of objects on the next update.
		assertTrue("a hit driller should be gone", !t.objects.contains(driller));
		for (int i = 1; i < 10; i++) {
			t.update(1);
		}
		Vector3D moved = Vector3D.sub(katamari.vPosition, t.getPoint(0, 0));
		// Ten updates of 1 must carry the katamari more than 120 units (12 per update), pointing
		// along the road's direction at point 0.
		assertTrue("the katamari should roll ahead faster than a kart", moved.length() > 12 * 10 && moved.isFdir(t.getDirection(0)));
		assertEquals("the katamari should roll on the road", Kart.INSIDE_TRACK, t.getSection(katamari.vPosition));
		assertEquals("the katamari should roll on the ground", ground(t, katamari.vPosition), katamari.vPosition.gety(), 0.5f);
		for (int i = 0; i < 200; i++) {
			t.update(1);
		}
		// Within 200 more updates the katamari must be removed from objects.
		assertTrue("the katamari should stop after a while", !t.objects.contains(katamari));
	}

	@Test
	public void kartPlacedAndFrameDrawn() {
		Track t = track(0, 0);
		Kart k = PhysicsTest.kart(0);
		k.vPosition = t.getPoint(20, 0);
		t.place(k);
		// Placing the kart at road point 20 must set its current door to 20.
		assertEquals("door on the road", 20, k.getCurrentDoor());
		assertEquals(Kart.INSIDE_TRACK, k.getTrackSection());

		TrackShortcut s = t.shortcuts[0];
		k.vPosition = new Vector3D(s.iPoints[s.iPoints.length / 2]);
		t.place(k);
		// A kart halfway along the shortcut must get a door strictly between startPoints[3] and
		// endPoints[0].
		assertTrue("door on the shortcut between its ends",
				k.getCurrentDoor() > s.startPoints[3] && k.getCurrentDoor() < s.endPoints[0]);

		// The frame passes if no exception is thrown, since the stubbed Graphics3D only checks
		// arguments and binding.
		RaceManager.updateCamera(k, 1);
		RaceManager.render(Phone.graphics(), t, new Kart[] { k });
	}
}
