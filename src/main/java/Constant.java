/**
 * The index of a name is the number the game passes to SoundManager.playSfx, as 12 for Go and 7
 * for the countdown beep, so keep the order.
 */
public class Constant {
	// sound i is /Audio/<name>.amr, sound 2 is /Audio/<name>.mid
	public static final String[] sfxName = {
		"Fatality",		// 0  fatality, player
		"ItemBox",		// 1  item box picked
		"Finish",		// 2  race finished (MIDI)
		"Lap",			// 3  new lap
		"MenuSelect",	// 4  menu select
		"GumBall",		// 5  gum ball gathered
		"Boost",		// 6  boost
		"Countdown",	// 7  countdown beep
		"Crash",		// 8  crash
		"SlowDown",		// 9  slow-down
		"DriftReady",	// 10 drift boost ready
		"Autopilot",	// 11 autopilot
		"Go",			// 12 start of the race
		"Trap",			// 13 driller trap hit
		"Katamari",		// 14 katamari hit
		"Teleport",		// 15 back on the road
		"FatalityGhost"	// 16 fatality, opponent
	};
}
