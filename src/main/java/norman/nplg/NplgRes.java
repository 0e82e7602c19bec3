package norman.nplg;

import java.awt.Color;
import java.util.ListResourceBundle;

/**
 * Resource bundle for UI localization.
 */
public class NplgRes extends ListResourceBundle {
   /**
    * Retrieves the contents of the resource bundle.
    * @return The resource bundle contents
    */
   public Object[][] getContents() {
      // NPluginHost reads keys from here by type: getString needs String values, and the CLR_
      // entries are cast to Color. Renaming a key or changing its value type breaks that lookup.
      return contents;
   }

   /**
    * Contents of the resource bundle.
    */
   public final Object[][] contents = {
      // UI strings
      { "IDS_NEW", "New" },
      { "IDS_OPEN", "Open..." },
      { "IDS_SAVE", "Save..." },
      { "IDS_CLOSE", "Close" },
      { "IDS_HELP", "Help" },
      { "IDS_OPEN_FILE", "Open file..." },
      { "IDS_SAVE_FILE", "Save file..." },
      { "IDS_COPYRIGHT", "Copyright \u00a9 2000, 2001 Example Corp" },
      // Colors
      { "CLR_BACKGROUND", new Color(0, 102, 153) },
      { "CLR_TEXT", new Color(255, 255, 255) },
      { "CLR_DIMMED_TEXT", new Color(0, 0, 0) },
      { "CLR_TEXTBOX_BACK", new Color(255, 255, 255) },
      { "CLR_TEXTBOX_FORE", new Color(0, 0, 0) },
      { "CLR_DEFAULT", new Color(192, 192, 192) },
   };
}
