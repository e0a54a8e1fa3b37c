/*
 * Stand-in for the OpenGL ES renderer (GL10/GL11), which is not rebuilt here: under Robolectric no
 * GL context exists. A java.lang.reflect.Proxy answers every GL call: it hands out texture and
 * buffer names, answers glGetError with GL_NO_ERROR and counts what is drawn, so a run can report
 * it. Nothing is rendered.
 */
package gl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class GlStandIn {

  /** Draw calls (glDrawArrays, glDrawElements) so far. */
  public static int draws;
  private static int nextName = 1;

  private GlStandIn() {
  }

  public static GL11 create() {
    return (GL11)Proxy.newProxyInstance(GlStandIn.class.getClassLoader(),
        new Class<?>[] {GL10.class, GL11.class}, (proxy, method, args) -> {
          final String name = method.getName();
          if (name.equals("glGenTextures") || name.equals("glGenBuffers")) {
            final int[] names = (int[])args[1];
            for (int i = 0; i < (Integer)args[0]; i++) {
              names[(Integer)args[2] + i] = nextName++;
            }
          } else if (name.startsWith("glDraw")) {
            draws++;
          } else if (name.equals("toString")) {
            return "GlStandIn";
          } else if (name.equals("hashCode")) {
            return System.identityHashCode(proxy);
          } else if (name.equals("equals")) {
            return proxy == args[0];
          }
          final Class<?> type = method.getReturnType();
          if (type == boolean.class) {
            return false;
          }
          return type == int.class ? (Object)0 : null;
        });
  }
}
