import javax.microedition.lcdui.Graphics;

// SKELETON - to be filled: the race.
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

	public GameLogic() {}

	public boolean isControllable() { return false; }
	public void update(float frame) {}
	public void render(Graphics g) {}
}
