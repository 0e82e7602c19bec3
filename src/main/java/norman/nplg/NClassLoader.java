package norman.nplg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import norman.NSystem;

/**
 * A specialized class loader. Searches plugin files on disk to retrieve
 * classes.
 */
public class NClassLoader extends ClassLoader {
   /**
    * Static, so every new NClassLoader overwrites the directory that all instances search.
    */
   private static String binPath;

   NClassLoader() {
      // Retrieve the path of the product's bin directory.
      // This is where we are looking for plugin files.
      binPath = NSystem.queryNormanPath(NSystem.NPATH_NVC_BIN);
   }
   // Contains the classes loaded already
   private Hashtable cache = new Hashtable();
   // Base names of plugins already loaded
   private Vector plugins = new Vector();

   /**
    * Loads a class
    * @param name Name of class
    * @return The new class
    * @exception ClassNotFoundException If the class can't be found
    */
   public Class loadClass(String name) throws ClassNotFoundException {
      return loadClass(name, true);
   }

   /**
    * Loads a class
    * @param name Name of class
    * @param resolve <B>true</B> to resolve the class
    * @return The new class
    * @exception ClassNotFoundException If the class can't be found
    */
   public synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
      ZipFile pluginJar = null;
      Class newClass = null;
      boolean done = false;

      // Every class found by either route is cached by full name, so a repeat request returns the
      // same Class object instead of defining it a second time.
      newClass = (Class) cache.get(name);
      if (newClass == null) {
         // Text before the first '$' is the base name; a name without '$' is its own base name.
         int delimPos = name.indexOf('$');
         if (delimPos < 0) {
            delimPos = name.length();
         }
         // "Base" name of plugin. E.g. "Folders$Folder" has base name "Folders"
         String baseName = name.substring(0, delimPos);
         // Try to load from plugin (.plg) file
         try {
            ZipEntry classEntry = null;
            // Try to find plugin with same name as the class we're looking for
            //
            File f = new File(binPath + File.separator + baseName + ".plg");
            // No such plugin; have to search manually
            if (!f.exists() ) {
               // Loop over list of plugins already loaded
               //
               Enumeration e = plugins.elements();
               // The search stops at the first loaded plugin that holds the entry. The previous
               // jar is closed before the next is opened, so at most one is open, and the finally
               // block closes the last.
               while (classEntry == null && e.hasMoreElements()) {
                  f = new File(binPath + File.separator + e.nextElement() + ".plg");
                  // Try to open plugin
                  if (f.exists() ) {
                     if (pluginJar != null) {
                        pluginJar.close();
                     }
                     pluginJar = new ZipFile(f.getAbsolutePath());
                     // Try to find class in plugin.
                     classEntry = pluginJar.getEntry(name + ".class");
                  }
               }
            }
            else {
               pluginJar = new ZipFile(f.getAbsolutePath());
               // Try to find class in plugin.
               classEntry = pluginJar.getEntry(name + ".class");
            }
            // Found it
            if (classEntry != null) {
               InputStream input = pluginJar.getInputStream(classEntry);
               // A size of zero or less, including an unknown size, skips defining here and falls
               // through to the system loader.
               int size = (int) classEntry.getSize();
               if (size > 0) {
                  // Load class data
                  byte[] classData = new byte[size];
                  int offset = 0;
                  // A single read may return fewer bytes than asked for, so keep reading until the
                  // buffer is full or the stream ends.
                  while (offset < size) {
                     int count = input.read(classData, offset, size - offset);
                     if (count < 0) {
                        break;
                     }
                     offset += count;
                  }
                  // Create the new class
                  newClass = defineClass(name, classData, 0, size);
                  cache.put(name, newClass);
                  // Remembering the base name lets later classes that have no plugin file of their
                  // own be searched for in this one.
                  if (!plugins.contains(baseName)) {
                     plugins.addElement(baseName);
                  }
                  done = true;
               }
            }
         }
         catch(IOException ioe) {
            // Fall back to the system class loader below
         }
         catch(ClassFormatError cfe) {
            // Fall back to the system class loader below
         }
         finally {
            if (pluginJar != null) {
               try {
                  pluginJar.close();
               }
               catch(IOException ioe) {
               }
            }
         }
         // Couldn't load from plugin file; try system
         if (!done) {
            try {
               // A ClassNotFoundException from here reaches the caller. A NoClassDefFoundError is
               // only printed, and null is returned.
               newClass = super.findSystemClass(name);
               cache.put(name, newClass);
            }
            catch(NoClassDefFoundError cdfe2) {
               // Just let it drop through
               System.out.println("NClassLoader " + cdfe2);
            }
         }
         // Resolve the class if called for
         if (resolve && newClass != null) {
            resolveClass(newClass);
         }
      }
      return newClass;
   }
}
