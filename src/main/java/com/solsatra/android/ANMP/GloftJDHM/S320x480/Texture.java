/*
 * Creates OpenGL ES 2D textures from pixel arrays or bitmaps and keeps each one's GL name and
 * size. Every path reaches the private constructor, which takes the GL handle from
 * GlContextHolder, sets filtering and edge clamping, converts the pixels and uploads them with
 * glTexImage2D. With no handle, the object gets zero sizes and nothing is uploaded.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import android.graphics.Bitmap;

import engine.graphics.core.BitmapHolder;
import engine.render.gl.GlContextHolder;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class Texture
{
	/**
	 * One-element array filled by glGenTextures; it stays 0 when no GL handle exists.
	 */
	int[] textureIds;
	public final int texHeight;
	public final int texWidth;
	public int width;
	public int height;

	private Texture(int[] pixels, int w, int h)
	{
		this.textureIds = new int[1];
		GL10 gl = GlContextHolder.getGL();
		if (gl == null)
		{
			width = 0;
			height = 0;
			texWidth = 0;
			texHeight = 0;
		} else {
			width = w;
			height = h;
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glGenTextures(1, this.textureIds, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureIds[0]);
			// Both min and mag filters follow GLLib.useLinearFilter(): linear when true, nearest
			// otherwise.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER,
					GLLib.useLinearFilter() ? GL10.GL_LINEAR : GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GLLib.useLinearFilter() ? GL10.GL_LINEAR : GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
					GL10.GL_CLAMP_TO_EDGE);
			texWidth = w;
			texHeight = h;
			// The pixels array and the shared short buffer from Sprite must each hold at least w*h
			// entries.
			int numPixels = texHeight * texWidth; 
			short[] shortBuffer = Sprite.getShortBuffer();
			
			if (GameConfig.debugMode) {
				// ARGB8888 -> RGBA4444
				for (int i = 0; i < numPixels; i++) {
					int p = pixels[i];
					short blue = (short) (((short)(p >> 4 & 0xF)) << 4);
					short red = (short) (((short)(p >> 20 & 0xF)) << 12);
					short green = (short) (((short)(p >> 12 & 0xF)) << 8);
					short alpha = ((short)(p >> 28 & 0xF));
					
					// Example: 0xFF112233 packs to 0x123F, taking the top nibbles of red, green,
					// blue, then alpha.
					shortBuffer[i] = (short)(blue | red | green | alpha);
				}
				gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, texWidth, texHeight, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_SHORT_4_4_4_4, ShortBuffer.wrap(shortBuffer));
			}
			else {
				// swap red and blue channels (ARGB -> ABGR)
				for (int i = 0; i < numPixels; i++) {
					int p = pixels[i];
					
					// Overwrites the caller's array in place, so arrays given to fromPixels change
					// too; for example, 0xFF112233 becomes 0xFF332211.
					pixels[i] = (p & 0xFF00FF00) | ((p & 0xFF) << 16) | ((p >> 16) & 0xFF);
				}
				gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, texWidth, texHeight, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, IntBuffer.wrap(pixels));
			}
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
	}

	public static Texture createBlank(int width, int height) {
		return fromBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	public static Texture fromPixels(int[] pixelBuffer, int w, int h) {
		return new Texture(pixelBuffer, w, h);
	}

	private static Texture fromBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The buffer from Sprite must fit width*height pixels, which are read with a row stride of
		// width.
		int[] pixelBuffer = Sprite.getIntBuffer((int[]) null);
		bitmap.getPixels(pixelBuffer, 0, width, 0, 0, width, height);
		return new Texture(pixelBuffer, width, height);
	}

	public final void delete()
	{
		GL10 gl = GlContextHolder.getGL();
		// Frees only the GL name, and needs GlContextHolder to return a handle.
		gl.glDeleteTextures(1, this.textureIds, 0);
	}

	public Texture(BitmapHolder bitmapHolder) {
		// The temporary texture's name array is shared rather than copied, so both objects refer
		// to one GL texture.
		Texture result = fromBitmap(bitmapHolder.getBitmap());
		
		textureIds = result.textureIds;
		height = result.height;
		width = result.width;
		texHeight = result.texHeight;
		texWidth = result.texWidth;
	}
}
