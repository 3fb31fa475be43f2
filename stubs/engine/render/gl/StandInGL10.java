package engine.render.gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * STAND-IN for the device's OpenGL ES 1.x driver, which the host (Robolectric) does not have. Its
 * gl accepts every GL10 call and draws nothing; glGenTextures hands out texture names 1, 2, 3...
 * Each call is kept in calls as its name and arguments (float buffers by their contents), so that
 * what was drawn can be read back.
 */
public final class StandInGL10 implements InvocationHandler {

	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
	public final List<String> calls = new ArrayList<>();
	private int nextTexture = 1;

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		StringBuilder call = new StringBuilder(method.getName());
		if (method.getName().equals("glGenTextures")) {
			int[] names = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) {
				names[(Integer) args[2] + i] = nextTexture++;
			}
		}
		for (Object arg : args == null ? new Object[0] : args) {
			if (arg instanceof FloatBuffer) {
				FloatBuffer b = ((FloatBuffer) arg).duplicate();
				float[] values = new float[b.remaining()];
				b.get(values);
				arg = Arrays.toString(values);
			}
			call.append(' ').append(arg instanceof int[] ? Arrays.toString((int[]) arg) : arg);
		}
		calls.add(call.toString());
		Class<?> type = method.getReturnType();
		return type == int.class ? Integer.valueOf(0) : type == boolean.class ? Boolean.FALSE : null;
	}
}
