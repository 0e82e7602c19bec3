/*
 * Exercises NDFFile and NDFBlock through a small block type whose body is one fixed-width text
 * field. Each test starts from a fresh file in a temporary folder, created with the NVC
 * configuration type. The read helper checks each block's size and type on the way back. The tests
 * cover writing, replacing and deleting blocks by name, recreating the file with another type, and
 * the errors for missing files and over-long text.
 */
package norman.ndf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import norman.StringTooLongException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NDFFileTest {
   /** A block with one text field of 16 bytes. */
   static class TextBlock extends NDFBlock {
      String text;

      TextBlock(String name, String text) {
         super(name, NDFBlock.NOBJTYPE_PRIV_TYPE1);
         this.text = text;
      }

      /**
       * The 16 is the width of the text field; read expects the block's size to come back as this
       * total of 20.
       */
      public short getSize() {
         return (short) (4 + 16);
      }

      public void readExternal(NDFInputStream in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         text = in.readString(16);
      }

      public void writeExternal(NDFOutputStream out) throws IOException {
         super.writeExternal(out);
         try {
            // writeExternal may throw only IOException, so a StringTooLongException from
            // writeString is wrapped in one. The 17-character test checks for that cause.
            out.writeString(text, 16);
         }
         catch (StringTooLongException e) {
            throw new IOException(e);
         }
      }
   }

   @Rule
   public TemporaryFolder temp = new TemporaryFolder();

   private NDFFile file;

   @Before
   public void createFile() {
      file = new NDFFile(0, new File(temp.getRoot(), "test.ndf").getPath());
      file.createFile(NDFFile.TYPE_NVCCONFIG);
   }

   /**
    * Reads the named block into a new TextBlock and returns its text. A name that is not in the
    * file surfaces as BlockNotFoundException from readFromFile.
    */
   private String read(String name) throws Exception {
      TextBlock block = new TextBlock(name, null);
      block.readFromFile(file);
      assertEquals(20, block.size);
      assertEquals(NDFBlock.NOBJTYPE_PRIV_TYPE1, block.type);
      return block.text;
   }

   @Test
   public void blocksAreWrittenReadReplacedAndDeleted() throws Exception {
      assertTrue(file.testFileType(NDFFile.TYPE_NVCCONFIG));
      assertFalse(file.testFileType(NDFFile.TYPE_NVCTASK));
      new TextBlock("one", "hello").writeToFile(file, NDFFile.ACCESS_READWRITE);
      // A 16-character text exactly fills the field, the largest text that still fits.
      new TextBlock("two", "exactly 16 chars").writeToFile(file, NDFFile.ACCESS_READWRITE);
      assertEquals("hello", read("one"));
      assertEquals("exactly 16 chars", read("two"));

      // Writing under an existing name replaces that block's text and leaves the other block as it
      // was.
      new TextBlock("one", "again").writeToFile(file, NDFFile.ACCESS_READWRITE);
      assertEquals("again", read("one"));
      assertEquals("exactly 16 chars", read("two"));

      // After deletion the name fails both for reading and for a second delete, while the
      // remaining block still reads back.
      file.deleteBlock("one");
      assertEquals("exactly 16 chars", read("two"));
      try {
         read("one");
         fail();
      }
      catch (BlockNotFoundException e) {
      }
      try {
         file.deleteBlock("one");
         fail();
      }
      catch (BlockNotFoundException e) {
      }
      // Creating the file again with another type switches the type and drops every block, so
      // block two is gone as well.
      file.createFile(NDFFile.TYPE_NVCTASK);
      assertTrue(file.testFileType(NDFFile.TYPE_NVCTASK));
      try {
         read("two");
         fail();
      }
      catch (BlockNotFoundException e) {
      }
   }

   @Test
   public void missingFilesAndTooLongStringsThrow() throws Exception {
      NDFFile missing = new NDFFile(0, new File(temp.getRoot(), "missing.ndf").getPath());
      // A file that does not exist and an NDFFile built with no arguments both make reading and
      // writing throw FileNotFoundException, so writing does not create a missing file.
      for (NDFFile f : new NDFFile[] {missing, new NDFFile()}) {
         try {
            new TextBlock("one", "x").readFromFile(f);
            fail();
         }
         catch (FileNotFoundException e) {
         }
         try {
            new TextBlock("one", "x").writeToFile(f, NDFFile.ACCESS_READWRITE);
            fail();
         }
         catch (FileNotFoundException e) {
         }
      }
      try {
         // Seventeen characters overflow the 16-byte field, and the error reaches the caller as
         // the IOException wrapped in writeExternal.
         new TextBlock("one", "seventeen chars!!").writeToFile(file, NDFFile.ACCESS_READWRITE);
         fail();
      }
      catch (IOException e) {
         assertTrue(e.getCause() instanceof StringTooLongException);
      }
   }
}
