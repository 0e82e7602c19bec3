/*
 * Stand-in for a configuration plugin. The real plugins are loaded from .plg
 * files and are not part of this project; this one lets the host run.
 * It keeps an on/off setting, stored as its own block of the NDF file through
 * TestTextPlugin's setting block, and adds a button to the host that resets it.
 */
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import norman.nplg.NIcon;
import norman.nplg.NPlugin;
import norman.nplg.NPluginHost;

public class TestCheckPlugin extends NPlugin implements ActionListener {
   NPluginHost host;
   Checkbox enabledBox = new Checkbox("Enabled");
   boolean savedState = false;

   public TestCheckPlugin() {
      setLayout(new FlowLayout(FlowLayout.LEFT));
      setForeground(Color.black);
      add(enabledBox);
   }

   public int getPluginType() { return 1; }
   public int getLoadOrder() { return 2; }

   public void createPlugin(NPluginHost host) {
      this.host = host;
      host.addButton("Reset", this);
   }

   /** The Reset button: back to the default. */
   public void actionPerformed(ActionEvent e) {
      enabledBox.setState(false);
   }

   public void initPlugin() {}
   public NIcon getIcon() { return new NIcon("Options", null); }
   public boolean getModified() { return enabledBox.getState() != savedState; }

   public void newFile() {
      savedState = false;
      enabledBox.setState(savedState);
   }

   public void preOpenFile() {}

   public void openFile(File file, InputStream stream) {
      String state = TestTextPlugin.load(host, this, file, "TestCheckPlugin");
      if (state != null) {
         savedState = Boolean.parseBoolean(state);
         enabledBox.setState(savedState);
      }
   }

   public void postOpenFile() {}
   public void preSaveFile() {}

   public void saveFile(File file, OutputStream stream) {
      String state = String.valueOf(enabledBox.getState());
      if (TestTextPlugin.store(host, this, file, "TestCheckPlugin", state)) {
         savedState = enabledBox.getState();
      }
   }

   public void postSaveFile() {}
}
