package engine.graphics.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * An image decoded from a stream, such as a friend's picture, on android.graphics.Bitmap.
 */
public final class BitmapHolder {

	private final Bitmap bitmap;

	private BitmapHolder(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	/** Returns null when the stream holds no image. */
	public static BitmapHolder decode(InputStream in) {
		Bitmap b = BitmapFactory.decodeStream(in);
		return b == null ? null : new BitmapHolder(b);
	}

	/** Decodes the image and scales it to width x height. */
	public static BitmapHolder decodeScaled(InputStream in, int width, int height) {
		Bitmap b = BitmapFactory.decodeStream(in);
		return b == null ? null : new BitmapHolder(Bitmap.createScaledBitmap(b, width, height, true));
	}
}
