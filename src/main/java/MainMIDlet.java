import javax.microedition.midlet.MIDlet;

// SKELETON - to be filled: the MIDlet the phone starts.
public class MainMIDlet extends MIDlet {
	protected void startApp() {}
	protected void pauseApp() {}
	protected void destroyApp(boolean unconditional) {}
}
