/*
 * Checks NStackedLayout with a 2-pixel gap and two buttons of different label widths in a 200 by
 * 300 panel, once with stretching and once without.
 */
package norman.nplg;

import static org.junit.Assert.assertEquals;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.Rectangle;
import org.junit.Test;

public class NStackedLayoutTest {
   private Button[] stack(Panel panel) {
      Button[] buttons = { new Button("Close"), new Button("A much longer label") };
      for (Button b : buttons) {
         panel.add(b);
      }
      panel.setSize(200, 300);
      panel.doLayout();
      return buttons;
   }

   @Test
   public void stretchedButtonsFillTheWidthBelowEachOther() {
      Panel panel = new Panel(new NStackedLayout(2, true));
      Button[] b = stack(panel);
      Dimension first = b[0].getPreferredSize();
      assertEquals(new Rectangle(0, 0, 200, first.height), b[0].getBounds());
      assertEquals(first.height + 2, b[1].getY());
      assertEquals(200, b[1].getWidth());
      // The preferred height is both heights plus one gap, with none below the last button. The
      // preferred width is the wider button's, since a plain Panel has no insets.
      assertEquals(first.height + 2 + b[1].getPreferredSize().height,
                   panel.getPreferredSize().height);
      assertEquals(b[1].getPreferredSize().width, panel.getPreferredSize().width);
   }

   @Test
   public void unstretchedButtonsKeepTheirWidthAndHiddenOnesTakeNoRoom() {
      Panel panel = new Panel(new NStackedLayout(2, false));
      Button[] b = stack(panel);
      assertEquals(b[0].getPreferredSize().width, b[0].getWidth());
      // Hiding the first button takes it out of the stack, so the second moves to the top and
      // alone sets the preferred height.
      b[0].setVisible(false);
      panel.doLayout();
      assertEquals(0, b[1].getY());
      assertEquals(b[1].getPreferredSize().height, panel.getPreferredSize().height);
   }
}
