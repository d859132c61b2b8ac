import javax.microedition.lcdui.Graphics;

// SKELETON - to be filled: the game's states, its clock and its keys.
public class GameFrame {
	public static int m_State;
	public Menu m_Menu;
	public GameLogic currentGame;
	public long m_LastPuckTime;
	public boolean loadingInterrupted;

	public GameFrame(MainCanvas canvas) {}

	public void init() { m_Menu = new Menu(this); }
	public void tick(Graphics g) {}
	public void updateFrame() {}
	public void setKeyDown(int key) {}
	public void setKeyUp(int key) {}
	public void clearKeys() {}
	public void pauseGame() {}
}
