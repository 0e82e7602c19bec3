package norman.nplg;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Layout manager that stacks the visible components top to bottom, each at
 * its preferred height.
 */
public class NStackedLayout implements LayoutManager {
   private int gap;
   private boolean stretch;

   /**
    * Creates the layout.
    * @param gap Pixels between two components
    * @param stretch <B>true</B> to make each component as wide as the
    *                container's inside, else each gets its preferred width
    */
   public NStackedLayout(int gap, boolean stretch) {
      this.gap = gap;
      this.stretch = stretch;
   }

   public void addLayoutComponent(String name, Component comp) {}

   public void removeLayoutComponent(Component comp) {}

   /**
    * The widest preferred width and the preferred heights with the gaps
    * between them, plus the insets.
    * @param parent Container to lay out
    * @return Preferred size of the container
    */
   public Dimension preferredLayoutSize(Container parent) {
      Insets insets = parent.getInsets();
      int width = 0;
      int height = 0;
      for (int i = 0; i < parent.getComponentCount(); i++) {
         Component comp = parent.getComponent(i);
         if (comp.isVisible()) {
            Dimension d = comp.getPreferredSize();
            width = Math.max(width, d.width);
            height += d.height + gap;
         }
      }
      // No gap below the last component
      height = Math.max(0, height - gap);
      return new Dimension(width + insets.left + insets.right,
                           height + insets.top + insets.bottom);
   }

   /**
    * Components are always given their preferred height, so this is the
    * preferred size.
    * @param parent Container to lay out
    * @return Minimum size of the container
    */
   public Dimension minimumLayoutSize(Container parent) {
      return preferredLayoutSize(parent);
   }

   /**
    * Places the visible components below each other inside the insets.
    * @param parent Container to lay out
    */
   public void layoutContainer(Container parent) {
      Insets insets = parent.getInsets();
      int width = parent.getWidth() - insets.left - insets.right;
      int y = insets.top;
      for (int i = 0; i < parent.getComponentCount(); i++) {
         Component comp = parent.getComponent(i);
         if (comp.isVisible()) {
            Dimension d = comp.getPreferredSize();
            comp.setBounds(insets.left, y, stretch ? width : d.width, d.height);
            y += d.height + gap;
         }
      }
   }
}
