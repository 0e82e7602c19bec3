/*
 * Checks the NSystem helpers against a real folder tree whose root comes from the NPATH_ROOT
 * environment variable. The tests cover path lookup, the log file, folder listing, drive info, the
 * update list, byte swapping, hex output and the error box. All tests share that root, and
 * makeRoot creates its config folder once before any of them runs, since the update list is kept
 * there. The error box test drives AWT from a second thread, so the test thread can find the box,
 * read it and answer it.
 */
package norman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import norman.nplg.NPluginHost;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NSystemTest {
   @Rule
   public TemporaryFolder temp = new TemporaryFolder();

   /**
    * Read once when the class loads; if NPATH_ROOT is unset, getenv gives null and the File
    * constructor throws, so no test in the class can run.
    */
   private static File root = new File(System.getenv("NPATH_ROOT"));

   @BeforeClass
   public static void makeRoot() {
      new File(root, "config").mkdirs();
   }

   @Test
   public void pathKeysGiveTheRootsFoldersTheHostAndTheUser() throws Exception {
      assertEquals(root.getPath(), NSystem.queryNormanPath(NSystem.NPATH_ROOT));
      assertEquals(new File(root, "bin").getPath(), NSystem.queryNormanPath(NSystem.NPATH_NVC_BIN));
      assertEquals(new File(root, "messaging").getPath(), NSystem.queryNormanPath(NSystem.NPATH_MESSAGING));
      // The expected machine name is read from the Linux kernel's hostname file, so this assertion
      // needs a Linux host.
      String host = new String(Files.readAllBytes(new File("/proc/sys/kernel/hostname").toPath())).trim();
      assertEquals(host, NSystem.queryNormanPath(NSystem.NPATH_SYSTEM_MACHINENAME));
      assertEquals(System.getProperty("user.name"), NSystem.queryNormanPath(NSystem.NPATH_SYSTEM_USERNAME));
      assertNull(NSystem.queryNormanPath(14));
   }

   @Test
   public void logAppendsALine() throws Exception {
      // Each call is expected to return 0 and append one line to log.txt in the root. Only the
      // last two lines are checked, in call order, because the root is not temporary and the log
      // may already hold lines from earlier runs.
      assertEquals(0, NSystem.log("first"));
      assertEquals(0, NSystem.log("second message"));
      List<String> lines = Files.readAllLines(new File(root, "log.txt").toPath());
      assertEquals("second message", lines.get(lines.size() - 1));
      assertEquals("first", lines.get(lines.size() - 2));
   }

   @Test
   public void foldersAreListedSortedAndTestedForEntries() throws Exception {
      File b = temp.newFolder("b");
      temp.newFolder("a");
      File file = temp.newFile("c.txt");
      // Only folders are listed, sorted by name even though b was created before a, and the plain
      // file c.txt is left out. An empty folder gives an empty array, while a path naming a file
      // gives null.
      assertArrayEquals(new String[] {"a", "b"}, NSystem.getFolders(temp.getRoot().getPath()));
      assertArrayEquals(new String[0], NSystem.getFolders(b.getPath()));
      assertNull(NSystem.getFolders(file.getPath()));
      // isEmpty is true for a folder with no entries and false for one that holds folders or
      // files.
      assertTrue(NSystem.isEmpty(b.getPath()));
      assertFalse(NSystem.isEmpty(temp.getRoot().getPath()));
   }

   @Test
   public void driveInfoListsTheRootMount() {
      boolean found = false;
      for (DriveInfo info : NSystem.getDriveInfo()) {
         found |= info.DriveLetter.equals("/");
         // Each drive type must be a single set bit no greater than DRTYP_OTHER, so no entry
         // combines two types.
         assertTrue(Integer.bitCount(info.DriveType) == 1 && info.DriveType <= NSystem.DRTYP_OTHER);
      }
      assertTrue(found);
   }

   @Test
   public void nupdStateListsTheComponentsToDownload() throws Exception {
      File list = new File(root, "config/nupd.lst");
      // The list is deleted first so an earlier run cannot leave entries behind; without the file
      // the state is an empty array.
      list.delete();
      assertArrayEquals(new String[0], NSystem.getNupdState());
      // The lines end in LF and in CRLF, and one is blank. Only NSE and NVC are expected, so blank
      // lines are skipped and both kinds of ending are stripped.
      Files.write(list.toPath(), "NSE\n\nNVC\r\n".getBytes());
      assertArrayEquals(new String[] {"NSE", "NVC"}, NSystem.getNupdState());
      list.delete();
   }

   @Test
   public void bytesAreSwappedAndNumbersDumpedInHex() {
      // btol swaps byte order: 0x1234 becomes 0x3412, and the int 0x12345678 becomes 0x78563412.
      // 0xF0000000 becomes 0x000000F0, so the top byte moves down without spreading sign bits.
      assertEquals((short) 0x3412, NSystem.btol((short) 0x1234));
      assertEquals((short) 0xCDAB, NSystem.btol((short) 0xABCD));
      assertEquals(0x78563412, NSystem.btol(0x12345678));
      assertEquals(0x000000F0, NSystem.btol(0xF0000000));
      // longToHex keeps only as many of the lowest digits as asked for, in lower case: 0x1A2B with
      // 3 digits gives a2b, and 0 digits gives an empty string.
      assertEquals("a2b", NSystem.longToHex(0x1A2B, 3));
      assertEquals("", NSystem.longToHex(0x1A2B, 0));
   }

   @Test
   public void showErrorOpensABoxNamingTheClassContextAndMessage() throws Exception {
      NPluginHost host = new NPluginHost("Configuration editor");
      // showError runs on its own thread while this thread finds, reads and closes the box. The
      // join afterwards checks that pressing OK lets showError return.
      Thread shower = new Thread(() -> NSystem.showError(host, this, "saving", new java.io.IOException("disk full")));
      shower.start();
      Dialog box = UiDriver.await("Norman Virus Control - Unexpected error:");
      // The expected text names the class of the object passed as the second argument, here the
      // test itself, then the context, then the exception's toString.
      assertEquals("An unexpected error occured at:\nClass:   norman.NSystemTest\nContext: saving\n\n"
                   + "Detail message:\njava.io.IOException: disk full", UiDriver.text(box));
      UiDriver.press(box, "OK");
      shower.join(5000);
      assertFalse(shower.isAlive());
      // The host is one of its own window listeners. Removing that listener before dispose keeps
      // the host's close handling out of the test, as NPluginHostTest does.
      host.removeWindowListener(host);
      host.dispose();
   }
}
