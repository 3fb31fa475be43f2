package a.b.a.a;

import java.io.IOException;

/**
 * Opens connections by URL.
 */
public final class a_2 {

	public static b.a.a.c d(String url) throws IOException {
		return new b.a.a.c(url);
	}
}
