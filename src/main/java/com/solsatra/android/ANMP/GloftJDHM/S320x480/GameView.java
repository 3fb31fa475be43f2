package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's view: a GL surface whose renderer loads the game's data on the GL thread, then runs
 * one game frame per drawn frame. Swipes and the D-pad become the game's actions: 1 up, 2 right,
 * 3 down, 4 left.
 */
public class GameView extends GLSurfaceView implements GLSurfaceView.Renderer {

    /** A swipe shorter than this many pixels is not an action. */
    private static final int SWIPE = 30;

    private boolean loaded;
    private long start;
    private long last;
    private float downX;
    private float downY;

    public GameView(Context context) {
        super(context);
        setPreserveEGLContextOnPause(true);
        setRenderer(this);
        setFocusableInTouchMode(true);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLLib.setupGL(gl, GLLib.screenWidth, GLLib.screenHeight);
        if (!loaded) {
            Display2.load();
            loaded = true;
            start = last = SystemClock.uptimeMillis();
            // the game's report loops run while the view lives; the store gets ready silently
            Display2.batchSenderThread = new Thread(new StringBatchSender14());
            Display2.batchSenderThread.start();
            Display2.drawRequestThread = new Thread(new DrawRequestLoop());
            Display2.drawRequestThread.start();
            new Thread(new IapReadyTask(FeatureFlags.onlineConfig)).start();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLLib.setupGL(gl, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long now = SystemClock.uptimeMillis();
        int dt = (int) Math.min(100, now - last);
        last = now;
        Display2.step(dt, (int) (now - start));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            if (Math.max(Math.abs(dx), Math.abs(dy)) >= SWIPE) {
                Display2.queueInput(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 2 : 4) : (dy < 0 ? 1 : 3));
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int action = keyCode == KeyEvent.KEYCODE_DPAD_UP ? 1 : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 2
                : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 3 : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? 4 : 0;
        if (action == 0) {
            return super.onKeyDown(keyCode, event);
        }
        Display2.queueInput(action);
        return true;
    }

    @Override
    public void onPause() {
        Display2.setPaused(true);
        super.onPause();
    }

    @Override
    protected void onDetachedFromWindow() {
        Display2.batchSenderThread = Display2.drawRequestThread = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onResume() {
        super.onResume();
        Display2.setPaused(false);
        last = SystemClock.uptimeMillis();
    }
}
