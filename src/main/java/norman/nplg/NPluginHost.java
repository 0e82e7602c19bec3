package norman.nplg;

import CoffeeTable.Grid.GridAdapter;
import CoffeeTable.Grid.GridEvent;
import CoffeeTable.Grid.GridPanel;

import datarep.common.MessageBox;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import norman.NSystem;

/**
 * Frame for hosting plugins.
 */
public class NPluginHost extends Frame
                         implements WindowListener, FilenameFilter, ActionListener {
   File file;

   Button closeButton;
   Button saveButton;
   Button helpButton;
   Button openButton;
   Button newButton;

   Panel buttonPanel;

   /**
    * One-column grid without headers. Each cell holds an NIcon that is painted as a component.
    */
   static class IconPanel extends GridPanel {
      private NPluginHost host;
      public IconPanel (NPluginHost host) {
         super();
         this.host = host;
         setFlags(2);
         setColHeaderHeight(0, false);
         setRowHeaderWidth(0, false);
         setNumCols(1);
         setHScrollbarDisplayPolicy(2);
         setCellInset(new Point(5, 5));
         setAutoResizeColumns(true);
      }

      public void drawCell( Graphics g, Point cell, Rectangle aRect,
                            boolean highlight ) {
         // Cell data must be an NIcon, or the cast throws.
         Component myComp = (NIcon) getCellData(cell.x, cell.y);
         Point inset = getCellInset();
         if (highlight) {
            g.setColor(getHighlightColor());
            g.fillRect(aRect.x, aRect.y, aRect.width, aRect.height);
            g.setColor(getHighlightTextColor());
         }
         else {
            g.setColor(getGridBackground());
            g.fillRect(aRect.x, aRect.y, aRect.width, aRect.height);
            g.setColor(getGridTextColor());
         }
         // This changes the caller's rectangle. With an inset of 5 and a height of 40, the icon is
         // drawn at y+5 with height 30.
         aRect.y += inset.y;
         aRect.height -= 2 * inset.y;
         myComp.setBounds(aRect);
         myComp.paint(g);
      }
   }
   
   IconPanel iconPanel;

   Panel cardPanel;

   Vector pluginList;

   class GridHandler extends GridAdapter {
      public void gridSelChanged(GridEvent e) {
         GridPanel myGrid = (GridPanel) e.getSource();
         int row = myGrid.getFirstSelectedRow();
         // Icons live in column 1, rows 1..n (see createPlugins), so row 0 is ignored.
         if (row != 0) {
            NIcon myIcon = (NIcon) iconPanel.getCellData(1, row);
            if (myIcon != null) {
               CardLayout myLayout = (CardLayout) cardPanel.getLayout();
               // The card name is the icon name, matching the key used in cardPanel.add in
               // createPlugins.
               myLayout.show(cardPanel, myIcon.getName());
            }
         }
      }
   }

   /**
    * loadPlugins replaces this before listing the directory. accept matches file names against it.
    */
   String pluginMask = "Test";
   Window splash;   // Splash-screen -- use while loading
   int pluginType = 1;  // Type of plugins we are looking for

   int i;

   // Resource bundle for localizing the UI
   private ListResourceBundle myRes;

   /**
    * Frame for hosting plugins.
    * @param title Frame title
    */
   public NPluginHost(String title) {
      super(title);
      Toolkit tk = Toolkit.getDefaultToolkit();
      Dimension screenDim = tk.getScreenSize();
      
      // Load the resource bundle for localizing the UI
      myRes = (ListResourceBundle)
                   ResourceBundle.getBundle("norman.nplg.NplgRes",
                                            Locale.getDefault());

      // Create a splash-screen to display while the rest of the UI is being
      // constructed
      //
      splash = new Window(this);
      // The bundle must map these keys to Color values, or the cast throws.
      splash.setBackground((Color)myRes.getObject("CLR_BACKGROUND"));
      splash.setForeground((Color)myRes.getObject("CLR_TEXT"));
      splash.add(new Label("Loading, please wait...", Label.CENTER), BorderLayout.CENTER);
      // Centres a 150x50 window; on a 1024x768 screen it lands at 437,359.
      splash.setBounds(new Rectangle((screenDim.width - 150) / 2,
        (screenDim.height - 50) / 2,
        150, 50));
      // Stays visible until createPlugins disposes it.
      splash.setVisible(true);

      // No file open yet
      file = null;
      // The fixed size is set before centring, because the centring below reads these bounds.
      setSize(600, 500);
      setResizable(false);
      setBackground((Color)myRes.getObject("CLR_BACKGROUND"));
      setForeground((Color)myRes.getObject("CLR_TEXT"));

      // The button panel uses a special layout manager. It shows components as
      // a stack on top of each other, without forcing any decisions about
      // stretching any of them. The components behave like a toolbar.
      //
      buttonPanel = new Panel(new NStackedLayout(2, true));
      iconPanel = new IconPanel(this);
      iconPanel.addGridListener(new GridHandler());
      
      // Card layout for the cards
      cardPanel = new Panel(new CardLayout());
      cardPanel.setBackground(SystemColor.control);
      
      buttonPanel.setForeground(SystemColor.controlText);

      // Add to viewport
      add(buttonPanel, BorderLayout.EAST);
      add(iconPanel, BorderLayout.WEST);
      add(cardPanel, BorderLayout.CENTER);

      // Add copyright label
      add(new Label(myRes.getString("IDS_COPYRIGHT")), BorderLayout.SOUTH);

      addWindowListener(this);

      // actionPerformed tells buttons apart by reference, so the fields must hold these exact
      // objects.
      newButton = addButton(myRes.getString("IDS_NEW"), this);
      openButton = addButton(myRes.getString("IDS_OPEN"), this);
      saveButton = addButton(myRes.getString("IDS_SAVE"), this);
      closeButton = addButton(myRes.getString("IDS_CLOSE"), this);
      helpButton = addButton(myRes.getString("IDS_HELP"), this);

      // Empty list of plugins
      pluginList = new Vector();
      
      // Place in center of screen
      //
      Rectangle myRect = getBounds();
      // On a 1024x768 screen the 600x500 frame ends up at 212,134.
      myRect.x = (screenDim.width - myRect.width) / 2;
      myRect.y = (screenDim.height - myRect.height) / 2;
      setBounds(myRect);
   }

   /**
    * Add a button to the docked button panel.
    * @param label Button label
    * @param actionListener Action listener to put on the button
    * @return Newly created button
    */
   public Button addButton(String label, ActionListener actionListener) {
      Button newButton = new Button(label);

      buttonPanel.add(newButton);

      newButton.addActionListener(actionListener);

      return newButton;
   }

   /**
    * Loads plugins from plugins directory.
    * @param fileStem File name stem. All plugins containing this stem will
    *                 be tried.
    * @param pluginType Type of plugins to load.
    */
   public void loadPlugins(String fileStem, int pluginType) {
      // Create a plugin class loader to load the plugin files
      NClassLoader myLoader = new NClassLoader();

      // Use directory to hold a list of all files
      pluginMask = fileStem;
      File myDirectory = new File(NSystem.queryNormanPath(NSystem.NPATH_NVC_BIN) + File.separator);
      // Create list of plugin files
      String [] fileList = myDirectory.list(this);

      // Try to instantiate the classes given by the file names as plugins.
      // Skip those that don't qualify.
      //
      for (int i = 0; i < fileList.length; i++) {
         // Strip file name down to its root
         fileList[i] = fileList[i].substring(0, fileList[i].indexOf(".plg"));
         // Try to load the plugin
         try {
            // The class name equals the file root, so the loader finds the plugin file directly by
            // name.
            Class pluginClass = myLoader.loadClass(fileList[i]);
            // Needs an accessible no-argument constructor. Any failure listed below is swallowed
            // and the file is skipped.
            NPlugin newPlugin = (NPlugin) pluginClass.newInstance();
            // Plugins of another type are instantiated and then dropped.
            if (newPlugin.getPluginType() == pluginType) {
               addPlugin(newPlugin);
            }
         }
         catch(ClassNotFoundException cnfe) {
         }
         catch(ClassCastException cce) {
         }
         catch(InstantiationException ie) {
         }
         catch(IllegalAccessException iae) {
         }
         catch(NoClassDefFoundError ncdfe) {
         }
         catch(NoSuchMethodError nsme) {
         }
      }
   }

   /**
    * Creates and initializes the plugins and adds them to the icon panel
    * and the card panel.
    */
   public void createPlugins() {
	  // Create full set of plugins
      for (int i = 0; i < pluginList.size(); i++) {
         NPlugin myPlugin = (NPlugin) pluginList.elementAt(i);
         // createPlugin runs on every plugin before initPlugin runs on any of them.
         myPlugin.createPlugin(this);
      }

      // If there is only one plugin, we don't need a panel for plugin icons.
      //
      if (pluginList.size() == 1) {
         // With a single plugin no icon rows are added, and its card is shown without a selector.
         remove(iconPanel);
      }

      for (int i = 0; i < pluginList.size(); i++) {
         NPlugin myPlugin = (NPlugin) pluginList.elementAt(i);
         myPlugin.initPlugin();
         NIcon myIcon = myPlugin.getIcon();
         if (pluginList.size() > 1) {
            // Plugin i goes to row i+1, column 1. The row height is the icon height plus the inset
            // top and bottom, so 32 + 2*5 = 42.
            iconPanel.insertRow(i + 1);
            iconPanel.setCellData(1, i + 1, myIcon, true);
            iconPanel.setRowHeight(i + 1, myIcon.getPreferredSize().height + 2 * iconPanel.getCellInset().y, true, false);
         }
         // Icon names are card keys, so two plugins with the same icon name share one key.
         cardPanel.add(myPlugin, myIcon.getName());
      }
      iconPanel.setSize(iconPanel.getColWidth(1), iconPanel.getSize().height);
      // Select first icon
      iconPanel.selectRow(1, false);

      // Hide the splash-screen
      splash.dispose();
   }

   /**
    * Cleans up plugins at exit.
    */
   public void destroyPlugins() {
      cardPanel.removeAll();
      pluginList.removeAllElements();
      dispose();
   }

   /**
    * Adds a plugin to the list in proper order. Order is determined by
    * what the plugin returns as load order.
    * @param plugin Plugin to add
    */
   public void addPlugin(NPlugin plugin) {
      // The plugin is inserted before the first entry with a strictly greater load order, so equal
      // orders keep their arrival order. Adding 3 to [1,3,3,5] places it before 5.
      int nPlugins = pluginList.size();
      // Insert in order
      boolean bDone = false;
      for (int i = 0; i < nPlugins && !bDone; i++) {
         NPlugin entry = (NPlugin) pluginList.elementAt(i);
         if (entry.getLoadOrder() > plugin.getLoadOrder()) {
            pluginList.insertElementAt(plugin, i);
            bDone = true;
         }
      }
      // Otherwise stick at the end
      if (!bDone) {
         pluginList.addElement(plugin);
      }
   }

   /**
    * Retrieves the number of plugins
    * @return Number of plugins
    */
   public int getNumberOfPlugins() {
      return pluginList.size();
   }

   /**
    * Retrieves the i'th plugin
    * @param n Plugin number to retrieve
    * @return The queried plugin
    */
   public NPlugin getPlugin(int n) {
      return (NPlugin) pluginList.elementAt(n);
   }

   /**
    * Returns the insets of <b>this</b>.
    * @return Insets of component
    */
   public Insets getInsets() {
      // Adds a 5-pixel margin on the left, right and top; the bottom is unchanged.
      Insets myInsets = super.getInsets();
      myInsets.left += 5;
      myInsets.right += 5;
      myInsets.top += 5;
      return myInsets;
   }

   /**
    * Retrieves the preferred size of the dialog. Is calculated as the largest
    * number of pixels the plugins would like + space needed for icon panel
    * and button panel
    * @return Dialogs perfered size.
    */
   public Dimension getPreferredSize() {
      // Width and height are maxima taken separately. Plugins of 300x200 and 250x260 give 300x260
      // before the panel widths are added.
      int cx = 0;
      int cy = 0;
      for (int i = 0; i < pluginList.size(); i++) {
         NPlugin myPlugin = (NPlugin) pluginList.elementAt(i);
         Dimension d = myPlugin.getPreferredSize();
         if (d.width > cx) {
            cx = d.width;
         }
         if (d.height > cy) {
            cy = d.height;
         }
      }
      Dimension iconSize = iconPanel.getSize();
      Dimension buttonSize = buttonPanel.getPreferredSize();
      // The height comes from the plugins alone; the icon and button panels add only width.
      return new Dimension(cx + iconSize.width + buttonSize.width,
                           cy);
   }

   public Frame getFrame() {
      return this;
   }

   /**
    * Check if any of the child plugins are modified.
    * @return <b>true</b> if file is modified.
    */
   public boolean getModified() {
      for (int i = 0; i < pluginList.size(); i++) {
         NPlugin myPlugin = (NPlugin) pluginList.elementAt(i);
         if (myPlugin.getModified()) {
            return true;
         }
      }
      return false;
   }

   /**
    * Ask host to reset it's file to defaults. Do it if the user wants it.
    */
   public void newFile() {
      int i;
      // The choice is read back from buttons[0], and the reset runs only when it equals "Yes".
      String buttons[] = {"", "Yes", "No"};
      new MessageBox (
                                 getFrame(),
                                 "New file?",
                                 "Are you sure you want to reset the file to it's defaults?",
                                 buttons);
      if (buttons[0].compareTo("Yes") == 0) {
            // Do it...
            for (i = 0; i < pluginList.size(); i++) {
               NPlugin myPlugin = (NPlugin) pluginList.elementAt(i);
               myPlugin.newFile();
            }
      }
   }

   /**
    * Ask host to open a file. A file object is passed that may or may not
    * exist. If it doesn't exist, a new file should be created.
    * @param file File to open
    * @param stream Stream to use instead of opening the file by name. Used when
    *               plugin files are bundled together.
    */
   public void openFile(File file, InputStream stream) {
      int i;
      // Get number of plugins
      int numberOfPlugins = getNumberOfPlugins();
      //
      // Decide what to do
      if (file.exists()) {
         // File exists; request load of file on all plugins
         for (i = 0; i < numberOfPlugins; i++) {
            NPlugin myPlugin = getPlugin(i);
            myPlugin.preOpenFile();
         }
         for (i = 0; i < numberOfPlugins; i++) {
            NPlugin myPlugin = getPlugin(i);
            myPlugin.openFile(file, stream);
         }
         for (i = 0; i < numberOfPlugins; i++) {
            NPlugin myPlugin = getPlugin(i);
            myPlugin.postOpenFile();
         }
      }
      else {
         // File doesn't exist; replace with defaults
         for (i = 0; i < numberOfPlugins; i++) {
            NPlugin myPlugin = getPlugin(i);
            myPlugin.newFile();
         }
      }
   }
   /**
    * Ask host to save file. Plugin should check first, and then perform.
    * @param file File to save
    * @param stream Stream to use instead of opening the file by name. Used when
    *               plugin files are bundled together.
    */
   public void saveFile(File file, OutputStream stream) {
      int pluginCount = getNumberOfPlugins();
      // First request save on all plugins...
      int i;
      // Same three-phase order as openFile: every plugin's preSaveFile runs before any saveFile.
      for (i = 0; i < pluginCount; i++) {
         NPlugin myPlugin = (NPlugin) pluginList.elementAt(i);
         myPlugin.preSaveFile();
      }
      //
      for (i = 0; i < pluginCount; i++) {
         NPlugin myPlugin = (NPlugin) pluginList.elementAt(i);
         myPlugin.saveFile(file, stream);
      }
      // Let plugins do whatever they want after the file has been saved.
      for (i = 0; i < pluginCount; i++) {
         NPlugin myPlugin = (NPlugin) pluginList.elementAt(i);
         myPlugin.postSaveFile();
      }
   }

   public String getDirectory() {
      // Retrieve path of the product's bin directory
      return NSystem.queryNormanPath(NSystem.NPATH_NVC_BIN);
   }

   /**
    * Creates and retrieves a filename. Use a file dialog in order to do this.
    * @param bSaveDialog <B>true</B> if dialog is used for saving
    */
   public String queryFileName(boolean bSaveDialog) {
      Frame f = getFrame();
      Point p = f.getLocationOnScreen();
      Rectangle r = f.getBounds();
      FileDialog myFileDialog = new FileDialog(f);
      // The dialog is offset by a fifth of the frame size, so +120,+100 for a 600x500 frame.
      p.x += r.width / 5;
      p.y += r.height / 5;
      if (bSaveDialog) {
         myFileDialog.setTitle(myRes.getString("IDS_SAVE_FILE"));
         myFileDialog.setMode(FileDialog.SAVE);
         // Start in the product's bin directory
         myFileDialog.setDirectory(getDirectory());
      }
      else {
         myFileDialog.setTitle(myRes.getString("IDS_OPEN_FILE"));
         // Start in the product's bin directory
         myFileDialog.setDirectory(getDirectory());
      }
      myFileDialog.setLocation(p);
      myFileDialog.show();
      // Dialog was cancelled
      if (myFileDialog.getFile() == null) {
         return null;
      }
      return myFileDialog.getDirectory() + myFileDialog.getFile();
   }

   public void windowOpened(WindowEvent e) {}

   public void windowActivated(WindowEvent e) {}

   public void windowDeactivated(WindowEvent e) {}

   public void windowIconified(WindowEvent e) {}

   public void windowDeiconified(WindowEvent e) {}

   public void windowClosing(WindowEvent e) {
      // Closing the window cleans up the plugins and disposes the frame. The JVM exits in
      // windowClosed.
      destroyPlugins();
   }

   public void windowClosed(WindowEvent e) {
      // Ends the whole JVM once this frame is closed.
      System.exit(0);
   }

   /**
    * Button handler
    * @param e Event descriptor
    */
   public void actionPerformed(ActionEvent e) {
      String sFile;
      Object src = e.getSource();
      if (src == closeButton) {
         destroyPlugins();
      }
      else if (src == helpButton) {
         Runtime rt = Runtime.getRuntime();
         try {
            // An IOException here means the viewer could not be started, so a message is shown
            // instead.
            rt.exec("view.exe " + NSystem.queryNormanPath(NSystem.NPATH_NVC_BIN) + File.separator + "nvcecs.inf Configuration editor");
         }
         catch(IOException ioe) {
            new MessageBox (getFrame(), "No help",
                            "Help is not available for this application.");
         }
      }
      else if (src == saveButton) {
         sFile = queryFileName(true);
         if (sFile != null) {
            saveFile(new File(sFile), null);
         }
      }
      else if (src == openButton) {
         sFile = queryFileName(false);
         if (sFile != null) {
            openFile(new File(sFile), null);
         }
      }
      else if (src == newButton) {
         newFile();
      }
   }


   /**
    * Starts the host with the plugins of the wanted type in the bin directory.
    * @param args Optional file name stem of the plugins to load
    */
   public static void main(String[] args) {
      NPluginHost host = new NPluginHost("Configuration editor");
      host.loadPlugins(args.length > 0 ? args[0] : host.pluginMask, host.pluginType);
      host.createPlugins();
      host.setVisible(true);
   }

   public boolean accept(File dir, String name) {
      // Accept files which match mask and are plugins
      if ((name.indexOf(pluginMask) >= 0) && (name.indexOf(".plg") > 0)) {
         return true;
      }
      else {
         return false;
      }
   }
}
