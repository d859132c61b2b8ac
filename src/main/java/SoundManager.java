/*
 * Static audio and vibration helper for a MIDP application. loadAll preloads one Player per sound
 * effect name. playSfx restarts one of those effects, and playMusic replaces the single looping
 * music player. The playMusic, playSound and vibrate flags decide what actually plays, and init
 * must supply the MIDlet before vibration can be used. checkMusic, check and checkConfirmation are
 * polled to restart stopped or stalled music and to end the one-second confirmation track.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class SoundManager {

	/**
	 * Parallel arrays: an index into extension selects the matching MIME type in contentType.
	 */
	private static final String[] extension = { ".mid", ".wav", ".amr" };
	private static final String[] contentType = { "audio/midi", "audio/x-wav",
			"audio/amr" };
	public static Player m_sound[];
	public static Player music, sfx;

	private static boolean playMusic = false;
	private static boolean playSound = false;
	private static boolean vibrate = false;
	private static int numberOfSounds;
	private static MIDlet midlet;

	public static boolean isPlayMusic() {
		return playMusic;
	}

	public static void setPlayMusic(boolean playMusic) {
		SoundManager.playMusic = playMusic;
	}

	public static boolean isPlaySound() {
		return playSound;
	}

	public static void setPlaySound(boolean playSound) {
		SoundManager.playSound = playSound;
	}

	public static boolean isVibrate() {
		return vibrate;
	}

	public static void setVibrate(boolean vibrate) {
		SoundManager.vibrate = vibrate;
	}

	private static boolean isPaused = false;
	private static int prevSfx = -1;
	
	private static VolumeControl vcMusic;
	private static VolumeControl vcSfx;
	private static int volMusic = 80;
	private static int volSfx = 100;

	private static final long CONF_DURATION = 1000;
	private static long confZero;

	public static void init(MIDlet app){
	  midlet = app;		
	}

	public static void loadAll() {
		// j = 2 selects ".amr" and audio/amr for every effect except index 2, which uses ".mid"
		// and audio/midi; an effect name N loads "/Audio/" + N + ".amr".
		int j = 2;
		numberOfSounds = Constant.sfxName.length;
		m_sound = new Player[numberOfSounds];
		for (int i = 0; i < numberOfSounds; i++) {
			try {
				// sound 2 is a MIDI file, the rest use extension[j]
				m_sound[i] = Manager.createPlayer(new Object().getClass()
						.getResourceAsStream(
								"/Audio/"
										+ Constant.sfxName[i]
										+ ((i == 2) ? SoundManager.extension[0]
												: SoundManager.extension[j])),
						(i == 2) ? SoundManager.contentType[0]
								: SoundManager.contentType[j]);
				// Realizing and prefetching here matters because playSfx starts only players in
				// the REALIZED or PREFETCHED state.
				m_sound[i].realize();
				m_sound[i].prefetch();
				Thread.yield();
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					System.out.println("sound1" + e);
				}
			} catch (Exception e) {
				System.out.println("sound2" + e);
			}
		}
	}

	/**
	 * Closes any current music first, so -1 just stops it. Otherwise, when music is enabled, 0
	 * plays the menu theme and any other value plays the theme for the current world; a loop count
	 * of -1 repeats without end.
	 */
	public static void playMusic(int musicToPlay) {
		if (music != null) {
			try {
				music.stop();
				music.close();
				music = null;
				Thread.sleep(50);
			} catch (Exception e) {
				System.out
						.println("PlayMusic exception while removing current playe.!");
			}
		}
		if (SoundManager.playMusic && (musicToPlay != -1)) {
			try {
				String path = "";
				if (musicToPlay == 0) {
					path = "/Audio/PacManMenuTheme" + SoundManager.extension[0];
				} else {
					path = "/Audio/PacManCupTheme_"
							+ Stats.worldName[GameLogic.gameWorld]
							+ SoundManager.extension[0];
				}
				InputStream is = new Object().getClass().getResourceAsStream(path);

				music = Manager.createPlayer(is, contentType[0]);
				music.setLoopCount(-1);
				music.realize();
				music.prefetch();
				vcMusic = (VolumeControl) music.getControl("VolumeControl");
				vcMusic.setLevel(volMusic);
				music.start();
				// Starting point for the stall check in check().
				prevMusicTime = music.getMediaTime();
			} catch (Exception e) {
				System.out.println("playmusic error");
				System.out.println(e);
			}
		}
	}

	public static void pauseMusic() {
		if (music != null) {
			try {
				music.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Set even if stop throws; while paused, checkMusic does not restart the music.
			isPaused = true;
		}
	}

	public static void resumeMusic() {
		if (music != null) {
			try {
				if (music.getState() != Player.STARTED) {
					music.start();
					prevMusicTime = music.getMediaTime();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			isPaused = false;
		}
	}

	public static void playSfx(int sfxToPlay) {
		// Indexes past the end are ignored here; a negative index throws inside the try below and
		// is only printed.
		if (sfxToPlay >= Constant.sfxName.length)
			return;
		if (SoundManager.playSound) {
			try {
				SoundManager.sfx = SoundManager.m_sound[sfxToPlay];
				vcSfx = (VolumeControl) sfx.getControl("VolumeControl");
				vcSfx.setLevel(volSfx);
				// no effect is started while sound 2 is playing
				if (m_sound[2].getState() != Player.STARTED) {
					// An effect that is already STARTED is not restarted, so repeating the same
					// request while it plays does nothing.
					if (SoundManager.sfx.getState() == Player.REALIZED
							|| SoundManager.sfx.getState() == Player.PREFETCHED) {
						if ((prevSfx != -1) && (prevSfx != sfxToPlay))
							m_sound[prevSfx].stop();
						SoundManager.sfx.setMediaTime(0);
						SoundManager.sfx.start();
						prevSfx = sfxToPlay;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public static void stopAllSfx() {
		if (SoundManager.playSound && m_sound != null) {
			for (int i = 0; i < m_sound.length; i++) {
				try {
					if (m_sound[i].getState() == Player.STARTED) {
						m_sound[i].stop();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void vibration(int duration) {
		if (vibrate) {
			Display.getDisplay(midlet).vibrate(duration);
		}
	}

	/**
	 * Restarts music that has stopped (for example after an interruption), reapplying the volume;
	 * errors are ignored.
	 */
	public static void checkMusic() {
		if (isPaused)
			return;
		if (music != null) {
			if (music.getState() != Player.STARTED) {
				try {
					vcMusic = (VolumeControl) music.getControl("VolumeControl");
					vcMusic.setLevel(volMusic);
					music.start();

				} catch (Exception ex) {
				}
			}
		}
	}

	private static boolean confStarted = false;

	/**
	 * Repeated calls are ignored until the confirmation ends; otherwise any music is closed, track
	 * 1 starts and the start time is recorded.
	 */
	public static void startConfirmation() {
		if (confStarted)
			return;
		playMusic(-1); // stops previous sound(s)
		playMusic(1);
		confZero = System.currentTimeMillis();
		confStarted = true;
	}

	public static void checkConfirmation() {
		if (!confStarted)
			return;
		// Once at least CONF_DURATION (1000 ms) has passed, the music is closed.
		if ((System.currentTimeMillis() - confZero) >= CONF_DURATION) {
			playMusic(-1); // stops the music
			confStarted = false;
		}
	}

	public static void stopConfirmation() {
		if (!confStarted)
			return;
		// Only clears the flag; the music keeps playing.
		confStarted = false;
	}

	private static long prevMusicTime = 0;
	private static boolean playIdle = false;

	public static void check() {
		if (!playMusic)
			return;
		if (music == null)
			return;
		if (music.getState() != Player.STARTED)
			return;
		long currMusicTime = music.getMediaTime();
		// If the media time has not advanced since the last call while the player reports STARTED,
		// start is called again; equal readings of 5000 on two polls trigger a restart.
		if (prevMusicTime == currMusicTime) {
			// it's idle
			try {
				music.start();
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
		prevMusicTime = currMusicTime;
	}
}
