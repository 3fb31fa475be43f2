package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.render.gl.StandInGL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParticleEmitterTest {

	@Test
	public void emittedParticleDrawsTheFramesOfItsAnimationAsItAges() {
		StandInGL10 gl = new StandInGL10();
		GLLib.setupGL(gl.gl, 320, 480);
		Sprite sprite = SpriteTest.shapeSprite();
		ParticleEmitter emitter = ParticleEmitter.create(1, 0, 1000, 50, 60, 1, 0, 0, 0, 0);
		emitter.initialize();
		emitter.update(10);
		gl.calls.clear();
		emitter.drawSimple(GLLib.graphics, sprite, 0, 0);
		assertTrue(gl.calls.contains("glColor4f 0.0 0.0 1.0 1.0"));
		assertEquals("[50.0, 60.0, 66.0, 60.0, 50.0, 76.0, 66.0, 76.0]", SpriteTest.lastVertices(gl));
		emitter.update(60);
		gl.calls.clear();
		emitter.drawSimple(GLLib.graphics, sprite, 0, 0);
		assertTrue(gl.calls.contains("glColor4f 1.0 0.0 0.0 1.0"));
		emitter.update(1000);
		gl.calls.clear();
		emitter.drawSimple(GLLib.graphics, sprite, 0, 0);
		assertTrue(gl.calls.isEmpty());
	}
}
