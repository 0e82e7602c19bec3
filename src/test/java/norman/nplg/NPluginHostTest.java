/*
 * Tests NPluginHost with two kinds of plugins. RecordingPlugin instances are added directly, and
 * their calls land in the shared calls list. The sample plugins are loaded by start() from the bin
 * folder under NPATH_ROOT through the host's main. Buttons that may show a message box are pressed
 * on a second thread; the test thread finds the box with UiDriver, answers it, and then joins the
 * presser. Every test leaves its host in the host field, and disposeHost removes the host from its
 * own window listeners and disposes it after each test.
 */
package norman.nplg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.TextField;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import norman.UiDriver;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NPluginHostTest {
   @Rule
   public TemporaryFolder temp = new TemporaryFolder();

   private static final File bin = new File(System.getenv("NPATH_ROOT"), "bin");
   private final List<String> calls = new ArrayList<String>();
   private NPluginHost host;

   @After
   public void disposeHost() {
      host.removeWindowListener(host);
      host.dispose();
   }

   /** Starts the host as its main does, on the sample root's plugins. */
   private NPluginHost start() {
      // main builds the frame but returns nothing, so the host is looked up among the open frames.
      // The displayable check skips hosts that earlier tests have already disposed.
      NPluginHost.main(new String[0]);
      for (Frame f : Frame.getFrames()) {
         if (f instanceof NPluginHost && f.isDisplayable()) {
            host = (NPluginHost) f;
         }
      }
      // windowClosed would end the test JVM
      host.removeWindowListener(host);
      return host;
   }

   private RecordingPlugin plugin(String name, int loadOrder, int width, int height) {
      return new RecordingPlugin(name, loadOrder, new Dimension(width, height), calls);
   }

   /**
    * Returns the first direct child of the given type; nested containers are not searched.
    */
   private static <T extends Component> T find(Container c, Class<T> type) {
      for (Component child : c.getComponents()) {
         if (type.isInstance(child)) {
            return type.cast(child);
         }
      }
      throw new AssertionError("No " + type.getName());
   }

   /** Presses a button of the host in another thread, since a message box may block it. */
   private Thread press(String label) {
      Thread presser = new Thread(() -> UiDriver.press(host.buttonPanel, label));
      presser.start();
      return presser;
   }

   @Test
   public void pluginsAreKeptInLoadOrderAndEqualOrdersInArrivalOrder() {
      host = new NPluginHost("Configuration editor");
      RecordingPlugin a = plugin("a", 3, 300, 200);
      RecordingPlugin b = plugin("b", 1, 250, 260);
      RecordingPlugin c = plugin("c", 3, 10, 10);
      RecordingPlugin d = plugin("d", 2, 10, 10);
      // Added in the order a(3), b(1), c(3), d(2), the plugins come back as b, d, a, c. They are
      // sorted by load order, and a stays before c because it arrived first.
      host.addPlugin(a);
      host.addPlugin(b);
      host.addPlugin(c);
      host.addPlugin(d);
      assertEquals(4, host.getNumberOfPlugins());
      assertSame(b, host.getPlugin(0));
      assertSame(d, host.getPlugin(1));
      assertSame(a, host.getPlugin(2));
      assertSame(c, host.getPlugin(3));

      // The host counts as modified as soon as any one plugin is.
      assertFalse(host.getModified());
      c.modified = true;
      assertTrue(host.getModified());

      // Lay the frame out now, so that the icon panel's width is not changed under the test
      host.validate();
      Dimension size = host.getPreferredSize();
      // The height is that of the tallest plugin, b at 260. The width is that of the widest
      // plugin, a at 300, plus the icon column and the button column.
      assertEquals(260, size.height);
      assertEquals(300 + host.iconPanel.getSize().width + host.buttonPanel.getPreferredSize().width,
                   size.width);
   }

   @Test
   public void openAndSaveRunEachPhaseOnEveryPluginBeforeTheNext() throws Exception {
      host = new NPluginHost("Configuration editor");
      host.addPlugin(plugin("a", 1, 10, 10));
      host.addPlugin(plugin("b", 2, 10, 10));
      // Opening an existing empty file runs preOpen, then open, then postOpen, and each phase
      // finishes on every plugin before the next one starts. The list holds no create or init
      // entries, so addPlugin alone calls neither.
      host.openFile(temp.newFile("settings.ndf"), null);
      // Opening a missing file calls newFile on each plugin instead of the open phases. Saving
      // then runs its three phases in the same way.
      host.openFile(new File(temp.getRoot(), "missing.ndf"), null);
      host.saveFile(new File(temp.getRoot(), "saved.ndf"), null);
      assertEquals(Arrays.asList("a.preOpen", "b.preOpen", "a.open", "b.open", "a.postOpen", "b.postOpen",
                                 "a.new", "b.new",
                                 "a.preSave", "b.preSave", "a.save", "b.save", "a.postSave", "b.postSave"),
                   calls);
   }

   @Test
   public void startShowsThePluginsOfTheBinFolderInLoadOrderAndSwitchesCards() throws Exception {
      // A .plg archive holding a class that is not an NPlugin is put into the shared bin folder,
      // and the host must skip it, leaving only the two sample plugins. The archive is deleted in
      // the finally block so later tests and runs see the folder as before.
      File notPlugin = new File(bin, "NoTestPlugin.plg");
      try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(notPlugin))) {
         zip.putNextEntry(new ZipEntry("NoTestPlugin.class"));
         zip.write(getClass().getResourceAsStream("/NoTestPlugin.class").readAllBytes());
      }
      try {
         start();
      }
      finally {
         notPlugin.delete();
      }
      assertEquals(2, host.getNumberOfPlugins());
      NPlugin first = host.getPlugin(0);
      NPlugin second = host.getPlugin(1);
      // The sample plugins come back in load order, and the first one was loaded by an
      // NClassLoader.
      assertEquals("TestTextPlugin", first.getClass().getName());
      assertEquals("TestCheckPlugin", second.getClass().getName());
      assertTrue(first.getClass().getClassLoader() instanceof NClassLoader);

      // Icons fill column 1 from row 1, one row per plugin in load order. Row 3 lies past the last
      // row, so the grid returns null.
      assertEquals("Name", ((NIcon) host.iconPanel.getCellData(1, 1)).getName());
      assertEquals("Options", ((NIcon) host.iconPanel.getCellData(1, 2)).getName());
      assertNull(host.iconPanel.getCellData(1, 3));
      assertTrue(host.isShowing());
      // After start, the splash is disposed and the frame is shown at 600 by 500, with only the
      // first plugin's card visible.
      assertFalse(host.splash.isDisplayable());
      assertEquals(new Dimension(600, 500), host.getSize());
      assertTrue(first.isVisible());
      assertFalse(second.isVisible());
      List<String> labels = new ArrayList<String>();
      for (Component c : host.buttonPanel.getComponents()) {
         labels.add(((java.awt.Button) c).getLabel());
      }
      assertEquals(Arrays.asList("New", "Open...", "Save...", "Close", "Help", "Reset"), labels);

      // Selecting row 2 with notify reaches the host's grid listener, which shows the second
      // plugin's card and hides the first.
      host.iconPanel.selectRow(2, true);
      assertTrue(second.isVisible());
      assertFalse(first.isVisible());
   }

   @Test
   public void classLoaderTakesInnerClassesFromTheBasePluginOnceAndOthersFromTheSystem() throws Exception {
      start();
      // A fresh NClassLoader defines the inner class itself and returns the same Class on the
      // second request instead of defining it again. It hands over java.lang.String from the
      // system, so the result is the same object as String.class.
      NClassLoader loader = new NClassLoader();
      Class inner = loader.loadClass("TestTextPlugin$Setting");
      assertSame(loader, inner.getClassLoader());
      assertSame(inner, loader.loadClass("TestTextPlugin$Setting"));
      assertSame(String.class, loader.loadClass("java.lang.String"));
   }

   @Test
   public void newAnsweredNoKeepsTheSettingsAndYesResetsThem() throws Exception {
      start();
      TextField name = find(host.getPlugin(0), TextField.class);
      name.setText("server");
      assertTrue(host.getModified());

      // New brings up the "New file?" box here because the name field was changed. Answering No
      // keeps the typed name; answering Yes clears it and resets the modified state.
      Thread presser = press("New");
      Dialog box = UiDriver.await("New file?");
      UiDriver.press(box, "No");
      // The presser is joined so the answer has been handled before the text is checked.
      presser.join(5000);
      assertEquals("server", name.getText());

      presser = press("New");
      UiDriver.press(UiDriver.await("New file?"), "Yes");
      presser.join(5000);
      assertEquals("", name.getText());
      assertFalse(host.getModified());
   }

   @Test
   public void savedSettingsOpenAgainAndAMissingFileResetsThem() throws Exception {
      start();
      TextField name = find(host.getPlugin(0), TextField.class);
      Checkbox enabled = find(host.getPlugin(1), Checkbox.class);
      File file = new File(temp.getRoot(), "settings.ndf");
      name.setText("server");
      enabled.setState(true);
      // Saving clears the modified state of both plugins.
      host.saveFile(file, null);
      assertFalse(host.getModified());

      // Opening a missing file resets both plugins to their defaults, so the next open can show
      // that the saved values come back.
      host.openFile(new File(temp.getRoot(), "missing.ndf"), null);
      assertEquals("", name.getText());
      assertFalse(enabled.getState());

      host.openFile(file, null);
      assertEquals("server", name.getText());
      assertTrue(enabled.getState());
      assertFalse(host.getModified());

      // Reset is pressed on the test thread rather than through press, so the test relies on it
      // not waiting for a box; it leaves the checkbox unchecked.
      UiDriver.press(host.buttonPanel, "Reset");
      assertFalse(enabled.getState());
   }

   @Test
   public void helpStartsTheViewerOnTheHelpFile() throws Exception {
      start();
      // view.log in the working directory is deleted first so that only the viewer started by Help
      // can create it. The loop waits for it for up to 5 s, in 100 tries of 50 ms.
      File log = new File("view.log");
      log.delete();
      press("Help").join(5000);
      for (int tries = 0; tries < 100 && !log.exists(); tries++) {
         Thread.sleep(50);
      }
      // The single expected line is the path of nvcecs.inf in bin followed by the host's title.
      assertEquals(Arrays.asList(new File(bin, "nvcecs.inf").getPath() + " Configuration editor"),
                   Files.readAllLines(log.toPath()));
   }

   @Test
   public void closeCleansUpThePluginsAndClosesTheFrame() throws Exception {
      start();
      // Close removes every plugin and disposes the frame.
      press("Close").join(5000);
      assertEquals(0, host.getNumberOfPlugins());
      assertFalse(host.isDisplayable());
   }
}
