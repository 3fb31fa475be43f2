package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.render.gl.StandInGL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpriteTest {

	StandInGL10 gl = new StandInGL10();

	@Before
	public void setUp() {
		GLLib.setupGL(gl.gl, 320, 480);
		gl.calls.clear();
	}

	static byte[] bytes(int... values) {
		byte[] out = new byte[values.length];
		for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
		return out;
	}

	/** Filled rects 16x16 blue and 8x8 red as frames 0 and 1; animation 0 shows both, animation 1 frame 0 at 5,-3. */
	static Sprite shapeSprite() {
		Sprite s = new Sprite();
		s.load(bytes(0xDF, 0x03, 0, 0, 0, 0,
				2, 0, 0xFE, 0xFF, 0, 0, 0xFF, 16, 16, 0xFE, 0, 0, 0xFF, 0xFF, 8, 8,
				2, 0, 0, 0, 0, 0, 1, 0, 0, 0,
				2, 0, 1, 0, 0, 1, 1, 0, 0, 0, 16, 16, 0, 0, 8, 8,
				3, 0, 0, 1, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1, 5, 0xFD, 0,
				2, 0, 2, 0, 0, 1, 2, 0));
		return s;
	}

	/** The last drawn vertices, e.g. "[10.0, 20.0, ...]". */
	static String lastVertices(StandInGL10 gl) {
		String last = null;
		for (String call : gl.calls) if (call.startsWith("glVertexPointer")) last = call.substring(call.indexOf('['));
		return last;
	}

	@Test
	public void shapeSpriteLoadsAndPaintsFramesAndAnimationsThroughPrimitives() {
		Sprite s = shapeSprite();
		assertEquals(2, s.getFrameCount());
		assertEquals(2, s.getSeqLength(0));
		s.drawModules(GLLib.graphics, 1, 10, 20, 0);
		assertTrue(gl.calls.contains("glColor4f 1.0 0.0 0.0 1.0"));
		assertEquals("[10.0, 20.0, 18.0, 20.0, 10.0, 28.0, 18.0, 28.0]", lastVertices(gl));
		assertTrue(gl.calls.contains("glDrawArrays 5 0 4"));
		s.drawFrameModule(GLLib.graphics, 1, 0, 10, 20, 0);
		assertTrue(gl.calls.contains("glColor4f 0.0 0.0 1.0 1.0"));
		assertEquals("[15.0, 17.0, 31.0, 17.0, 15.0, 33.0, 31.0, 33.0]", lastVertices(gl));
	}

	@Test
	public void withoutGraphicsShapesAreOnlyMeasured() {
		gl.calls.clear();
		shapeSprite().drawModules(null, 0, 10, 20, 0);
		assertFalse(gl.calls.contains("glDrawArrays 5 0 4"));
	}

	/** One 2x2 image module at 2,0 of a 4x2 texture page, palette transparent and orange. */
	static Sprite pageSprite() {
		Sprite s = new Sprite();
		s.load(bytes(0xDF, 0x03, 0x20, 0, 0x40, 0, 0, 0, 0x10, 0,
				1, 0, 0, 2, 0, 0, 0, 2, 2,
				1, 0, 0, 0, 0, 0,
				1, 0, 1, 0, 0, 0, 0, 2, 2,
				1, 0, 0, 1, 0, 0, 0,
				1, 0, 1, 0, 0,
				0x88, 0x88, 0x02, 0x56, 1, 1, 2, 0, 0, 0, 0, 0, 0x80, 0xFF, 0xFF,
				4, 0, 2, 0, 8, 0, 0, 0, 0, 1, 0, 1, 1, 1, 1, 1));
		return s;
	}

	@Test
	public void texturePageSpriteUploadsItsPageAndDrawsModulesAsRegions() {
		Sprite s = pageSprite();
		assertTrue(gl.calls.contains("glGenTextures 1 [1] 0"));
		assertTrue(gl.calls.stream().anyMatch(c -> c.startsWith("glTexImage2D 3553 0 6408 4 2 0 6408 5121")));
		assertEquals(0xFF0080FF, Sprite.getIntBuffer(null)[1]);
		gl.calls.clear();
		s.drawModules(GLLib.graphics, 0, 10, 20, 0);
		assertTrue(gl.calls.contains("glBindTexture 3553 1"));
		assertTrue(gl.calls.contains("glTexCoordPointer 2 5126 0 [0.5, 0.0, 1.0, 0.0, 0.5, 1.0, 1.0, 1.0]"));
		assertEquals("[10.0, 20.0, 12.0, 20.0, 10.0, 22.0, 12.0, 22.0]", lastVertices(gl));
		s.drawModules(GLLib.graphics, 0, 10, 20, 1);
		assertTrue(gl.calls.contains("glTexCoordPointer 2 5126 0 [1.0, 0.0, 0.5, 0.0, 1.0, 1.0, 0.5, 1.0]"));
		assertEquals("[8.0, 20.0, 10.0, 20.0, 8.0, 22.0, 10.0, 22.0]", lastVertices(gl));
	}
}
