package b.a.c;

import android.media.MediaDataSource;
import android.media.MediaPlayer;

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

	e(final byte[] data) {
		try {
			player.setDataSource(new MediaDataSource() {
				@Override
				public int readAt(long position, byte[] buffer, int offset, int size) {
					if (position >= data.length) {
						return -1;
					}
					int n = Math.min(size, data.length - (int) position);
					System.arraycopy(data, (int) position, buffer, offset, n);
					return n;
				}

				@Override
				public long getSize() {
					return data.length;
				}

				@Override
				public void close() {
				}
			});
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
