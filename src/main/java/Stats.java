// The numbers of the race: worlds, drivers, kart sizes and the driving stats.
// 1 frame = 50 ms, speeds in world units per frame. Difficulty 0 is the opponents', 1 the player's.
public class Stats {
	/**
	 * The position here is the world number Track is built with.
	 */
	public static final String[] worldName = { "digdug", "ghost", "kat", "pacman" };
	/**
	 * The position here is the index into kartSizes, kartBones and the per-driver arrays, which
	 * all hold 10 entries.
	 */
	public static final String[] char_name = { "Pacman", "DigDug", "Prince", "Ichigo", "Galaga", "MrDriller",
			"Blinky", "Pinky", "Inky", "Clyde" };
	public static final String[] kart_adds = { "_add" };

	// minX, maxX, topY, bottomY, frontZ, backZ (world units, the kart faces -z)
	public static final float[][] kartSizes = {
			{ -13, 13, 22, 0, -20, 19 },
			{ -14, 14, 24, 0, -22, 21 },
			{ -12.5f, 12.5f, 26, 0, -19, 18 },
			{ -12, 12, 21, 0, -18, 17 },
			{ -13, 13, 18, 0, -19, 18 },
			{ -15, 15, 25, 0, -22, 21 },
			{ -13, 13, 23, 0, -20, 19 },
			{ -13, 13, 23, 0, -20, 19 },
			{ -13, 13, 23, 0, -20, 19 },
			{ -13, 13, 23, 0, -20, 19 } };

	// x, y, z of the FL, FR, BL, BR wheels, the driver and the flame (model units, Kart scales by 0.091503);
	// the front to back wheel distance is the turn base: 400 model units = 36.6 world units
	public static final float[][] kartBones = {
			{ -130, 60, -190, 130, 60, -190, -135, 60, 200, 135, 60, 200, 0, 110, 30, 0, 80, 230 },
			{ -140, 65, -205, 140, 65, -205, -145, 65, 210, 145, 65, 210, 0, 120, 35, 0, 85, 245 },
			{ -125, 55, -180, 125, 55, -180, -130, 55, 190, 130, 55, 190, 0, 115, 25, 0, 75, 220 },
			{ -120, 55, -175, 120, 55, -175, -125, 55, 180, 125, 55, 180, 0, 100, 25, 0, 75, 210 },
			{ -130, 60, -185, 130, 60, -185, -135, 60, 190, 135, 60, 190, 0, 90, 20, 0, 70, 220 },
			{ -145, 70, -200, 145, 70, -200, -150, 70, 205, 150, 70, 205, 0, 125, 35, 0, 90, 240 },
			{ -130, 60, -190, 130, 60, -190, -135, 60, 195, 135, 60, 195, 0, 110, 30, 0, 80, 225 },
			{ -130, 60, -190, 130, 60, -190, -135, 60, 195, 135, 60, 195, 0, 110, 30, 0, 80, 225 },
			{ -130, 60, -190, 130, 60, -190, -135, 60, 195, 135, 60, 195, 0, 110, 30, 0, 80, 225 },
			{ -130, 60, -190, 130, 60, -190, -135, 60, 195, 135, 60, 195, 0, 110, 30, 0, 80, 225 } };

	// per driver, 1..5
	public static final int[] handling = { 3, 2, 4, 4, 5, 2, 3, 4, 3, 2 };
	public static final int[] acceleration = { 3, 3, 3, 4, 2, 3, 4, 3, 3, 3 };
	public static final int[] weight = { 3, 4, 2, 1, 2, 5, 2, 2, 3, 4 };
	// lean of the chassis in a turn and in a drift (degrees per turn angle x speed)
	public static final float[] roll = { 0.3f, 0.25f, 0.3f, 0.35f, 0.3f, 0.2f, 0.3f, 0.3f, 0.3f, 0.25f };
	public static final float[] driftRoll = { 0.5f, 0.45f, 0.5f, 0.55f, 0.5f, 0.4f, 0.5f, 0.5f, 0.5f, 0.45f };

	/**
	 * Indexed by difficulty. The player's 12 units per frame is 240 units per second.
	 */
	public static final float[] MAX_SPEED = { 11, 12 };
	public static final float COLLISION_POWER = 1;
	// max speed factor by the gum balls held, 0..10
	public static final float[] colectibleSpeedup = { 1.0f, 1.03f, 1.06f, 1.09f, 1.12f, 1.15f, 1.18f, 1.21f,
			1.24f, 1.27f, 1.3f };
	public static final int[] multipleItemUse = { 1, 1, 1, 1, 1, 1, 3, 3 };
	public static final float GRAVITY_ACCELERATION = 0.6f;

	// 0.98 .. 1.3
	public static float calculateMass(int weight, int difficulty) {
		// Weight 3 gives 1.14.
		return 0.9f + 0.08f * weight;
	}

	// pull / mass is the gain of speed per frame: max speed in 2 - 3 s
	public static float calculateEnginePull(int acceleration, int difficulty) {
		// Opponents get 92% of the pull: acceleration 3 gives 0.28 for the player and about 0.258
		// for opponents.
		return (0.16f + 0.04f * acceleration) * (difficulty == 0 ? 0.92f : 1);
	}

	// loss of speed per frame while braking: a stop from max speed in about a second
	public static float calculateBrakeFactor(int weight, int handling, int difficulty) {
		// Handling and weight 1..5 give 0.31 .. 0.67. Handling 3 with weight 3 gives 0.49.
		return 0.4f + 0.06f * handling - 0.03f * weight;
	}

	// 1.35 .. 1.65 (x 12.5 degrees of the front wheels): a full circle at speed in 3 - 4 s
	public static float calculateTurnAngle(int handling, int difficulty) {
		// The range holds for the table's handling values 2..5. Handling 1 would give 1.25.
		return 1.15f + 0.1f * handling;
	}

	// turn angle gained per frame: full steering in about 4 frames
	public static float calculateTurningSpeed(int handling, int difficulty) {
		// Handling 3 gives 0.4 per frame.
		return 0.25f + 0.05f * handling;
	}

	// share of the drift slide lost per frame
	public static float calculateTireFriction(int handling, int difficulty) {
		// The table's handling 2..5 gives 0.16 .. 0.25 per frame.
		return 0.1f + 0.03f * handling;
	}
}
