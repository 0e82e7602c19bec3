/*
 * Stand-in for a configuration plugin. The real plugins are loaded from .plg
 * files and are not part of this project; this one lets the host run.
 * It keeps a text setting, stored as a block of the NDF file.
 */
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.TextField;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import norman.NSystem;
import norman.StringTooLongException;
import norman.ndf.NDFBlock;
import norman.ndf.NDFFile;
import norman.ndf.NDFInputStream;
import norman.ndf.NDFOutputStream;
import norman.nplg.NIcon;
import norman.nplg.NPlugin;
import norman.nplg.NPluginHost;

public class TestTextPlugin extends NPlugin {
   static final int SETTING_SIZE = 64;

   NPluginHost host;
   TextField nameField = new TextField(30);
   String savedName = "";

   /** A block holding one setting as text. TestCheckPlugin stores its setting with it too. */
   static class Setting extends NDFBlock {
      String text;

      Setting(String name, String text) {
         super(name, NDFBlock.NOBJTYPE_PRIV_TYPE0);
         this.text = text;
      }

      public short getSize() {
         return (short) (4 + SETTING_SIZE);
      }

      public void readExternal(NDFInputStream in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         text = in.readString(SETTING_SIZE);
      }

      public void writeExternal(NDFOutputStream out) throws IOException {
         super.writeExternal(out);
         try {
            out.writeString(text, SETTING_SIZE);
         }
         catch (StringTooLongException e) {
            throw new IOException("The setting is longer than " + SETTING_SIZE + " characters");
         }
      }
   }

   /** Reads the setting block of that name from the file; null when it can't. */
   static String load(NPluginHost host, NPlugin plugin, File file, String name) {
      Setting block = new Setting(name, null);
      try {
         block.readFromFile(new NDFFile(0, file.getPath()));
      }
      catch (Exception e) {
         NSystem.showError(host, plugin, "openFile", e);
      }
      return block.text;
   }

   /** Writes the setting block of that name, creating the file when it is new; false when it can't. */
   static boolean store(NPluginHost host, NPlugin plugin, File file, String name, String text) {
      NDFFile ndf = new NDFFile(0, file.getPath());
      try {
         if (!file.exists()) {
            ndf.createFile(NDFFile.TYPE_NVCCONFIG);
         }
         new Setting(name, text).writeToFile(ndf, NDFFile.ACCESS_READWRITE);
         return true;
      }
      catch (IOException e) {
         NSystem.showError(host, plugin, "saveFile", e);
         return false;
      }
   }

   public TestTextPlugin() {
      setLayout(new FlowLayout(FlowLayout.LEFT));
      setForeground(Color.black);
      add(new Label("Name:"));
      add(nameField);
   }

   public int getPluginType() { return 1; }
   public int getLoadOrder() { return 1; }
   public void createPlugin(NPluginHost host) { this.host = host; }
   public void initPlugin() {}
   public NIcon getIcon() { return new NIcon("Name", null); }
   public boolean getModified() { return !nameField.getText().equals(savedName); }

   public void newFile() {
      savedName = "";
      nameField.setText(savedName);
   }

   public void preOpenFile() {}

   public void openFile(File file, InputStream stream) {
      String name = load(host, this, file, "TestTextPlugin");
      if (name != null) {
         savedName = name;
         nameField.setText(savedName);
      }
   }

   public void postOpenFile() {}
   public void preSaveFile() {}

   public void saveFile(File file, OutputStream stream) {
      if (store(host, this, file, "TestTextPlugin", nameField.getText())) {
         savedName = nameField.getText();
      }
   }

   public void postSaveFile() {}
}
