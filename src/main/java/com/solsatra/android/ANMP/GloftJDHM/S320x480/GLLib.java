package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import android.util.Log;

import com.solsatra.android.ANMP.GloftJDHM.R;
import com.solsatra.android.wrapper.ActivityHolder;

import engine.render.gl.GlContextHolder;
import engine.render.gl.Graphics;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

/**
 * The layer under the game: frame clock, clip, colour and effect state, the drawing primitives on
 * OpenGL ES 1.x (the GL10 in GlContextHolder; nothing is drawn while it is null), maths tables,
 * random numbers, logging and the pack reader. Coordinates are the 320x480 logical screen, y down;
 * setupGL maps them onto the view. frameDt is the last frame's time and currentTime the game
 * clock, both in ms.
 *
 * <p>A pack is an asset file of numbered entries (sounds, sprites, game data), little-endian:
 * <pre>
 * u16 count               number of entries
 * u32 offset[count + 1]   entry i is the bytes offset[i] .. offset[i + 1] of the data, counted
 *                         from the first byte after type[]; offset[0] = 0
 * u8  type[count]         0 data, 1 MIDI, 2 WAV, 3 MP3, 4 Ogg (getSoundType gives the MIME type)
 * ...                     the data
 * </pre>
 */
class GLLib {

    static int frameDt, currentTime;
    /** While true no sound starts. */
    static boolean paused;
    /** Period of the scale effect's counter, effectParams[13][6]; never 0. */
    static int updatePeriod = 1;
    static int screenWidth = GameConfig.screenWidth, screenHeight = GameConfig.screenHeight;
    static int clipX, clipY, clipWidth = screenWidth, clipHeight = screenHeight;
    static Graphics graphics = new Graphics();
    /**
     * Bit n is set while effect n is on. 13 scale: [1] percent, [3] x and [4] y percent, [5] scale
     * whole modules about their centre. 15 quad: see transformPoint. 19 tint: [0] ARGB, [1] 0
     * modulate, 1 GL fog.
     */
    static int effectFlags;
    static int[][] effectParams = new int[20][8];
    static float transformedX, transformedY;
    /** Angles go round in 256 steps. */
    static final int fullCircle = 256, quarterCircle = 64, quarterTurn = 64;
    /** Type of the pack entry read last. */
    static int lastDataType;
    /** The game's server: the setting game_server_url, unless set before (a test sets a stand-in's). */
    static String gameServerUrl;

    private static int viewWidth = screenWidth, viewHeight = screenHeight;
    private static int color = 0xff000000;
    private static float scaleX = 100, scaleY = 100;
    private static boolean scaleCentred;
    private static final FloatBuffer vertices = floats(80), texCoords = floats(8), colors = floats(16);
    /** Per MIDP transform: the source corner (bit 0 right, bit 1 bottom) at the top-left, top-right, bottom-right and bottom-left. */
    private static final int[][] corners = {{0, 1, 3, 2}, {2, 3, 1, 0}, {1, 0, 2, 3}, {3, 2, 0, 1}, {0, 2, 3, 1}, {2, 0, 1, 3}, {1, 3, 2, 0}, {3, 1, 0, 2}};
    private static final String[] soundTypes = {"application/octet-stream", "audio/midi", "audio/x-wav", "audio/mpeg", "audio/ogg"};
    private static final int[] cosTable = new int[fullCircle];
    private static final Random randomizer = new Random();
    private static byte[] pack;
    private static String packName;

    static {
        for (int i = 0; i < fullCircle; i++) {
            cosTable[i] = (int) Math.round(Math.cos(i * 2 * Math.PI / fullCircle) * 256);
        }
        effectParams[13][1] = effectParams[13][3] = effectParams[13][4] = 100;
    }

    private static FloatBuffer floats(int n) {
        return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * Takes a new GL context: keeps it in GlContextHolder and maps the logical screen onto a view
     * of viewW x viewH pixels, with alpha blending, linear fog (Sprite's fog tint needs it at eye
     * z = 0) and vertex arrays.
     */
    static void setupGL(GL10 gl, int viewW, int viewH) {
        GlContextHolder.setGL(gl);
        viewWidth = viewW;
        viewHeight = viewH;
        gl.glViewport(0, 0, viewW, viewH);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, screenWidth, screenHeight, 0, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glFogf(GL10.GL_FOG_MODE, GL10.GL_LINEAR);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        setBlendMode(1);
        setClip(0, 0, screenWidth, screenHeight);
    }

    static void setClip(int x, int y, int w, int h) {
        clipX = x;
        clipY = y;
        clipWidth = w;
        clipHeight = h;
        GL10 gl = GlContextHolder.getGL();
        if (gl != null) {
            gl.glEnable(GL10.GL_SCISSOR_TEST);
            gl.glScissor(x * viewWidth / screenWidth, (screenHeight - y - h) * viewHeight / screenHeight,
                    w * viewWidth / screenWidth, h * viewHeight / screenHeight);
        }
    }

    /** Sets an opaque colour; the alpha byte is ignored. */
    static void setColor(int rgb) {
        color = 0xff000000 | rgb;
    }

    /** Sets a colour with alpha, for fillAlphaRect. */
    static void setAlphaColor(int argb) {
        color = argb;
    }

    /** Texture mode of the next images: 4 tints them with the GL colour, any other draws them as they are. */
    static void setBlendMode(int mode) {
        GL10 gl = GlContextHolder.getGL();
        if (gl != null) {
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, mode == 4 ? GL10.GL_MODULATE : GL10.GL_REPLACE);
        }
    }

    /** GLLib draws at once, so nothing is held back. */
    static void flush() {
    }

    /** Draws the x, y pairs untextured in the current colour with the given alpha. */
    private static void draw(int mode, float alpha, float... xy) {
        GL10 gl = GlContextHolder.getGL();
        if (gl == null) {
            return;
        }
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glColor4f((color >> 16 & 0xff) / 255f, (color >> 8 & 0xff) / 255f, (color & 0xff) / 255f, alpha);
        vertices.clear();
        vertices.put(xy).flip();
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glDrawArrays(mode, 0, xy.length / 2);
    }

    static void fillRect(float x, float y, float w, float h) {
        draw(GL10.GL_TRIANGLE_STRIP, 1, x, y, x + w, y, x, y + h, x + w, y + h);
    }

    /** fillRect with the alpha of setAlphaColor. */
    static void fillAlphaRect(float x, float y, float w, float h) {
        draw(GL10.GL_TRIANGLE_STRIP, (color >>> 24) / 255f, x, y, x + w, y, x, y + h, x + w, y + h);
    }

    /** A scroll bar. */
    static void fillBar(float x, float y, float w, float h) {
        fillRect(x, y, w, h);
    }

    static void drawRect(float x, float y, float w, float h) {
        draw(GL10.GL_LINE_LOOP, 1, x, y, x + w, y, x + w, y + h, x, y + h);
    }

    static void drawLine(float x1, float y1, float x2, float y2) {
        draw(GL10.GL_LINES, 1, x1, y1, x2, y2);
    }

    static void fillTriangle(float x1, float y1, float x2, float y2, float x3, float y3) {
        draw(GL10.GL_TRIANGLES, 1, x1, y1, x2, y2, x3, y3);
    }

    /** The arc of the ellipse in the box, start and arc in degrees counter-clockwise from 3 o'clock. */
    static void fillArc(float x, float y, float w, float h, int start, int arc) {
        arc(GL10.GL_TRIANGLE_FAN, x, y, w, h, start, arc);
    }

    static void drawArc(float x, float y, float w, float h, int start, int arc) {
        arc(GL10.GL_LINE_STRIP, x, y, w, h, start, arc);
    }

    private static void arc(int mode, float x, float y, float w, float h, int start, int arc) {
        int n = Math.min(32, Math.abs(arc) / 12 + 2);
        boolean fill = mode == GL10.GL_TRIANGLE_FAN;
        float[] xy = new float[(fill ? n + 1 : n) * 2];
        int k = 0;
        if (fill) {
            xy[k++] = x + w / 2;
            xy[k++] = y + h / 2;
        }
        for (int i = 0; i < n; i++) {
            double a = Math.toRadians(start + (double) arc * i / (n - 1));
            xy[k++] = x + w / 2 * (float) (1 + Math.cos(a));
            xy[k++] = y + h / 2 * (float) (1 - Math.sin(a));
        }
        draw(mode, 1, xy);
    }

    /** dir: 4 c1 left to c2 right, 8 c1 right, 16 c1 top to c2 bottom, 32 c1 bottom. Opaque. */
    static void fillGradientRect(float x, float y, float w, float h, int c1, int c2, int dir) {
        gradient(x, y, w, h, c1 | 0xff000000, c2 | 0xff000000, dir);
    }

    static void fillAlphaGradientRect(float x, float y, float w, float h, int c1, int c2, int dir) {
        gradient(x, y, w, h, c1, c2, dir);
    }

    private static void gradient(float x, float y, float w, float h, int c1, int c2, int dir) {
        GL10 gl = GlContextHolder.getGL();
        if (gl == null) {
            return;
        }
        int first = dir == 4 || dir == 16 ? c1 : c2, second = first == c1 ? c2 : c1;
        boolean across = dir == 4 || dir == 8;
        colors.clear();
        for (int c : new int[]{first, across ? second : first, across ? first : second, second}) {
            colors.put((c >> 16 & 0xff) / 255f).put((c >> 8 & 0xff) / 255f).put((c & 0xff) / 255f).put((c >>> 24) / 255f);
        }
        colors.flip();
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colors);
        fillRect(x, y, w, h);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }

    /**
     * Draws the w x h region at sx, sy of the texture, turned by the MIDP transform (0 none, 1
     * mirror+180, 2 mirror, 3 180, 4 mirror+270, 5 90, 6 270, 7 mirror+90) and scaled by setScale,
     * with the MIDP anchor (1 hcentre, 2 vcentre, 4 left, 8 right, 16 top, 32 bottom) at x, y.
     */
    static void drawRegion(Texture tex, int sx, int sy, int w, int h, int transform, float x, float y, int anchor) {
        int uw = transform >= 4 ? h : w, uh = transform >= 4 ? w : h;
        float dw = uw * scaleX / 100, dh = uh * scaleY / 100;
        float ax = (anchor & 8) != 0 ? 1 : (anchor & 1) != 0 ? 0.5f : 0;
        float ay = (anchor & 32) != 0 ? 1 : (anchor & 2) != 0 ? 0.5f : 0;
        x += (scaleCentred ? 0.5f : ax) * (uw - dw) - ax * uw;
        y += (scaleCentred ? 0.5f : ay) * (uh - dh) - ay * uh;
        drawRegionQuad(tex, sx, sy, w, h, transform, x, y, x + dw, y, x + dw, y + dh, x, y + dh);
    }

    /** drawRegion onto a quad given by its top-left, top-right, bottom-right and bottom-left corners. */
    static void drawRegionQuad(Texture tex, int sx, int sy, int w, int h, int transform,
            float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
        GL10 gl = GlContextHolder.getGL();
        if (gl == null) {
            return;
        }
        float[] u = {(float) sx / tex.texWidth, (float) (sx + w) / tex.texWidth};
        float[] v = {(float) sy / tex.texHeight, (float) (sy + h) / tex.texHeight};
        int[] c = corners[transform & 7];
        texCoords.clear();
        for (int corner : new int[]{c[0], c[1], c[3], c[2]}) {
            texCoords.put(u[corner & 1]).put(v[corner >> 1]);
        }
        texCoords.flip();
        vertices.clear();
        vertices.put(new float[]{x0, y0, x1, y1, x3, y3, x2, y2}).flip();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, tex.textureIds[0]);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    /** Scale of drawRegion in percent, about the anchor or, when centred, about the region's centre. */
    static void setScale(float sx, float sy, boolean centred) {
        scaleX = sx;
        scaleY = sy;
        scaleCentred = centred;
    }

    static void setScalePercent(int sx, int sy, boolean centred) {
        setScale(sx, sy, centred);
    }

    /** The scale effect's x scale in percent. */
    static int getScaleX() {
        return effectParams[13][1] * effectParams[13][3] / 100;
    }

    static int getScaleY() {
        return effectParams[13][1] * effectParams[13][4] / 100;
    }

    static boolean isFilteringEnabled() {
        return GameConfig.enableFiltering;
    }

    static boolean useLinearFilter() {
        return GameConfig.enableFiltering;
    }

    static void enableEffect(int effect) {
        effectFlags |= 1 << effect;
    }

    static void disableEffect(int effect) {
        effectFlags &= ~(1 << effect);
    }

    /**
     * Effect 15 on a point of a frame whose rectangle (rw x rh) has its top-left at x, y: m0..m3
     * are a 2x2 matrix in percent about the rectangle's centre, m4, m5 a shift. The local point
     * lx, ly is relative to the rectangle; the result goes to transformedX/Y.
     */
    static void transformPoint(float x, float y, float m0, float m1, float m2, float m3, float m4, float m5,
            float lx, float ly, int rw, int rh) {
        float cx = lx - rw / 2f, cy = ly - rh / 2f;
        transformedX = x + rw / 2f + (m0 * cx + m1 * cy) / 100 + m4;
        transformedY = y + rh / 2f + (m2 * cx + m3 * cy) / 100 + m5;
    }

    /** Cosine times 256 of an angle in 256ths of a circle. */
    static int cos(int angle) {
        return cosTable[angle & (fullCircle - 1)];
    }

    static int cosine(int angle) {
        return cos(angle);
    }

    static int sin(int angle) {
        return cos(angle - quarterCircle);
    }

    /** Tangent times 256, 65536 where the cosine is 0. */
    static int tangent(int angle) {
        int c = cos(angle);
        return (sin(angle) << 8) / (c == 0 ? 1 : c);
    }

    /** The direction of x, y in 256ths of a circle, 0 to 255, counter-clockwise with y up. */
    static int angle(int x, int y) {
        return (int) Math.round(Math.atan2(y, x) * fullCircle / (2 * Math.PI)) & (fullCircle - 1);
    }

    static int distance(int dx, int dy) {
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    /** A random number from a up to but not including b; a when b is not above a. */
    static int random(int a, int b) {
        return b > a ? a + randomizer.nextInt(b - a) : a;
    }

    static int randomInt(int a, int b) {
        return random(a, b);
    }

    static int randomRange(int a, int b) {
        return random(a, b);
    }

    /** Opens a pack from the app's assets; the last pack opened stays in memory. */
    static void openPack(String name) {
        if (name.equals(packName)) {
            return;
        }
        pack = null;
        packName = null;
        try (InputStream in = ActivityHolder.getContext().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            pack = out.toByteArray();
            packName = name;
        } catch (Exception e) {
            debugLog("openPack " + name + ": " + e);
        }
    }

    /** Entry index of the open pack, or null when there is none; sets lastDataType. */
    static byte[] readPackData(int index) {
        int count = pack == null ? 0 : readShort(pack, 0) & 0xffff;
        if (index < 0 || index >= count) {
            return null;
        }
        int data = 2 + (count + 1) * 4 + count;
        lastDataType = pack[data - count + index];
        return Arrays.copyOfRange(pack, data + readInt(pack, 2 + index * 4), data + readInt(pack, 6 + index * 4));
    }

    /** The MIME type of a pack entry type. */
    static String getSoundType(int type) {
        return soundTypes[type > 0 && type < soundTypes.length ? type : 0];
    }

    static short readShort(byte[] data, int pos) {
        return (short) ((data[pos] & 0xff) | data[pos + 1] << 8);
    }

    private static int readInt(byte[] data, int pos) {
        return (readShort(data, pos) & 0xffff) | readShort(data, pos + 2) << 16;
    }

    /** A loading progress tick; there is no loading bar to move. */
    static void loadingStep() {
    }

    static void debugLog(String message) {
        Log.d("GLLib", message);
    }

    static void log(String message) {
        debugLog(message);
    }

    /** A tracking report (tag, argument, value), posted to the game's server on /request. */
    static void sendRequest(String tag, int arg, int value) {
        debugLog("request " + tag + " " + arg + " " + value);
        request("/request", "{\"tag\":" + JSONObject.quote(tag) + ",\"arg\":" + arg + ",\"value\":" + value + "}");
    }

    /** Starts a request to path on the game's server on the connector's thread: a GET, or a POST of the JSON body. */
    static HttpConnector request(String path, String body) {
        if (gameServerUrl == null) {
            gameServerUrl = ActivityHolder.getContext().getString(R.string.game_server_url);
        }
        HttpConnector connector = new HttpConnector();
        if (body == null) {
            connector.startGet(gameServerUrl, path);
        } else {
            connector.startPost(gameServerUrl + path, body);
        }
        return connector;
    }

    /** Waits for the connector's request to end: the server's answer, or null when there was none. */
    static String answer(HttpConnector connector) {
        while (connector.isInProgress()) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
        return connector.response;
    }
}
