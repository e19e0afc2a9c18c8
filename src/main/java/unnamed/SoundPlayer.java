package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Sound effects (/snd/<id>.mid) and looping music (/snd/m<id>.mid) at the set gain; a file that
 * is missing or cannot play stays silent.
 */
public final class SoundPlayer {

	private static int musicGain = 100, effectGain = 100;
	private static Player music, effect;
	private static int musicId = -1;

	public static void setVolume(int music, int effects) {
		musicGain = music;
		effectGain = effects;
		if (musicGain <= 0) {
			close(SoundPlayer.music);
			SoundPlayer.music = null;
		} else if (SoundPlayer.music == null && musicId >= 0) {
			playMusic(musicId);
		}
	}

	public static void play(int id) {
		close(effect);
		effect = effectGain <= 0 ? null : start("/snd/" + id + ".mid", effectGain, 1);
	}

	public static void playMusic(int id) {
		musicId = id;
		close(music);
		music = musicGain <= 0 ? null : start("/snd/m" + id + ".mid", musicGain, -1);
	}

	/** The camera's shutter. */
	public static void playClick() {
		play(43);
	}

	public static void stop() {
		close(music);
		close(effect);
		music = effect = null;
		musicId = -1;
	}

	private static Player start(String file, int gain, int loops) {
		try {
			InputStream in = SoundPlayer.class.getResourceAsStream(file);
			if (in == null) {
				return null;
			}
			Player p = Manager.createPlayer(in, "audio/midi");
			p.realize();
			VolumeControl volume = (VolumeControl) p.getControl("VolumeControl");
			if (volume != null) {
				volume.setLevel(gain);
			}
			p.setLoopCount(loops);
			p.start();
			return p;
		} catch (Exception ex) {
			return null;
		}
	}

	private static void close(Player p) {
		if (p != null) {
			p.close();
		}
	}
}
