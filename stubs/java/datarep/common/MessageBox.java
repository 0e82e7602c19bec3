/*
 * Stand-in for datarep.common.MessageBox, an outside AWT library that no
 * registry serves. It holds only the members this project calls.
 */
package datarep.common;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Modal message box, shown from its constructor until a button is pressed
 * or the box is closed.
 */
public class MessageBox extends Dialog implements ActionListener {
   private String[] buttons;

   /**
    * Shows a message with an OK button.
    * @param parent Parent frame
    * @param title Title of the box
    * @param message Message; lines are split at '\n'
    */
   public MessageBox(Frame parent, String title, String message) {
      this(parent, title, message, new String[] {"", "OK"});
   }

   /**
    * Shows a message with a button for each of buttons[1] onwards. The label
    * of the button pressed is written into buttons[0].
    * @param parent Parent frame
    * @param title Title of the box
    * @param message Message; lines are split at '\n'
    * @param buttons Choice, followed by the button labels
    */
   public MessageBox(Frame parent, String title, String message, String[] buttons) {
      super(parent, title, true);
      this.buttons = buttons;
      String[] lines = message.split("\n", -1);
      Panel text = new Panel(new GridLayout(lines.length, 1));
      for (int i = 0; i < lines.length; i++) {
         text.add(new Label(lines[i]));
      }
      add(text, BorderLayout.CENTER);
      Panel buttonRow = new Panel(new FlowLayout());
      for (int i = 1; i < buttons.length; i++) {
         Button button = new Button(buttons[i]);
         button.addActionListener(this);
         buttonRow.add(button);
      }
      add(buttonRow, BorderLayout.SOUTH);
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            dispose();
         }
      });
      pack();
      setLocationRelativeTo(parent);
      setVisible(true);
   }

   public void actionPerformed(ActionEvent e) {
      buttons[0] = e.getActionCommand();
      dispose();
   }
}
