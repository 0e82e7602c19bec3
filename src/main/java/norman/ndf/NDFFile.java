package norman.ndf;

import java.io.FileNotFoundException;

/**
 * 
 *
 *   Implements Norman Data File (.NDF) access.
 */
public class NDFFile {

    static {
		System.loadLibrary( "NJNI" );
	}

    private int fileHandle;
    private String fileName;

    public static final int ACCESS_READWRITE = 0x1000;
    public static final int ACCESS_READONLY  = 0x2000;
    /**
     * ACCESS_NONE is both flags OR'ed together (0x3000), so an & test for either flag is also true
     * for it. Use == to tell them apart.
     */
    public static final int ACCESS_NONE = (ACCESS_READWRITE | ACCESS_READONLY);

    /**
     * File types are sequential codes, not bits, so they cannot be combined. Pass one value to
     * testFileType or createFile.
     */
    public static final int TYPE_UNDEFINED       = 0x0000; 
    public static final int TYPE_NVCTASK         = 0x0001;
    public static final int TYPE_NVCCONFIG       = 0x0002;
    public static final int TYPE_NVCOEMCONFIG    = 0x0003;
    public static final int TYPE_NVCDESCRIPTION  = 0x0004;
    public static final int TYPE_NVCSTATE        = 0x0005;
    public static final int TYPE_FB4X_LOCALINFO  = 0x0006;
    public static final int TYPE_FBCONFIG        = 0x0007;

    /**
     * 
     *   Default constructor.
     */
    public NDFFile() {
        // Handle 0 and a null name mean the instance is not tied to a file.
        fileHandle = 0;
        fileName = null;
    }

    /**
     * 
     *   Constructor.
     *   @param handle File handle.
     *   @param name File name.
     */
    public NDFFile( int handle, String name ) {
        fileHandle = handle;
        fileName = name;
    }

    /**
     * 
     *   Native. Returns the block with the given name.
     *   @param name Block name.
     *   @param access Access flags.
     *   @return Block data.
     *   @throws FileNotFoundException
     *   @throws BlockNotFoundException
     */
    public native byte[] readBlock( String name, int access )
		throws FileNotFoundException, BlockNotFoundException;

    /**
     * 
     *   Native. Replace the selected block with the provided one.
     *   @param name Block name.
     *   @param access Access flags.
     *   @param buf Block data.
     *   @throws FileNotFoundException
     */
    public native void writeBlock( String name, int access, byte[] buf )
		throws FileNotFoundException;

    /**
     * 
     *   Native. Delete the selected block from the file.
     *   @param name Block name.
     *   @throws FileNotFoundException
     *   @throws BlockNotFoundException
     */
    public native void deleteBlock( String name )
    	throws FileNotFoundException, BlockNotFoundException;

    /**
     * 
     *   Native. Tests if the file is of the specified type.
     */
    public native boolean testFileType( int fileType )
    	throws FileNotFoundException;

    /**
     * 
     *   Native. Create a file of the specified type.
     */
    public native void createFile( int fileType );
}
