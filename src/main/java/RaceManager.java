import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Graphics;

// SKELETON - to be filled: the race camera and the drawing of a race frame.
public class RaceManager {
	public static AffineTrans viewTransform = new AffineTrans();
	public static AffineTrans cameraTransform = new AffineTrans();
	public static FigureLayout layout = new FigureLayout();
	public static Effect3D effect = new Effect3D();
	public static boolean vibrateCamera;
	public static float cameraFrameCounter;
	public static boolean gForceCamera;
	public static float gForceCameraFrameCounter;
	public static Vector3D gForceCameraVector = new Vector3D();
	public static Vector3D cameraPosition = new Vector3D();
	public static Graphics3D g3d = new Graphics3D();

	public static void updateCamera(Kart player, float frame) {}
	public static void render(Graphics g, Track track, Kart[] karts) {}
}
