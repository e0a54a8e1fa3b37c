/*
 * Part of the launcher (see Launcher): describes what the current screen shows, from its widget
 * tree, so a run can be read without a display.
 */
package launcher;

import mojo.Rect;
import mojo.TextRendererImpl;
import net.brinevio.bukaDEMO.Button;
import net.brinevio.bukaDEMO.Command;
import net.brinevio.bukaDEMO.FadeTransition;
import net.brinevio.bukaDEMO.Game;
import net.brinevio.bukaDEMO.Group;
import net.brinevio.bukaDEMO.IconWidget;
import net.brinevio.bukaDEMO.ListItem;
import net.brinevio.bukaDEMO.PlayScreen;
import net.brinevio.bukaDEMO.SplashScreen;

final class ScreenPrinter {

  private ScreenPrinter() {
  }

  static void describe(final Object screen, final StringBuilder out) throws Exception {
    if (screen instanceof SplashScreen) {
      out.append("   splash phase ").append(Host.get(screen, "phase")).append('\n');
    } else if (screen instanceof FadeTransition) {
      final Object next = Host.get(screen, "next");
      out.append("   fading: ").append(next == null ? "-" : next.getClass().getSimpleName()).append('\n');
    } else if (screen instanceof PlayScreen) {
      out.append("   round: score ").append(Host.get(Game.instance, "score"))
          .append(", tick ").append(Host.get(Game.instance, "tick"))
          .append(", shot hits ").append(Host.get(Game.instance, "shotHits")).append('\n');
    }
    if (screen != null) {
      final Object label = Host.get(screen, "textRenderer");
      if (label instanceof TextRendererImpl) {
        out.append("   label: ").append(((TextRendererImpl)label).getText().replace('\n', ' ')).append('\n');
      }
      final Object stage = Host.get(screen, "stage");
      if (stage instanceof Group) {
        widgets((Group)stage, out, "   ");
      }
    }
  }

  private static void widgets(final Group group, final StringBuilder out, final String indent) {
    for (int i = 0; i < group.getChildCount(); i++) {
      final Command child = group.getChild(i);
      if (!child.visible) {
        continue;
      }
      final Rect r = child.getBounds();
      if (child instanceof ListItem) {
        out.append(indent).append('"').append(((ListItem)child).getText().replace("\n", "\\n")).append("\"\n");
      } else if (child instanceof Button) {
        out.append(indent).append("[button id ").append(child.getId()).append(" at ").append(r.x + r.width / 2)
            .append(',').append(r.y + r.height / 2).append("]\n");
        widgets((Group)child, out, indent + "  ");
      } else if (child instanceof IconWidget) {
        out.append(indent).append("(icon)\n");
      } else if (child instanceof Group) {
        widgets((Group)child, out, indent);
      }
    }
  }
}
