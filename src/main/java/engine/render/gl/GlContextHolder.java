package engine.render.gl;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the GL10 of the current OpenGL ES context; the renderer sets it on the GL thread. Null
 * while there is no context, and then Texture creates nothing.
 */
public final class GlContextHolder {

	private static GL10 gl;

	public static GL10 getGL() {
		return gl;
	}

	public static void setGL(GL10 current) {
		gl = current;
	}
}
