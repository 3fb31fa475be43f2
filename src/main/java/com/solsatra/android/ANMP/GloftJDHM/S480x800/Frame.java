/*
 * Uploads ARGB pixels as an OpenGL ES 2D texture, keeping its name, source size and uploaded size.
 * All public entry points reach the private constructor, which needs a GL from GlContextHolder;
 * without one no texture is made and sizes are zero. Flags choose power-of-two padding and
 * RGBA4444 or 8-bit RGBA upload.
 */
package com.solsatra.android.ANMP.GloftJDHM.S480x800;

import android.graphics.Bitmap;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import platform.display.graphics.BitmapHolder;
import platform.display.graphics.GlContextHolder;

/** A cached OpenGL texture handle plus its dimensions. */
public final class Frame {
  public int width;
  public int height;
  public final int paddedWidth;
  public final int paddedHeight;
  /**
   * One-element array because glGenTextures writes names into an array; stays 0 when no GL was
   * available.
   */
  int[] textureId;

  public Frame(BitmapHolder holder) {
    // Builds a temporary Frame and copies its fields, so both objects refer to the same texture
    // name.
    Frame tmp = fromBitmap(holder.getBitmap());
    this.textureId = tmp.textureId;
    this.width = tmp.width;
    this.height = tmp.height;
    this.paddedWidth = tmp.paddedWidth;
    this.paddedHeight = tmp.paddedHeight;
  }

  private Frame(int[] argb, int width, int height) {
    textureId = new int[1];
    GL10 gl = GlContextHolder.getGl();

    if (gl == null) {
      this.width = 0;
      this.height = 0;
      this.paddedWidth = 0;
      this.paddedHeight = 0;
      return;
    }

    this.width = width;
    this.height = height;

    gl.glEnable(3553); // GL_TEXTURE_2D
    gl.glGenTextures(1, this.textureId, 0);
    gl.glBindTexture(3553, this.textureId[0]);
    // Filters are GL_LINEAR when filtering is enabled, else GL_NEAREST; T wraps clamp to edge.
    gl.glTexParameterf(3553, 10241, GLLib.isFilteringEnabled() ? 9729.0f : 9728.0f);
    gl.glTexParameterf(3553, 10240, GLLib.isFilteringEnabled() ? 9729.0f : 9728.0f);
    gl.glTexParameterf(3553, 10243, 33071.0f);

    short[] scratch;
    int dataWidth = width;
    int dataHeight = height;
    int[] src = argb;
    if (FeatureFlags.enableTrialMode) {
      int np2W = GLLib.nextPowerOfTwo(width);
      int np2H = GLLib.nextPowerOfTwo(height);
      // Pads only when a side differs from its power-of-two size; width and height keep the source
      // size.
      if (width != np2W || height != np2H) {
        int[] padded = Sprite.acquireIntBuffer(argb);
        GLLib.resizePixels(argb, padded, width, height, np2W, np2H);
        dataWidth = np2W;
        dataHeight = np2H;
        src = padded;
      }
    }
    this.paddedWidth = dataWidth;
    this.paddedHeight = dataHeight;

    int pixelCount = dataHeight * dataWidth;
    scratch = Sprite.acquireShortBuffer();

    if (FeatureFlags.enableDebugOverlay) {
      // Convert ARGB8888 to RGBA4444.
      for (int i = 0; i < pixelCount; ++i) {
        int pixel = src[i];
        // Keeps the top nibble of each channel and moves alpha last: 0xFF8040C0 becomes 0x84CF.
        scratch[i] = (short) ((short) (((pixel >> 4) & 0xF) << 4)
            | ((short) (((pixel >> 20) & 0xF) << 12)
                | (short) (((pixel >> 12) & 0xF) << 8))
            | (short) ((pixel >> 28) & 0xF));
      }
      gl.glTexImage2D(3553, 0, 6408, dataWidth, dataHeight, 0, 6408, 32819,
          ShortBuffer.wrap(scratch));
    } else {
      // RGBA8888 with R/B swapped in place.
      for (int i = 0; i < pixelCount; ++i) {
        int pixel = src[i];
        // Overwrites src in place, which is the caller's array from fromPixels when no padding is
        // done; 0xFF8040C0 becomes 0xFFC04080, whose bytes read R, G, B, A in little-endian order.
        src[i] = ((pixel & 0xFF) << 16) | (pixel & 0xFF00FF00) | ((pixel >> 16) & 0xFF);
      }
      gl.glTexImage2D(3553, 0, 6408, dataWidth, dataHeight, 0, 6408, 5121,
          IntBuffer.wrap(src));
    }

    gl.glDisable(3553); // GL_TEXTURE_2D
  }

  public void release() {
    GlContextHolder.getGl().glDeleteTextures(1, this.textureId, 0);
  }

  public static Frame createBlank(int width, int height) {
    return fromBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
  }

  private static Frame fromBitmap(Bitmap bitmap) {
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    int[] buf = Sprite.acquireIntBuffer((int[]) null);
    bitmap.getPixels(buf, 0, w, 0, 0, w, h);
    return new Frame(buf, w, h);
  }

  public static Frame fromPixels(int[] pixels, int width, int height) {
    return new Frame(pixels, width, height);
  }
}
