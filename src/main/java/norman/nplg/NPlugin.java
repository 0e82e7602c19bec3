package norman.nplg;

import java.awt.Panel;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base class for plugins hosted by NPluginHost. The host shows each plugin
 * as a card. Plugins are created by the host's class loader, so a plugin is a
 * public class with a public no-argument constructor.
 */
public abstract class NPlugin extends Panel {
   /**
    * Retrieves the type of the plugin. The host only keeps plugins of the
    * type it is looking for.
    * @return Plugin type
    */
   public abstract int getPluginType();

   /**
    * Retrieves the load order. Plugins with a lower load order come first.
    * @return Load order
    */
   public abstract int getLoadOrder();

   /**
    * Creates the plugin's user interface.
    * @param host The host of the plugin
    */
   public abstract void createPlugin(NPluginHost host);

   /**
    * Initializes the plugin once every plugin has been created.
    */
   public abstract void initPlugin();

   /**
    * Retrieves the icon shown for the plugin. Its name is the key of the
    * plugin's card.
    * @return Plugin icon
    */
   public abstract NIcon getIcon();

   /**
    * Tells if the plugin's data has changed.
    * @return <B>true</B> if modified
    */
   public abstract boolean getModified();

   /**
    * Resets the plugin's data to its defaults.
    */
   public abstract void newFile();

   /**
    * Called on every plugin before any plugin opens the file.
    */
   public abstract void preOpenFile();

   /**
    * Reads the plugin's data from a file.
    * @param file File to open
    * @param stream Stream to use instead of opening the file by name
    */
   public abstract void openFile(File file, InputStream stream);

   /**
    * Called on every plugin after every plugin has opened the file.
    */
   public abstract void postOpenFile();

   /**
    * Called on every plugin before any plugin saves the file.
    */
   public abstract void preSaveFile();

   /**
    * Writes the plugin's data to a file.
    * @param file File to save
    * @param stream Stream to use instead of opening the file by name
    */
   public abstract void saveFile(File file, OutputStream stream);

   /**
    * Called on every plugin after every plugin has saved the file.
    */
   public abstract void postSaveFile();
}
