/*
 * Runs the game on a full-screen 240x320 canvas. startApp builds the shared GameFrame once and
 * starts a timer that asks for a repaint every 10 ms, and each paint then runs one GameFrame step
 * and checks the music. Key and touch events become key-down and key-up calls on GameFrame, and
 * touches are mapped to screen zones while GameFrame.m_State is 3. Show and hide notifications
 * pause or resume the music or the game, flag an interrupted load and time how long the app stayed
 * hidden. Every handler reads m_GameFrame, so startApp(true) must have run first.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class MainCanvas extends GameCanvas {

	public static final int 		WIDTH	= 240, HEIGHT = 320;

	public MainMIDlet				m_Midlet;

	public static GameFrame			m_GameFrame;
	public static long		m_CurrTime;
	/**
	 * Holds the moment the app was hidden; the next show notification turns it into the hidden
	 * duration.
	 */
	public static long		m_PauseAppTime;
	public static long		m_AppStartTime; // in milliseconds

	public static long m_StartMemory;

	private Timer					paintTimer;
	private PaintTimerTask			paintTask;

	/**
	 * These ranges are in track units, scaled by Track.mScale in the same way as the camera target
	 * and distance below.
	 */
	public static final float VISIBILITY_LONG_RANGE = 1600 * Track.mScale;
	public static final float VISIBILITY_EXTENDED_RANGE = 1000 * Track.mScale;
	public static final float VISIBILITY_RANGE = 600 * Track.mScale;
	public static final float VISIBILITY_SHORT_RANGE = 500 * Track.mScale;
	public static final float VISIBILITY_VERY_SHORT_RANGE = 400 * Track.mScale;

	public static float 	CAMERA_FOV = 70.5f;
	public static float 	CAMERA_TARGET_Y = 25.1f * Track.mScale;
	public static float 	CAMERA_POSITION_Y = 2.39f;
	public static float 	CAMERA_POSITION_DISTANCE = 62.1f * Track.mScale;

	public static boolean 			CAMERA_UPDATE = false;

	private boolean cameraSetupOn = false;
	private int cameraSetupFunction = 0;
	private String cameraStr;
	private float camdt = 1.0f;

	private int yDragged;
	private int xDragged;
	private boolean shown = true;

	int dragXzero;
	int dragYzero;
	int dragXdelta;
	int dragYdelta;

	public MainCanvas(MainMIDlet m) {
		super(false);
		this.setFullScreenMode(true);

		m_Midlet = m;
		time = System.currentTimeMillis();
	}

	public void startApp(boolean m_firstRun) {
		// On the first run only, free memory is sampled before GameFrame is built, so the sample
		// shows memory before the game allocates its data.
		if (m_firstRun) {
			// create here the game framework
			m_StartMemory = Runtime.getRuntime().freeMemory();
			m_GameFrame = new GameFrame(this);
			m_GameFrame.init();

			paintTimer = new Timer();
			paintTask = new PaintTimerTask(this, this);
			// The task only requests repaints, so the frame work happens in paint, starting at
			// once and then every 10 ms.
			paintTimer.schedule(paintTask, 0, 10);

			m_AppStartTime = System.currentTimeMillis();
		}

	}

	public void paint(Graphics g) {

		g.setClip(0, 0, WIDTH, HEIGHT);
		m_GameFrame.tick(g);

		m_GameFrame.updateFrame();

		// music is not checked while loading or on menu screens 8, 31, 16 and 23
		if (m_GameFrame.m_Menu.isLoading == false && m_GameFrame.m_Menu.currentID != 8 && m_GameFrame.m_Menu.currentID != 31 && m_GameFrame.m_Menu.currentID != 16
				&& m_GameFrame.m_Menu.currentID != 23 )
			SoundManager.checkMusic();

	}

	static class PaintTimerTask
			extends TimerTask {
		private Canvas	m_Canvas;

		public PaintTimerTask(MainCanvas owner, Canvas canvas) {
			this.owner = owner;
			m_Canvas = canvas;
		}

		public void run() {
			m_Canvas.repaint();
		}

		private final MainCanvas owner;

	}

	// Key handling
	protected void keyPressed(int keyCode) {
		// The soft keys keep their raw codes -6 and -7, while every other key is translated by
		// getGameAction, so GameFrame receives both kinds through the same calls.
		switch (keyCode) {
		case -7: // right soft key
			m_GameFrame.setKeyDown(keyCode);
			break;
		case -6: // left soft key
			m_GameFrame.setKeyDown(keyCode);
			break;

		default: {
			m_GameFrame.setKeyDown(getGameAction(keyCode));
			break;
		}
		}
	}

	protected void keyReleased(int keyCode) {
		/*
		 * Find out game action and set variable so that
		 * logic thread can get notified of user's input.
		 */
		switch (keyCode) {
		case -7: // right soft key
			m_GameFrame.setKeyUp(keyCode);
			break;
		case -6: // left soft key
			m_GameFrame.setKeyUp(keyCode);
			break;
		default: {
			m_GameFrame.setKeyUp(getGameAction(keyCode));
			break;
		}
		}
	}

	// GESTURE HANDLING (DRAG)
	int DRAG_DX = 15;
	int DRAG_DY = 20;

	int dragA;
	public int xDdelta;
	public int yDdelta;

	private long time;

	protected void pointerPressed(int x, int y) {
		SoundManager.vibration(10);
		dragXzero = x;
		dragYzero = y;

		// In state 2, menu types 2, 10 and 16 react on press; the other types are checked on
		// release in pointerReleased.
		if (GameFrame.m_State == 2) {
			if (m_GameFrame.m_Menu.currentT == 2 || m_GameFrame.m_Menu.currentT == 16 || m_GameFrame.m_Menu.currentT == 10) {
				m_GameFrame.m_Menu.checkPointer(x, y);
			}

		} else if (GameFrame.m_State == 3) {
			// screen areas act as keys
			touched = 0;
			// The screen is split into a left and a right column 60 pixels wide and a middle
			// strip, each cut at y 240, with the middle also cut at y 80. A tap at (120, 300)
			// sends DOWN, and a tap at (20, 260) sends the left soft key.
			if (x < 60) {
				if (y < 240)
					touched = Canvas.LEFT;
				else
					touched = -6;
			}
			else if (x >= 180) {
				if (y < 240)
					touched = Canvas.RIGHT;
				else
					touched = -7;
			}
			else {
				if (y < 80)
					touched = Canvas.UP;
				else if (y >= 240)
					touched = Canvas.DOWN;
				else
					touched = Canvas.FIRE;
			}
			if (touched != 0)
				m_GameFrame.setKeyDown(touched);
			
		}
	}

	/**
	 * Keeps the zone key from the last press so that pointerReleased can send the matching key-up.
	 */
	private int touched;

	protected void pointerReleased(int x, int y) {
		switch (GameFrame.m_State) {
		case 2:
			SoundManager.vibration(10);
			if (m_GameFrame.m_Menu.currentT != 2 && m_GameFrame.m_Menu.currentT != 10 && m_GameFrame.m_Menu.currentT != 16) {
				m_GameFrame.m_Menu.checkPointer(x, y);
			} else {
				// Counts vertical drag in steps of DRAG_DY, truncated toward zero: a press at y
				// 100 and a release at 165 give 65/20 = 3.
				dragYdelta = (y - dragYzero) / DRAG_DY;
				m_GameFrame.setKeyUp(Canvas.DOWN);
				m_GameFrame.setKeyUp(Canvas.UP);
			}
			break;
		case 3:
			m_GameFrame.clearKeys();
			m_GameFrame.setKeyUp(touched);
			break;
		}
	}

	protected void pointerDragged(int x, int y) {
	}

	/**
	 * Repeats the steps of showNotify, so a soft show resumes in the same way.
	 */
	protected void softShowNotify(){
		if( m_GameFrame.m_Menu.hsZero)
		{
			// calculate how long the app was paused
			m_PauseAppTime = System.currentTimeMillis() - m_PauseAppTime;
			m_GameFrame.m_Menu.hsTime += m_PauseAppTime;
		}
		// if on logo then restart the logo time
		if( m_GameFrame.m_Menu.logoFlag)
			m_GameFrame.m_LogoStartTime = System.currentTimeMillis();
		// loading bar stop loading
		if (m_GameFrame.m_Menu.isLoading || m_GameFrame.m_Menu.inTransition)
			m_GameFrame.loadingInterrupted = true;
		// resume music playing if on some menu state or game
		if ((m_GameFrame.m_Menu.currentID != 8 && m_GameFrame.m_Menu.currentID != 31 && m_GameFrame.m_Menu.currentID != 23 && m_GameFrame.m_Menu.currentID != 16 && GameFrame.m_State == 2)
				|| m_GameFrame.m_Menu.currentID == 386 || GameFrame.m_State == 1)
		{
			if( m_GameFrame.m_Menu.currentID != 30 && m_GameFrame.m_Menu.isLoading == false)
				SoundManager.resumeMusic();
		}
	}

	protected void showNotify() {
		if( m_GameFrame.m_Menu.hsZero)
		{
			// calculate how long the app was paused
			m_PauseAppTime = System.currentTimeMillis() - m_PauseAppTime;
			m_GameFrame.m_Menu.hsTime += m_PauseAppTime;
		}
		// if on logo then restart the logo time
		if( m_GameFrame.m_Menu.logoFlag)
			m_GameFrame.m_LogoStartTime = System.currentTimeMillis();
		// loading bar stop loading
		if (m_GameFrame.m_Menu.isLoading || m_GameFrame.m_Menu.inTransition)
			m_GameFrame.loadingInterrupted = true;
		// resume music playing if on some menu state or game
		if ((m_GameFrame.m_Menu.currentID != 8 && m_GameFrame.m_Menu.currentID != 31 && m_GameFrame.m_Menu.currentID != 23 && m_GameFrame.m_Menu.currentID != 16 && GameFrame.m_State == 2)
				|| m_GameFrame.m_Menu.currentID == 386 || GameFrame.m_State == 1)
		{
			// Screen 30 and any load in progress keep the music off even when the screen test
			// above passes.
			if( m_GameFrame.m_Menu.currentID != 30 && m_GameFrame.m_Menu.isLoading == false)
				SoundManager.resumeMusic();
		}
	}
	
	protected void softHideNotify() {
		if( m_GameFrame.m_Menu.hsZero)
		{
			m_PauseAppTime = System.currentTimeMillis();
		}
		
		// freeing resources here
		m_GameFrame.clearKeys();
		if (m_GameFrame.m_Menu.isLoading || m_GameFrame.m_Menu.inTransition)
			m_GameFrame.loadingInterrupted = true;
		if (GameFrame.m_State == 3)
			m_GameFrame.pauseGame();
		else
			SoundManager.pauseMusic();
	}

	protected void hideNotify() {
		if( m_GameFrame.m_Menu.hsZero)
		{
			// Stores the hide moment, which showNotify later subtracts from the current time.
			m_PauseAppTime = System.currentTimeMillis();
		}
		
		// freeing resources here
		m_GameFrame.clearKeys();
		if (m_GameFrame.m_Menu.isLoading || m_GameFrame.m_Menu.inTransition)
			m_GameFrame.loadingInterrupted = true;
		// In state 3 the whole game is paused through GameFrame; in other states only the music is
		// paused.
		if (GameFrame.m_State == 3)
			m_GameFrame.pauseGame();
		else
			SoundManager.pauseMusic();
	}
}
