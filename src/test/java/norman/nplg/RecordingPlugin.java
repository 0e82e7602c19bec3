/*
 * Stands in for a real plugin in NPluginHostTest. Each life-cycle call appends the plugin's name
 * and a tag, such as a.open, to a list shared by all plugins of a test, so one list shows the
 * order of calls across plugins. The load order, preferred size and modified flag are set by the
 * test, which makes the checks of sorting, layout and getModified predictable.
 */
package norman.nplg;

import java.awt.Dimension;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Test-only plugin that writes each call it gets, with its own name, to a shared list.
 */
public class RecordingPlugin extends NPlugin {
   final String name;
   final int loadOrder;
   final Dimension size;
   final List<String> calls;
   /**
    * Not final, so a test can set it to make the host report a change.
    */
   boolean modified;

   RecordingPlugin(String name, int loadOrder, Dimension size, List<String> calls) {
      this.name = name;
      this.loadOrder = loadOrder;
      this.size = size;
      this.calls = calls;
   }

   public int getPluginType() { return 1; }
   public int getLoadOrder() { return loadOrder; }
   public Dimension getPreferredSize() { return size; }
   public void createPlugin(NPluginHost host) { calls.add(name + ".create"); }
   public void initPlugin() { calls.add(name + ".init"); }
   /**
    * Returns a new icon with no image on each call; its name is the plugin's name, which becomes
    * the key of the plugin's card.
    */
   public NIcon getIcon() { return new NIcon(name, null); }
   public boolean getModified() { return modified; }
   public void newFile() { calls.add(name + ".new"); }
   public void preOpenFile() { calls.add(name + ".preOpen"); }
   public void openFile(File file, InputStream stream) { calls.add(name + ".open"); }
   public void postOpenFile() { calls.add(name + ".postOpen"); }
   public void preSaveFile() { calls.add(name + ".preSave"); }
   public void saveFile(File file, OutputStream stream) { calls.add(name + ".save"); }
   public void postSaveFile() { calls.add(name + ".postSave"); }
}
