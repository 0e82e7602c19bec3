package norman;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;

/**
 * Test helper: finds the message box that another thread is showing, reads it and presses buttons.
 */
public class UiDriver {
   /** Waits for a showing message box with this title. */
   public static Dialog await(String title) throws InterruptedException {
      for (int tries = 0; tries < 200; tries++) {
         for (Window w : Window.getWindows()) {
            if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
               return (Dialog) w;
            }
         }
         Thread.sleep(50);
      }
      throw new AssertionError("No message box " + title);
   }

   /** The box's lines, joined by '\n'. */
   public static String text(Container box) {
      StringBuilder text = new StringBuilder();
      for (Component c : box.getComponents()) {
         if (c instanceof Label) {
            text.append(text.length() > 0 ? "\n" : "").append(((Label) c).getText());
         }
         else if (c instanceof Container) {
            String inner = text((Container) c);
            text.append(text.length() > 0 && inner.length() > 0 ? "\n" : "").append(inner);
         }
      }
      return text.toString();
   }

   /** Presses the button with this label. */
   public static void press(Container box, String label) {
      for (Component c : box.getComponents()) {
         if (c instanceof Button && label.equals(((Button) c).getLabel())) {
            c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, label));
            return;
         }
         else if (c instanceof Container) {
            press((Container) c, label);
         }
      }
   }
}
