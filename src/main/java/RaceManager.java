/*
 * Builds the race camera and draws a frame with it. updateCamera places the camera behind the
 * player, optionally shaken by a random vibration or pushed by a decaying g-force offset. It
 * stores the view as a fixed-point world-to-camera matrix in cameraTransform. render copies that
 * matrix into viewTransform, which the static block bound to the layout once, so each figure drawn
 * through layout uses the latest camera. updateCamera should run before render in each frame.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

// The race camera and the drawing of a race frame.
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

	private static Random rand = new Random();

	static {
		// everything is drawn through viewTransform, changed in place
		layout.setAffineTrans(viewTransform);
		// Converts the field of view from degrees to angle units of 4096 per circle; a 90 degree
		// view, for example, gives 1024.
		layout.setPerspective(10, 4096, (int) (MainCanvas.CAMERA_FOV * 4096 / 360));
		layout.setCenter(MainCanvas.WIDTH / 2, MainCanvas.HEIGHT / 2);
		effect.setTransparency(true);
	}

	// The camera behind the player, looking along its camera vector at a point above the kart.
	public static void updateCamera(Kart player, float frame) {
		Vector3D look = new Vector3D(player.getCameraVector());
		look.normalize();

		cameraPosition.set(player.getPosition());
		cameraPosition.sety(cameraPosition.gety() + MainCanvas.CAMERA_TARGET_Y);
		cameraPosition.sub(Vector3D.scalarMul(MainCanvas.CAMERA_POSITION_DISTANCE, look));

		if (vibrateCamera) {
			// The shake amplitude follows the frames left, capped at 40: at 40 or more frames each
			// axis moves up to ±2 units, at 10 frames ±0.5.
			float a = Math.min(cameraFrameCounter, 40) / 10f;
			cameraPosition.add(new Vector3D((rand.nextFloat() - 0.5f) * a, (rand.nextFloat() - 0.5f) * a,
					(rand.nextFloat() - 0.5f) * a));
			cameraFrameCounter -= frame;
			if (cameraFrameCounter <= 0) {
				vibrateCamera = false;
			}
		}

		if (gForceCamera) {
			// The offset shrinks linearly as its counter runs down, so the camera eases back to
			// rest.
			cameraPosition.add(Vector3D.scalarMul(gForceCameraFrameCounter, gForceCameraVector));
			gForceCameraFrameCounter -= frame;
			if (gForceCameraFrameCounter <= 0) {
				gForceCamera = false;
			}
		}

		lookAt(cameraPosition, look);
	}

	// world -> camera: the camera looks down its -z axis, y up
	private static void lookAt(Vector3D pos, Vector3D look) {
		Vector3D z = Vector3D.scalarMul(-1, look);
		Vector3D x = Vector3D.crossProduct(new Vector3D(0, 1, 0), z);
		x.normalize();
		// z and x are unit length and perpendicular, so y needs no normalizing.
		Vector3D y = Vector3D.crossProduct(z, x);

		AffineTrans t = cameraTransform;
		// Each row is a camera axis scaled by 4096; the last column is -axis·pos, which moves the
		// camera position to the origin.
		t.m00 = (int) (x.getx() * 4096);
		t.m01 = (int) (x.gety() * 4096);
		t.m02 = (int) (x.getz() * 4096);
		t.m03 = (int) -dot(x, pos);
		t.m10 = (int) (y.getx() * 4096);
		t.m11 = (int) (y.gety() * 4096);
		t.m12 = (int) (y.getz() * 4096);
		t.m13 = (int) -dot(y, pos);
		t.m20 = (int) (z.getx() * 4096);
		t.m21 = (int) (z.gety() * 4096);
		t.m22 = (int) (z.getz() * 4096);
		t.m23 = (int) -dot(z, pos);
	}

	private static float dot(Vector3D a, Vector3D b) {
		return a.getx() * b.getx() + a.gety() * b.gety() + a.getz() * b.getz();
	}

	public static void render(Graphics g, Track track, Kart[] karts) {
		// a clear screen under the 3D frame
		g.setColor(0x000000);
		g.fillRect(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
		try {
			g3d.bind(g);
			viewTransform.set(cameraTransform);
			track.render(g3d, cameraPosition);
			for (int i = 0; i < karts.length; i++) {
				if (!karts[i].sleeping) {
					karts[i].updateShadow();
					karts[i].renderShadow(g3d);
					karts[i].render(g3d);
				}
			}
			g3d.flush();
		} finally {
			// The finally block releases the bound Graphics even if drawing throws.
			g3d.release(g);
		}
	}
}
