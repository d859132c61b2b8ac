// SKELETON - to be filled: numbers that give a sane race at 1 frame = 50 ms.
public class Stats {
	public static final String[] worldName = { "digdug", "ghost", "kat", "pacman" };
	public static final String[] char_name = { "Pacman", "DigDug", "Prince", "Ichigo", "Galaga", "MrDriller",
			"Blinky", "Pinky", "Inky", "Clyde" };
	public static final String[] kart_adds = { "_add" };

	public static final float[][] kartSizes = new float[10][6];
	public static final float[][] kartBones = new float[10][18];
	public static final int[] handling = new int[10];
	public static final int[] acceleration = new int[10];
	public static final int[] weight = new int[10];
	public static final float[] roll = new float[10];
	public static final float[] driftRoll = new float[10];

	public static final float[] MAX_SPEED = { 0, 0 };
	public static final float COLLISION_POWER = 1;
	public static final float[] colectibleSpeedup = new float[11];
	public static final int[] multipleItemUse = { 1, 1, 1, 1, 1, 1, 3, 3 };
	public static final float GRAVITY_ACCELERATION = 0.6f;

	public static float calculateMass(int weight, int difficulty) { return 1; }
	public static float calculateEnginePull(int acceleration, int difficulty) { return 1; }
	public static float calculateBrakeFactor(int weight, int handling, int difficulty) { return 1; }
	public static float calculateTurnAngle(int handling, int difficulty) { return 1; }
	public static float calculateTurningSpeed(int handling, int difficulty) { return 1; }
	public static float calculateTireFriction(int handling, int difficulty) { return 1; }
}
