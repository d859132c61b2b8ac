/*
 * Runs the one menu screen: the rows of race and sound choices, which the keys or the pointer
 * change, with a 3D preview of the chosen kart turning beside them. The choices live in static
 * fields of GameLogic and SoundManager, so the race built later reads them directly. START begins
 * a load that runs one stage per update, freeing the old race, building the GameLogic and starting
 * its music. The last stage gives the race to GameFrame and switches it to state 3.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The menu: one screen of rows (the race to run and the options), the chosen kart turning
// beside them, and the loading of a race in stages, one per frame.
public class Menu {
	public static int loadingStage;
	public static boolean hsZero;
	/**
	 * Race start in ms: GameLogic and GameFrame read race time as now minus this value.
	 */
	public static long hsTime;

	public int currentID = 1; // the one menu screen
	public int currentT = 2; // the pointer is checked when pressed
	public boolean isLoading;
	public boolean inTransition;
	public boolean logoFlag;

	// the rows, in a column on the left, ROW_H pixels each from ROW_Y down
	private static final int ROW_MODE = 0, ROW_WORLD = 1, ROW_DRIVER = 2, ROW_KART = 3, ROW_MUSIC = 4, ROW_SOUND = 5,
			ROW_VIBRATION = 6, ROW_START = 7, ROWS = 8;
	private static final int ROW_Y = 40, ROW_H = 32, ROW_W = 150;
	private static final String[] rowName = { "Mode", "World", "Driver", "Kart", "Music", "Sound", "Vibration" };
	private static final String[] modeName = { "Race", "Mission", "Time Trial", "Pac-Man" };
	private static final String[] worldName = { "Dig Dug", "Ghost", "Katamari", "Pac-Man" };
	private static final String[] kartName = { "Plain", "Add-ons" };

	// loading stages (1 is the preview kart's)
	private static final int STAGE_FREE = 2, STAGE_BUILD = 3, STAGE_START = 4;

	private static final float TURN_SPEED = 2; // degrees per frame

	private GameFrame frame;
	private int row;
	private GameLogic game; // the race being loaded

	private Kart kart;
	private float heading;
	private Graphics3D g3d = new Graphics3D();
	private FigureLayout layout = new FigureLayout();
	private AffineTrans camTrans = new AffineTrans();

	public Menu(GameFrame frame) {
		this.frame = frame;
		layout.setAffineTrans(new AffineTrans());
		layout.setPerspective(10, 4000, 512);
		// The projection centre sits in the middle of the area right of the rows, where the
		// preview kart is drawn.
		layout.setCenter(ROW_W + (MainCanvas.WIDTH - ROW_W) / 2, 160);
		// the camera looks down at the kart from the front
		Transform cam = new Transform();
		cam.postRotate(20, 1, 0, 0);
		cam.postTranslate(0, -45, -120);
		Kart.copyMatrix(cam, camTrans);
		buildKart();
	}

	private void buildKart() {
		int d = GameLogic.playerDriver;
		// loadingStage is 1 only while the preview kart is being built.
		loadingStage = 1;
		kart = new Kart();
		kart.init(new Vector3D(), new Vector3D(0, 0, -1), new Vector3D(), GameLogic.playerKart, d, Stats.handling[d],
				Stats.acceleration[d], Stats.weight[d], 1, false, Stats.roll[d], Stats.driftRoll[d]);
		loadingStage = 0;
	}

	public void keyPressed(int key) {
		if (isLoading)
			return;
		switch (key) {
		case Canvas.UP:
			// Both moves wrap: UP on the first row goes to START.
			row = (row + ROWS - 1) % ROWS;
			break;
		case Canvas.DOWN:
			row = (row + 1) % ROWS;
			break;
		case Canvas.LEFT:
			change(-1);
			break;
		case Canvas.RIGHT:
			change(1);
			break;
		case Canvas.FIRE:
			if (row == ROW_START)
				start();
			else
				change(1);
			break;
		}
	}

	// the row under the pointer: its left half is LEFT, its right half RIGHT
	public void checkPointer(int x, int y) {
		// Presses outside the row column are ignored. For example, y 110 gives (110-40)/32 = 2,
		// the Driver row, and x below 75 steps it back.
		if (isLoading || x >= ROW_W || y < ROW_Y || y >= ROW_Y + ROWS * ROW_H)
			return;
		row = (y - ROW_Y) / ROW_H;
		if (row == ROW_START)
			start();
		else
			change(x < ROW_W / 2 ? -1 : 1);
	}

	private void change(int dir) {
		switch (row) {
		case ROW_MODE:
			// Adding 4 before the modulo keeps the value positive: mode 0 stepped back gives 3.
			GameLogic.gameMode = (GameLogic.gameMode + 4 + dir) % 4;
			// Pac-Man mode races as Pac-Man
			if (GameLogic.gameMode == 3 && GameLogic.playerDriver != 0) {
				GameLogic.playerDriver = 0;
				buildKart();
			}
			break;
		case ROW_WORLD:
			GameLogic.gameWorld = (GameLogic.gameWorld + 4 + dir) % 4;
			break;
		case ROW_DRIVER:
			// Pac-Man mode fixes the driver, so this row does not move there.
			if (GameLogic.gameMode == 3)
				return;
			GameLogic.playerDriver = (GameLogic.playerDriver + 10 + dir) % 10;
			buildKart();
			break;
		case ROW_KART:
			// The kart choice flips between 0 and 1.
			GameLogic.playerKart = 1 - GameLogic.playerKart;
			buildKart();
			break;
		case ROW_MUSIC:
			SoundManager.setPlayMusic(!SoundManager.isPlayMusic());
			SoundManager.playMusic(SoundManager.isPlayMusic() ? 0 : -1);
			break;
		case ROW_SOUND:
			SoundManager.setPlaySound(!SoundManager.isPlaySound());
			break;
		case ROW_VIBRATION:
			SoundManager.setVibrate(!SoundManager.isVibrate());
			break;
		default:
			return;
		}
		// The sound plays only when a row changed; START and the blocked Driver row return early.
		SoundManager.playSfx(4);
	}

	private void start() {
		SoundManager.startConfirmation();
		isLoading = true;
		loadingStage = STAGE_FREE;
	}

	public void update(float frame) {
		if (isLoading)
			load();
		else
			heading = (heading + frame * TURN_SPEED) % 360;
	}

	private void load() {
		SoundManager.checkConfirmation();
		// The stage is read before the switch so that the interruption check below applies to the
		// stage that just ran.
		int stage = loadingStage;
		switch (stage) {
		case STAGE_FREE:
			SpriteLoader.free();
			SimpleObject.clear();
			Kart.clearData();
			Kart.resetIndexes();
			Gate.clearGates();
			break;
		case STAGE_BUILD:
			game = new GameLogic();
			break;
		case STAGE_START:
			SoundManager.stopConfirmation();
			SoundManager.playMusic(1);
			break;
		}
		// If loadingInterrupted was set, the stage runs again on the next update; an interrupted
		// build starts over from freeing.
		if (frame.loadingInterrupted) {
			// hidden meanwhile: run the stage again (a race half built is freed first)
			frame.loadingInterrupted = false;
			if (stage == STAGE_BUILD)
				loadingStage = STAGE_FREE;
			return;
		}
		if (stage == STAGE_START) {
			// The built race passes to GameFrame, and the menu keeps no reference to it.
			frame.currentGame = game;
			game = null;
			isLoading = false;
			loadingStage = 0;
			GameFrame.m_State = 3;
		} else {
			loadingStage++;
		}
	}

	public void paint(Graphics g) {
		Font small = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font bold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		g.setColor(0x000040);
		g.fillRect(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
		g.setFont(bold);
		g.setColor(0xFFFF00);
		g.drawString("PAC-MAN KART", MainCanvas.WIDTH / 2, 10, Graphics.TOP | Graphics.HCENTER);

		for (int i = 0; i < ROWS; i++) {
			int y = ROW_Y + i * ROW_H;
			if (i == row) {
				g.setColor(0x3040A0);
				g.fillRect(0, y, ROW_W, ROW_H - 2);
			}
			if (i == ROW_START) {
				g.setFont(bold);
				g.setColor(0xFFFF00);
				g.drawString("START", ROW_W / 2, y + 6, Graphics.TOP | Graphics.HCENTER);
			} else {
				g.setFont(small);
				g.setColor(0xA0A0FF);
				g.drawString(rowName[i], 4, y + 1, Graphics.TOP | Graphics.LEFT);
				g.setColor(0xFFFFFF);
				g.drawString("< " + value(i) + " >", ROW_W / 2, y + 15, Graphics.TOP | Graphics.HCENTER);
			}
		}

		paintKart(g);

		if (isLoading) {
			int w = MainCanvas.WIDTH - 40;
			g.setColor(0xFFFFFF);
			g.drawRect(20, MainCanvas.HEIGHT - 16, w, 10);
			g.setColor(0xFFFF00);
			// The bar fills by stages: stage 2 shows nothing, and on a 200-pixel bar stage 4 shows
			// 197*2/3 = 131 pixels.
			g.fillRect(22, MainCanvas.HEIGHT - 14, (w - 3) * (loadingStage - STAGE_FREE) / 3, 7);
		}
	}

	private void paintKart(Graphics g) {
		double r = Math.toRadians(heading);
		// The turning heading is turned into a direction using the same rule as the kart physics.
		kart.setDirection(new Vector3D((float) -Math.sin(r), 0, (float) -Math.cos(r)));
		kart.setTransformations();
		kart.updateShadow();
		g3d.bind(g);
		try {
			kart.renderShadow(g3d, layout, camTrans);
			kart.render(g3d, layout, camTrans);
			g3d.flush();
		} finally {
			// The 3D context is released in finally, so the Graphics is handed back even if
			// drawing throws.
			g3d.release(g);
		}
	}

	private String value(int i) {
		switch (i) {
		case ROW_MODE:
			return modeName[GameLogic.gameMode];
		case ROW_WORLD:
			return worldName[GameLogic.gameWorld];
		case ROW_DRIVER:
			return Stats.char_name[GameLogic.playerDriver];
		case ROW_KART:
			return kartName[GameLogic.playerKart];
		case ROW_MUSIC:
			return SoundManager.isPlayMusic() ? "On" : "Off";
		case ROW_SOUND:
			return SoundManager.isPlaySound() ? "On" : "Off";
		// The default covers the Vibration row; paint never asks for START.
		default:
			return SoundManager.isVibrate() ? "On" : "Off";
		}
	}
}
