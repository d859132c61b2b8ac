/*
 * Runs the game as three states held in the static m_State: 1 shows the title for LOGO_TIME, 2
 * hands frames and keys to the Menu, and 3 hands them to the GameLogic race that Menu installs
 * once loading ends. updateFrame moves the current state on by elapsed time and tick paints it.
 * Keys reach the menu or the player's kart through setKeyDown and setKeyUp. Pausing freezes the
 * race clock, which is read as now minus Menu.hsTime.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The game's states (logo, menu, race), its frame clock, its keys and the pause of a race.
public class GameFrame {
	public static int m_State;
	public Menu m_Menu;
	public GameLogic currentGame;
	public long m_LogoStartTime;
	public boolean loadingInterrupted;

	private static final long LOGO_TIME = 2000;
	private static final float MAX_FRAME = 4;
	private static final int CHECK_FRAMES = 20; // how often the music is checked

	private long m_LastFrameTime;
	private int m_FrameCounter;
	private boolean m_Paused;
	private long m_PausedRaceTime; // race time when paused

	public GameFrame(MainCanvas canvas) {
	}

	/**
	 * Sounds are loaded before the Menu is built, and both clocks start at the same instant, so
	 * the first frame has almost no length.
	 */
	public void init() {
		SoundManager.loadAll();
		m_Menu = new Menu(this);
		m_State = 1;
		m_Menu.logoFlag = true;
		m_LogoStartTime = System.currentTimeMillis();
		m_LastFrameTime = m_LogoStartTime;
	}

	public void tick(Graphics g) {
		switch (m_State) {
		case 1:
			g.setColor(0x000000);
			g.fillRect(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
			g.setColor(0xFFFF00);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
			g.drawString("PAC-MAN KART", MainCanvas.WIDTH / 2, MainCanvas.HEIGHT / 2, Graphics.BASELINE | Graphics.HCENTER);
			break;
		case 2:
			m_Menu.paint(g);
			break;
		case 3:
			currentGame.render(g);
			if (m_Paused)
				paintPause(g);
			break;
		}
	}

	private void paintPause(Graphics g) {
		Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		int w = MainCanvas.WIDTH, h = MainCanvas.HEIGHT;
		g.setFont(f);
		g.setColor(0x000000);
		g.fillRect(30, h / 2 - 40, w - 60, 80);
		g.setColor(0xFFFF00);
		g.drawRect(30, h / 2 - 40, w - 60, 80);
		g.drawString("PAUSED", w / 2, h / 2 - 30, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xFFFFFF);
		g.drawString("FIRE: resume", w / 2, h / 2 + 5, Graphics.TOP | Graphics.HCENTER);
		// the soft keys (and the bottom corners of the touch screen)
		g.setColor(0x000000);
		g.fillRect(0, h - f.getHeight() - 4, w, f.getHeight() + 4);
		g.setColor(0xFFFFFF);
		g.drawString("Resume", 4, h - 2, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("Quit", w - 4, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}

	public void updateFrame() {
		long now = System.currentTimeMillis();
		// Elapsed time in 50 ms frames, capped so that a stall cannot throw the race forward: 120
		// ms gives 2.4, while 300 ms gives 6 and is cut to 4.
		float frame = Math.min((now - m_LastFrameTime) / 50f, MAX_FRAME);
		m_LastFrameTime = now;

		switch (m_State) {
		case 1:
			if (now - m_LogoStartTime >= LOGO_TIME) {
				m_Menu.logoFlag = false;
				m_State = 2;
				SoundManager.playMusic(0);
			}
			break;
		case 2:
			m_Menu.update(frame);
			break;
		case 3:
			if (!m_Paused)
				currentGame.update(frame);
			break;
		}

		// The counter runs in every state, so the sound check happens once every 20 calls.
		if (++m_FrameCounter % CHECK_FRAMES == 0)
			SoundManager.check();
	}

	public void setKeyDown(int key) {
		if (m_State == 2) {
			m_Menu.keyPressed(key);
		} else if (m_State == 3) {
			// The pause screen labels -6 Resume and -7 Quit; during a race either key pauses.
			if (m_Paused) {
				if (key == Canvas.FIRE || key == -6)
					resumeGame();
				else if (key == -7)
					toMenu();
			} else if (key == -6 || key == -7) {
				pauseGame();
			} else if (currentGame.finished) {
				if (key == Canvas.FIRE)
					toMenu();
			} else if (currentGame.isControllable()) {
				Kart player = currentGame.player;
				switch (key) {
				case Canvas.UP:
					player.acceleratePush();
					break;
				case Canvas.DOWN:
					player.brakePush();
					break;
				case Canvas.LEFT:
					player.turnLeftPush();
					break;
				case Canvas.RIGHT:
					player.turnRightPush();
					break;
				case Canvas.FIRE:
					player.useItem();
					break;
				}
			}
		}
	}

	public void setKeyUp(int key) {
		// Releases are dropped while paused, which is safe because pauseGame clears every control
		// before pausing.
		if (m_State == 3 && !m_Paused)
			release(key);
	}

	// a release always goes through, so that no control stays held
	private void release(int key) {
		Kart player = currentGame.player;
		switch (key) {
		case Canvas.UP:
			player.accelerateRelease();
			break;
		case Canvas.DOWN:
			player.brakeRelease();
			break;
		case Canvas.LEFT:
		case Canvas.RIGHT:
			player.turnRelease();
			break;
		}
	}

	public void clearKeys() {
		if (m_State == 3) {
			// RIGHT needs no call of its own, since LEFT and RIGHT both end in turnRelease.
			release(Canvas.UP);
			release(Canvas.DOWN);
			release(Canvas.LEFT);
		}
	}

	public void pauseGame() {
		// Pausing a second time would overwrite the stored time with one that includes the paused
		// span.
		if (m_State != 3 || m_Paused)
			return;
		clearKeys();
		m_Paused = true;
		// race time = now - Menu.hsTime: keep it while paused
		m_PausedRaceTime = System.currentTimeMillis() - Menu.hsTime;
		SoundManager.pauseMusic();
	}

	private void resumeGame() {
		m_Paused = false;
		// Moves the start forward by the length of the pause: hsTime 10000 and a pause at 25000
		// store 15000, so resuming at 40000 sets hsTime to 25000 and the clock reads 15000 again.
		Menu.hsTime = System.currentTimeMillis() - m_PausedRaceTime;
		SoundManager.resumeMusic();
	}

	private void toMenu() {
		m_Paused = false;
		m_State = 2;
		// The race is dropped; the menu's loading stages build the next one.
		currentGame = null;
		Menu.hsZero = false;
		SoundManager.playMusic(0);
	}
}
