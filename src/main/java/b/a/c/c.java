package b.a.c;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The sound player factory of the porting layer: makes players from a sound's bytes.
 */
public final class c {

	/** Called before each player is made; the Android player needs no such setting. */
	public static void S(boolean enabled) {
	}

	/** Makes a player from the stream's bytes; the media player finds the format itself. */
	public static e h(InputStream stream) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			for (int n; (n = stream.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
		} catch (Exception ex) {
		}
		return new e(bytes.toByteArray());
	}
}
