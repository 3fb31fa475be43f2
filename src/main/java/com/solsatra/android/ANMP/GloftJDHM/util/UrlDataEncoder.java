package com.solsatra.android.ANMP.GloftJDHM.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a URL query for the data parameter (sent with enc=1): its UTF-8 bytes in URL-safe
 * Base64 without padding, which the server decodes back.
 */
public final class UrlDataEncoder {

	public static String encode(String query) {
		return Base64.encodeToString(query.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}
}
