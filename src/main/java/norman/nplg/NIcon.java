package norman.nplg;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * Icon shown for a plugin in the host's icon column. The name of the icon is
 * the key of the plugin's card.
 */
public class NIcon extends Component {
   private Image image;

   /**
    * Creates an icon.
    * @param name Name of the plugin, shown beside the image
    * @param image Image to show, or <B>null</B>
    */
   public NIcon(String name, Image image) {
      setName(name);
      setFont(new Font("Dialog", Font.PLAIN, 12));
      this.image = image;
   }

   /**
    * Retrieves the preferred size: 32 pixels high, wide enough for the image
    * and the name.
    * @return Preferred size
    */
   public Dimension getPreferredSize() {
      FontMetrics fm = getFontMetrics(getFont());
      return new Dimension(imageWidth() + fm.stringWidth(getName()), 32);
   }

   /**
    * Draws the image and the name inside the bounds of the icon. The host
    * paints the icon with its grid's graphics, so drawing starts at the
    * bounds' position.
    * @param g Graphics to draw with
    */
   public void paint(Graphics g) {
      Rectangle r = getBounds();
      FontMetrics fm = getFontMetrics(getFont());
      if (image != null) {
         g.drawImage(image, r.x, r.y + (r.height - image.getHeight(this)) / 2, this);
      }
      g.setFont(getFont());
      g.drawString(getName(), r.x + imageWidth(),
                   r.y + (r.height + fm.getAscent() - fm.getDescent()) / 2);
   }

   // Width of the image and the space after it
   private int imageWidth() {
      return (image == null) ? 0 : image.getWidth(this) + 4;
   }
}
