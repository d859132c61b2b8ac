/*
 * Runs the game without a window through GameFrame and MainCanvas as the phone would: the logo,
 * the menu by keys and touch, loading by stages, driving, pausing, quitting and racing again.
 * Frames are stepped by hand with updateFrame and tick, and a race with currentGame.update; the
 * pause test also sleeps to compare the race clock with wall time. The assertions read
 * GameFrame.m_State as 1 for the logo, 2 for the menu and 3 for the race.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

// The program as MainCanvas drives it: logo, menu, loading, keys and touch, pause, back to the menu.
public class ProgramTest {
	private GameFrame f;
	private MainCanvas canvas;

	// the game as MainCanvas starts it, still on the logo
	private void boot() {
		// The settings are static and outlive a test in one JVM, so every boot resets them and
		// turns music, sound and vibration off.
		GameLogic.gameMode = 0;
		GameLogic.gameWorld = 0;
		GameLogic.playerDriver = 0;
		GameLogic.playerKart = 0;
		SoundManager.setPlayMusic(false);
		SoundManager.setPlaySound(false);
		SoundManager.setVibrate(false);
		SoundManager.playMusic(-1);
		// The emulated device must exist before GameFrame and MainCanvas are built.
		Phone.screen();
		f = new GameFrame(null);
		// Set before the canvas is built, since the canvas hands its input to this frame.
		MainCanvas.m_GameFrame = f;
		f.init();
		canvas = new MainCanvas(null);
	}

	private void menu() {
		boot();
		// Moving the logo start 3 s into the past lets the next updateFrame treat the 2 s logo as
		// over without waiting.
		f.m_LogoStartTime -= 3000;
		f.updateFrame();
	}

	private void press(int key) {
		// Down then up is one complete press.
		f.setKeyDown(key);
		f.setKeyUp(key);
	}

	// a click on Start, then one frame per loading stage
	private void startRace() {
		// Menu rows are 32 pixels tall from y = 40, so this aims at the middle of row 7 (Start):
		// 40 + 224 + 16 = 280.
		canvas.pointerPressed(75, 40 + 7 * 32 + 16);
		// Each pass draws a frame and advances one loading stage; after ten the assertion reports
		// a race that never came.
		for (int i = 0; i < 10 && GameFrame.m_State != 3; i++) {
			f.tick(Phone.graphics());
			f.updateFrame();
		}
		assertEquals("Start leads into the race", 3, GameFrame.m_State);
	}

	private void run(int frames) {
		for (int i = 0; i < frames; i++)
			f.currentGame.update(1);
	}

	private void countdown() {
		// Stops at the first controllable frame, at most 500 frames (25 s).
		for (int i = 0; i < 500 && !f.currentGame.isControllable(); i++)
			f.currentGame.update(1);
		assertTrue("the countdown ends", f.currentGame.isControllable());
	}

	private float speed() {
		return f.currentGame.player.getVelocity().length();
	}

	// > 0: b is turned left of a
	private float turn(Vector3D a, Vector3D b) {
		// The y component of a x b: for a = (0, 0, -1) and b turned left to (-s, 0, -c) it is s,
		// positive.
		return a.getz() * b.getx() - a.getx() * b.getz();
	}

	/**
	 * Rows 0 to 6 are mode, world, driver, kart, music, sound and vibration; on and off read as 1
	 * and 0.
	 */
	private int value(int row) {
		switch (row) {
		case 0: return GameLogic.gameMode;
		case 1: return GameLogic.gameWorld;
		case 2: return GameLogic.playerDriver;
		case 3: return GameLogic.playerKart;
		case 4: return SoundManager.isPlayMusic() ? 1 : 0;
		case 5: return SoundManager.isPlaySound() ? 1 : 0;
		default: return SoundManager.isVibrate() ? 1 : 0;
		}
	}

	@Test
	public void logoGivesWayToMenuWithMusic() {
		boot();
		SoundManager.setPlayMusic(true);
		f.tick(Phone.graphics());
		f.updateFrame();
		assertEquals("the logo shows first", 1, GameFrame.m_State);
		// 2100 ms is just past the 2 s the logo lasts.
		f.m_LogoStartTime -= 2100;
		f.updateFrame();
		assertEquals("the menu follows the logo after 2 s", 2, GameFrame.m_State);
		assertFalse("MainCanvas would still restart the logo on show", f.m_Menu.logoFlag);
		assertNotNull("the menu music plays", SoundManager.music);
		f.tick(Phone.graphics());
	}

	@Test
	public void everyRowChangesWithKeysAndPointer() {
		menu();
		// For every row RIGHT and LEFT must change and restore the value, then clicks at x 110 and
		// x 30 in the row's middle do the same; tick draws the menu before DOWN moves on.
		for (int r = 0; r < 7; r++) {
			int v = value(r);
			f.setKeyDown(Canvas.RIGHT);
			assertTrue("RIGHT changes row " + r, value(r) != v);
			f.setKeyDown(Canvas.LEFT);
			assertEquals("LEFT changes row " + r + " back", v, value(r));
			int y = 40 + r * 32 + 16;
			f.m_Menu.checkPointer(110, y);
			assertTrue("a click on the right half changes row " + r, value(r) != v);
			f.m_Menu.checkPointer(30, y);
			assertEquals("a click on the left half changes row " + r + " back", v, value(r));
			f.tick(Phone.graphics());
			f.setKeyDown(Canvas.DOWN);
		}
		// Pac-Man mode races as Pac-Man
		GameLogic.playerDriver = 3;
		// Driver 3 is chosen first so the switch to mode 3 visibly forces driver 0; (30, 50) is
		// the left half of row 0, and LEFT from mode 0 wraps to 3.
		canvas.pointerPressed(30, 50);
		assertEquals("LEFT from Race is Pac-Man mode", 3, GameLogic.gameMode);
		assertEquals("Pac-Man mode takes Pac-Man", 0, GameLogic.playerDriver);
		// The right half of row 2 would step the driver, but Pac-Man mode keeps it at 0.
		canvas.pointerPressed(110, 40 + 2 * 32 + 16);
		assertEquals("the driver stays Pac-Man in Pac-Man mode", 0, GameLogic.playerDriver);
	}

	@Test
	public void startLoadsTheChosenRace() {
		menu();
		// Each DOWN moves one row on, so these presses set mode 1, world 2, driver 3 and kart 1.
		press(Canvas.RIGHT); // mission
		press(Canvas.DOWN);
		press(Canvas.RIGHT);
		press(Canvas.RIGHT); // Katamari
		press(Canvas.DOWN);
		press(Canvas.RIGHT);
		press(Canvas.RIGHT);
		press(Canvas.RIGHT); // Ichigo
		press(Canvas.DOWN);
		press(Canvas.RIGHT); // add-ons
		startRace();
		assertFalse("loading ends", f.m_Menu.isLoading);
		assertEquals("the mission is raced", 1, GameLogic.gameMode);
		assertEquals("on the Katamari world", 2, GameLogic.gameWorld);
		GameLogic g = f.currentGame;
		assertEquals("the player drives Ichigo's kart with add-ons", "Entity 1 with 3", g.player.objectInfo);
		assertEquals("a mission is driven alone", 1, g.karts.length);
		int gates = 0;
		for (int i = 0; i < g.track.objects.size(); i++)
			if (g.track.objects.elementAt(i) instanceof Gate)
				gates++;
		assertEquals("a mission has its 8 gates", 8, gates);
		f.tick(Phone.graphics());
	}

	@Test
	public void keysAndTouchDriveThePlayer() {
		menu();
		startRace();
		Kart p = f.currentGame.player;
		// UP is held from before GO; it moves nothing afterwards, so it is released and pressed
		// again.
		f.setKeyDown(Canvas.UP); // held during the countdown: ignored
		countdown();
		run(10);
		assertEquals("UP during the countdown is ignored", 0, speed(), 0.01f);
		f.setKeyUp(Canvas.UP);

		f.setKeyDown(Canvas.UP);
		run(30);
		float v = speed();
		assertTrue("UP accelerates", v > 1);
		Vector3D d = p.getDirection();
		f.setKeyDown(Canvas.LEFT);
		run(5);
		f.setKeyUp(Canvas.LEFT);
		// turn() > 0 means the heading swung left.
		assertTrue("LEFT turns left", turn(d, p.getDirection()) > 0);
		run(5); // the wheels straighten
		d = p.getDirection();
		f.setKeyDown(Canvas.RIGHT);
		run(5);
		f.setKeyUp(Canvas.RIGHT);
		assertTrue("RIGHT turns right", turn(d, p.getDirection()) < 0);
		f.setKeyUp(Canvas.UP);
		run(10);

		// the touch zones: top middle accelerates, left third steers left
		v = speed();
		// (120, 40) is the top middle, (20, 150) the left third and (120, 160) the centre used
		// below.
		canvas.pointerPressed(120, 40);
		run(10);
		assertTrue("touching the top accelerates", speed() > v);
		canvas.pointerReleased(120, 40);
		d = p.getDirection();
		canvas.pointerPressed(20, 150);
		run(5);
		assertTrue("touching the left third turns left", turn(d, p.getDirection()) > 0);
		canvas.pointerReleased(20, 150);
		run(5);

		v = speed();
		run(5);
		// Five frames of coasting give the reference loss; five frames of DOWN must lose more than
		// 1.5 times that.
		float coasted = v - speed();
		v = speed();
		f.setKeyDown(Canvas.DOWN);
		run(5);
		f.setKeyUp(Canvas.DOWN);
		assertTrue("DOWN brakes", v - speed() > 1.5f * coasted);

		// FIRE and the centre of the screen use the item (after its roulette)
		p.setItem(Kart.ITEM_BOOST, 1);
		// 40 frames, more than the 31 RaceTest waits, let the roulette end before the item is
		// used.
		run(40);
		f.setKeyDown(Canvas.FIRE);
		assertTrue("FIRE uses the item", p.isBoosted);
		// The first boost is ended so the second check sees only the touch's effect.
		p.endBoost();
		p.setItem(Kart.ITEM_BOOST, 1);
		run(40);
		canvas.pointerPressed(120, 160);
		assertTrue("touching the centre uses the item", p.isBoosted);
	}

	@Test
	public void pauseFreezesTheRaceAndItsClock() throws Exception {
		menu();
		startRace();
		countdown();
		Kart p = f.currentGame.player;
		f.setKeyDown(Canvas.UP);
		run(20);
		// The race clock start is moved 5 s back; about 400 ms of sleeping follow while paused,
		// yet t must stay within 5000 to 5080 ms.
		Menu.hsTime = System.currentTimeMillis() - 5000; // 5 s into the race

		// -7 pauses the running race.
		f.setKeyDown(-7);
		Vector3D pos = p.getPosition();
		Thread.sleep(150);
		f.updateFrame();
		f.tick(Phone.graphics());
		assertEquals("a paused race stands still", 0, Vector3D.sub(pos, p.getPosition()).length(), 0.001f);
		canvas.hideNotify(); // a call comes in meanwhile
		Thread.sleep(150);
		canvas.showNotify();
		Thread.sleep(100);
		f.setKeyDown(Canvas.FIRE);
		long t = System.currentTimeMillis() - Menu.hsTime;
		// The clock must have skipped the paused time, including the time the canvas was hidden.
		assertTrue("the race clock stood still while paused: " + t, t >= 5000 && t < 5080);
		Thread.sleep(60);
		f.updateFrame();
		assertTrue("FIRE resumes the race", Vector3D.sub(pos, p.getPosition()).length() > 0.1f);

		// If the second -6 left the race paused, the -7 below would quit it and the state check
		// would fail.
		f.setKeyDown(-6);
		f.setKeyDown(-6);
		f.setKeyDown(-7); // pauses again if -6 resumed
		assertEquals("the left soft key resumes", 3, GameFrame.m_State);
		f.setKeyDown(-7);
		assertEquals("the right soft key quits a paused race", 2, GameFrame.m_State);
		startRace();
		// introFrame only drops while the race is updated, so a smaller value after one
		// updateFrame shows the new race runs.
		float intro = f.currentGame.introFrame;
		Thread.sleep(60);
		f.updateFrame();
		assertTrue("a race started after quitting runs", f.currentGame.introFrame < intro);
	}

	@Test
	public void finishedRaceReturnsToMenuAndASecondRaceRuns() {
		menu();
		startRace();
		GameLogic first = f.currentGame;
		// finished is forced so the results screen shows without driving the race.
		first.finished = true;
		f.setKeyDown(Canvas.FIRE);
		assertEquals("FIRE on the results goes back to the menu", 2, GameFrame.m_State);
		f.updateFrame();
		f.tick(Phone.graphics());

		startRace();
		assertNotSame("a new race is built", first, f.currentGame);
		assertTrue("the new race counts down", f.currentGame.introFrame > 0 && !f.currentGame.finished);
		countdown();
		f.setKeyDown(Canvas.UP);
		run(20);
		assertTrue("the second race drives", speed() > 1);
	}

	@Test
	public void interruptedLoadingStageRunsAgain() {
		menu();
		// UP from the first row reaches Start and FIRE there begins loading.
		press(Canvas.UP);
		press(Canvas.FIRE);
		int stage = Menu.loadingStage;
		f.loadingInterrupted = true; // MainCanvas on hide
		f.updateFrame();
		// The stage counter is unchanged after the frame and the interrupted flag is cleared.
		assertEquals("the interrupted stage runs again", stage, Menu.loadingStage);
		assertFalse(f.loadingInterrupted);
		for (int i = 0; i < 10 && GameFrame.m_State != 3; i++)
			f.updateFrame();
		assertEquals("the loading then completes", 3, GameFrame.m_State);
	}
}
