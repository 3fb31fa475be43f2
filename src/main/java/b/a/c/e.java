package b.a.c;

import android.media.MediaPlayer;

import com.solsatra.android.wrapper.ActivityHolder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A sound player on Android's media player. getState gives 0 closed, 100 unrealized, 200 realized,
 * 300 prefetched or 400 started; stop pauses, so start goes on from there. Its volume control is
 * itself.
 */
public final class e implements b_2, b.a.c.a.a_2 {

	private final MediaPlayer player = new MediaPlayer();
	private volatile int state = 100;
	private int loopCount = 1;
	private int loopsLeft;

	e(byte[] data) {
		try {
			// Through a file: the media player reads from memory only from API 23 on (minSdk is 21).
			File file = File.createTempFile("sound", null, ActivityHolder.getContext().getCacheDir());
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(data);
			}
			player.setDataSource(file.getPath());
			file.delete();
			state = 200;
		} catch (Exception ex) {
		}
		// A count above 1 plays the sound again until it has run that many times.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				synchronized (e.this) {
					if (state == 400 && --loopsLeft > 0) {
						mp.start();
					} else if (state == 400) {
						state = 300;
					}
				}
			}
		});
	}

	public int getState() {
		return state;
	}

	/** Prefetches: prepares the media player. */
	public synchronized void oV() {
		if (state == 200) {
			try {
				player.prepare();
				state = 300;
			} catch (Exception ex) {
			}
		}
	}

	/** Deallocates: a prefetched player goes back to realized. */
	public synchronized void oW() {
		if (state == 300) {
			player.stop();
			state = 200;
		}
	}

	/** Sets how many times start plays the sound; -1 loops until stopped. */
	public synchronized void eZ(int count) {
		loopCount = count;
		player.setLooping(count == -1);
	}

	public synchronized void start() {
		oV();
		if (state == 300) {
			loopsLeft = loopCount;
			player.start();
			state = 400;
		}
	}

	public synchronized void stop() {
		if (state == 400) {
			player.pause();
			state = 300;
		}
	}

	public synchronized void close() {
		if (state != 0) {
			player.release();
			state = 0;
		}
	}

	public Object dw(String name) {
		return "VolumeControl".equals(name) ? this : null;
	}

	public void fa(int level) {
		float v = Math.max(0, Math.min(100, level)) / 100f;
		player.setVolume(v, v);
	}
}
