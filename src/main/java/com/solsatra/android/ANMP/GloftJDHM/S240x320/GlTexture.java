/*
 * Uploads ARGB pixels, from a Bitmap or a raw array, into one OpenGL ES texture and keeps its id
 * and size. Without a current GL context every size stays zero and no texture is generated. The
 * pixel array is rewritten in place during upload, so callers must not expect it to remain in ARGB
 * order.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import platform.ui.graphics.BitmapHolder;
import platform.ui.graphics.GlContextHolder;

public final class GlTexture {
   public final int textureWidth;
   public final int textureHeight;
   int[] ids;
   public int width;
   public int height;

   /**
    * Copies all fields from a temporary texture, so both share the same ids array.
    */
   public GlTexture(BitmapHolder holder) {
      GlTexture texture = fromBitmap(holder.getBitmap());
      this.ids = texture.ids;
      this.width = texture.width;
      this.height = texture.height;
      this.textureWidth = texture.textureWidth;
      this.textureHeight = texture.textureHeight;
   }

   private GlTexture(int[] pixels, int width, int height) {
      this.ids = new int[1];
      GL10 gl = GlContextHolder.getGl();
      if(gl == null) {
         this.textureWidth  = 0;
         this.textureHeight = 0;
         this.width  = 0;
         this.height = 0;
      } else {
         this.width  = width;
         this.height = height;
         // Texturing is enabled only around the upload and disabled again once it finishes.
         gl.glEnable(3553);
         gl.glGenTextures(1, this.ids, 0);
         gl.glBindTexture(3553, this.ids[0]);
         gl.glTexParameterf(3553, 10241, GLLib.useLinearFiltering()?9729.0F:9728.0F);
         gl.glTexParameterf(3553, 10240, !GLLib.useLinearFiltering()?9728.0F:9729.0F);
         gl.glTexParameterf(3553, 10243, 33071.0F);
         this.textureWidth  = width;
         this.textureHeight = height;
         // pixels must hold at least width * height ints.
         int count = this.textureHeight * this.textureWidth;
         Sprite.prepare();

         // Swap the red and blue channels for the GL RGBA upload.
         for(int i = 0; i < count; ++i) {
            int pixel = pixels[i];
            // For example, 0xFF112233 becomes 0xFF332211.
            pixels[i] = pixel >> 16 & 255 | pixel << 16 & 16711680 | pixel & 0xff00ff00;
         }

         gl.glTexImage2D(3553, 0, 6408, this.textureWidth, this.textureHeight, 0, 6408, 5121, IntBuffer.wrap(pixels));
         gl.glDisable(3553);
      }

   }

   public static GlTexture createBlank(int width, int height) {
      return fromBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
   }

   private static GlTexture fromBitmap(Bitmap bitmap) {
      int width  = bitmap.getWidth();
      int height = bitmap.getHeight();
      int[] pixels = Sprite.acquireBuffer((int[])null);
      // Fills the shared buffer row by row with a stride of width, so the buffer must hold width *
      // height ints.
      bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
      return new GlTexture(pixels, width, height);
   }

   public static GlTexture fromPixels(int[] pixels, int width, int height) {
      return new GlTexture(pixels, width, height);
   }

   public final void release() {
      // Deletes the GL texture named in ids[0].
      GlContextHolder.getGl().glDeleteTextures(1, this.ids, 0);
   }
}
