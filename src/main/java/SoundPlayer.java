import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Holds the game's MIDI players. A sound's id is its slot; a sound that can't be made gets -1,
 * and playing or stopping an id with no player does nothing.
 */
public final class SoundPlayer {

	private Vector players = new Vector();

	public int loadSound(String path) {
		try {
			byte[] data = GraphicsUtil.readResource(path);
			Player player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
			player.realize();
			// Realizing and prefetching at load time means play does not have to do this work
			// first.
			player.prefetch();
			players.addElement(player);
			return players.size() - 1;
		} catch (Exception e) {
		}
		return -1;
	}

	// Plays from the start; loop 0 repeats until stopped, n > 0 plays n times.
	public void play(int id, int loop) {
		try {
			// An id out of range, or one already released, throws here, and the throw is ignored.
			Player player = (Player) players.elementAt(id);
			player.stop();
			player.setMediaTime(0);
			// In the media API a loop count of -1 repeats without end, and 0 is not allowed. That
			// is why 0 maps to -1.
			player.setLoopCount(loop > 0 ? loop : -1);
			player.start();
		} catch (Exception e) {
		}
	}

	public void stop() {
		// Each stop is tried on its own, so one failing player still lets the others stop.
		for (int i = 0; i < players.size(); i++) {
			try {
				((Player) players.elementAt(i)).stop();
			} catch (Exception e) {
			}
		}
	}

	// The caller drops the id afterwards, so the track is released too (close also stops it).
	public void stopTrack(int id) {
		release(id);
	}

	public void release(int id) {
		try {
			((Player) players.elementAt(id)).close();
			// The slot is kept as null, so the ids after it do not shift.
			players.setElementAt(null, id);
		} catch (Exception e) {
		}
	}
}
