package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.render.gl.StandInGL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLLibTest {

	@Test
	public void drawRegionTurnsScalesAndAnchorsTheRegion() {
		StandInGL10 gl = new StandInGL10();
		GLLib.setupGL(gl.gl, 640, 960);
		Texture tex = Texture.fromPixels(new int[8], 4, 2);
		GLLib.setScale(200, 200, false);
		GLLib.drawRegion(tex, 0, 0, 4, 2, 5, 100, 100, 3);
		GLLib.setScale(100, 100, false);
		assertTrue(gl.calls.contains("glTexCoordPointer 2 5126 0 [0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0, 0.0]"));
		assertEquals("[98.0, 96.0, 102.0, 96.0, 98.0, 104.0, 102.0, 104.0]", SpriteTest.lastVertices(gl));
		GLLib.setClip(10, 20, 100, 50);
		assertTrue(gl.calls.contains("glScissor 20 820 200 100"));
	}

	@Test
	public void mathsUseAFullCircleOf256AndHalfOpenRandomRanges() {
		assertEquals(256, GLLib.cos(0));
		assertEquals(0, GLLib.cos(GLLib.quarterCircle));
		assertEquals(256, GLLib.sin(GLLib.quarterCircle));
		assertEquals(-256, GLLib.cos(GLLib.fullCircle / 2 + GLLib.fullCircle));
		assertEquals(256, GLLib.tangent(32));
		assertEquals(64, GLLib.angle(0, 5));
		assertEquals(128, GLLib.angle(-5, 0));
		assertEquals(5, GLLib.distance(3, -4));
		assertEquals(0, GLLib.random(0, 1));
		assertEquals(3, GLLib.random(3, 3));
		for (int i = 0; i < 50; i++) {
			int r = GLLib.random(-1, 1);
			assertTrue(r == -1 || r == 0);
		}
	}
}
