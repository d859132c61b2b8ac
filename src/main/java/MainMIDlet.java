import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet the phone starts: it builds the canvas once and hands it the game.
public class MainMIDlet extends MIDlet {
	private MainCanvas canvas;

	protected void startApp() {
		// startApp runs again after each pause, and only the first call builds the sound and the
		// canvas.
		if (canvas == null) {
			SoundManager.init(this);
			canvas = new MainCanvas(this);
			// the game first: showNotify reads it
			canvas.startApp(true);
			Display.getDisplay(this).setCurrent(canvas);
		} else {
			canvas.startApp(false);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		SoundManager.playMusic(-1);
	}
}
