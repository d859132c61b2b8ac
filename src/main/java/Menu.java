import javax.microedition.lcdui.Graphics;

// SKELETON - to be filled: the menu screen and the staged loading of a race.
public class Menu {
	public static int loadingStage;
	public static boolean hsZero;
	public static long hsTime;

	public int currentID;
	public int currentT;
	public boolean isLoading;
	public boolean inTransition;
	public boolean logoFlag;

	public Menu(GameFrame frame) {}

	public void keyPressed(int key) {}
	public void checkPointer(int x, int y) {}
	public void update(float frame) {}
	public void paint(Graphics g) {}
}
