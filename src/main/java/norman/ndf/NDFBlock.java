/*
 * NDFBlock turns a block's four-byte prefix (size, then type) into bytes and back, and moves those
 * bytes in and out of an NDFFile under the block's name. writeToFile runs writeExternal into an
 * in-memory buffer through an NDFOutputStream and passes the result to NDFFile.writeBlock.
 * readFromFile gets the bytes from NDFFile.readBlock using the name and access fields and replays
 * them through readExternal on an NDFInputStream. getSize, readExternal and writeExternal can be
 * overridden, while the two file methods are final and always route through them. The type
 * constants put a base in the high byte and a subtype in the low byte.
 */
package norman.ndf;

import java.io.ByteArrayInputStream;

import norman.NSystem;

/**
 *   Base class for blocks stored in Norman Data Files (.NDF).
 *   Each block starts with a prefix holding its size and type.
 */
public class NDFBlock {

    /**
     * Key that readFromFile and writeToFile pass to the native file; the no-argument constructor
     * sets it to the empty string.
     */
    public String name;		// block name

    // Prefix
    public short size;		// block size   
	/**
	 * Holds a combined base and subtype value, normally one of the NOBJTYPE constants below.
	 */
	public short type;      // block type

    /**
     * Only readFromFile reads this field, as the access flags for NDFFile.readBlock. No
     * constructor shown sets it, so it stays 0 unless assigned. writeToFile takes its access flags
     * as a parameter instead.
     */
    public int    access;   // block access

	/**
	 * Splitting a type with the masks, NOBJTYPE_NVCCF_SCANNING is 0x0203: masking with 0xFF00
	 * gives base 0x0200 and masking with 0x00FF gives subtype 0x0003.
	 */
	public static short NOBJTYPE_BASE_MASK      = (short)0xFF00;
	public static short NOBJTYPE_TYPE_MASK      = (short)0x00FF;
	public static short NOBJTYPE_BASE_0         = (short)0x0000;
	public static short NOBJTYPE_BASE_NSE       = (short)0x0100;
	public static short NOBJTYPE_BASE_NVCCF     = (short)0x0200;
	public static short NOBJTYPE_BASE_NPMSG     = (short)0x0300;
	public static short NOBJTYPE_BASE_NUPD      = (short)0x0400;
	public static short NOBJTYPE_BASE_NSCAN     = (short)0x0500;
	public static short NOBJTYPE_BASE_NOEMCF    = (short)0x0600;
	public static short NOBJTYPE_BASE_NIU       = (short)0x0700;
	public static short NOBJTYPE_BASE_NMIME     = (short)0x0800;
	public static short NOBJTYPE_BASE_free      = (short)0x0900;
	/**
	 * The private base has the same bits as NOBJTYPE_BASE_MASK, so the (short) cast stores it as
	 * the negative value -256.
	 */
	public static short NOBJTYPE_BASE_PRIVATE   = (short)0xFF00;
	public static short NOBJTYPE_TYPE0          = (short)(0x0000 | NOBJTYPE_BASE_0); 
	public static short NOBJTYPE_BINDATA        = (short)(0x0001 | NOBJTYPE_BASE_0);
	public static short NOBJTYPE_NSZ            = (short)(0x0002 | NOBJTYPE_BASE_0);
	public static short NOBJTYPE_OBJLIST        = (short)(0x0003 | NOBJTYPE_BASE_0);
	public static short NOBJTYPE_OBJLISTHEAD    = (short)(0x0004 | NOBJTYPE_BASE_0);
	public static short NOBJTYPE_NSE_TYPE0      = (short)(0x0000 | NOBJTYPE_BASE_NSE);
	public static short NOBJTYPE_NSENRMFUNC     = (short)(0x0001 | NOBJTYPE_BASE_NSE);
	public static short NOBJTYPE_NSEINITINFO    = (short)(0x0002 | NOBJTYPE_BASE_NSE);
	public static short NOBJTYPE_NSEVIRINFO     = (short)(0x0003 | NOBJTYPE_BASE_NSE);
	public static short NOBJTYPE_NVCCF_TYPE0    = (short)(0x0000 | NOBJTYPE_BASE_NVCCF);
	public static short NOBJTYPE_NVCCF_TYPE1    = (short)(0x0001 | NOBJTYPE_BASE_NVCCF);
	public static short NOBJTYPE_NVCCF_TYPE2    = (short)(0x0002 | NOBJTYPE_BASE_NVCCF);
	public static short NOBJTYPE_NVCCF_SCANNING = (short)(0x0003 | NOBJTYPE_BASE_NVCCF);
	public static short NOBJTYPE_NVCCF_CLEANING = (short)(0x0004 | NOBJTYPE_BASE_NVCCF);
	public static short NOBJTYPE_NVCCF_QUARANTINE = (short)(0x0005 | NOBJTYPE_BASE_NVCCF);
	public static short NOBJTYPE_NVCCF_INSTALL    = (short)(0x0006 | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NVCCF_START      = (short)(0x0007 | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NVCCF_UPDATE     = (short)(0x0008 | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NVCCF_INTERNET   = (short)(0x0009 | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NVCCF_NORMANROOT = (short)(0x000a | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NVCCF_MESSENGER  = (short)(0x000b | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NVCCF_NPTBIN     = (short)(0x000c | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NVCCF_NPTXMIT    = (short)(0x000d | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NVCCF_NPTSNMP    = (short)(0x000e | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NVCCF_NPTSMTP    = (short)(0x000f | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NVCCF_NPTTPL     = (short)(0x0010 | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NVCCF_LANWAN     = (short)(0x0011 | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NVCCF_AUTHENTICATION = (short)(0x0012 | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NVCCF_EXCLUDE    = (short)(0x0013 | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NVCCF_NPTKEYS    = (short)(0x0014 | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NVCCF_NPTSMS     = (short)(0x0015 | NOBJTYPE_BASE_NVCCF);
    /**
     * Subtype 0x0016 is not defined in the NVCCF group.
     */
    public static short NOBJTYPE_NVCCF_NPTXMIT2   = (short)(0x0017 | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NVCCF_NPTPOP     = (short)(0x0018 | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NVCCF_NIP_SMTP   = (short)(0x0019 | NOBJTYPE_BASE_NVCCF);
    /**
     * Subtypes are hexadecimal, so this step from 0x0019 to 0x0020 leaves 0x001A through 0x001F
     * undefined.
     */
    public static short NOBJTYPE_NVCCF_NIP_POP3   = (short)(0x0020 | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NVCCF_NIP_NNTP   = (short)(0x0021 | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NVCCF_NIP_HTTP   = (short)(0x0022 | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NVCCF_NIP_IMAP   = (short)(0x0023 | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NVCCF_MTS_CLEANING   = (short)(0x0024 | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NVCCF_MTS_QUARANTINE = (short)(0x0025 | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NVCCF_MTS_OTHER      = (short)(0x0026 | NOBJTYPE_BASE_NVCCF);
    public static short NOBJTYPE_NUPD_COMPLIST        = (short)(0x0001 | NOBJTYPE_BASE_NUPD);
    public static short NOBJTYPE_NUPD_LANGLIST        = (short)(0x0002 | NOBJTYPE_BASE_NUPD);
    public static short NOBJTYPE_NUPD_INSTANCE        = (short)(0x0003 | NOBJTYPE_BASE_NUPD);
    public static short NOBJTYPE_NPMSG_TYPE0      = (short)(0x0000 | NOBJTYPE_BASE_NPMSG);
    public static short NOBJTYPE_NPMSG_MESSAGE    = (short)(0x0001 | NOBJTYPE_BASE_NPMSG);
    public static short NOBJTYPE_NPMSG_MSGADDR    = (short)(0x0002 | NOBJTYPE_BASE_NPMSG);
    public static short NOBJTYPE_NPMSG_SESSION    = (short)(0x0003 | NOBJTYPE_BASE_NPMSG);
    public static short NOBJTYPE_NPMSG_MSGFILTER  = (short)(0x0004 | NOBJTYPE_BASE_NPMSG);
    public static short NOBJTYPE_NPMSG_INITDATA   = (short)(0x0005 | NOBJTYPE_BASE_NPMSG);
    public static short NOBJTYPE_NPMSG_NPMHANDLE  = (short)(0x0006 | NOBJTYPE_BASE_NPMSG);
    public static short NOBJTYPE_NPMSG_NPTGLOBDATA = (short)(0x0007 | NOBJTYPE_BASE_NPMSG);
    public static short NOBJTYPE_NPMBOOTSECTOR    = (short)(0x0008 | NOBJTYPE_BASE_NPMSG);
    public static short NOBJTYPE_NPMNSEINFO       = (short)(0x0009 | NOBJTYPE_BASE_NPMSG);
    public static short NOBJTYPE_NPMVIRUS         = (short)(0x000A | NOBJTYPE_BASE_NPMSG);
    public static short NOBJTYPE_NPMSG_STUFFINFO  = (short)(0x000B | NOBJTYPE_BASE_NPMSG);
    public static short NOBJTYPE_NPMSG_STUFFHANDLE= (short)(0x000C | NOBJTYPE_BASE_NPMSG);
    public static short NOBJTYPE_NPMSG_NPIPRHANDLE= (short)(0x000D | NOBJTYPE_BASE_NPMSG);
    public static short NOBJTYPE_NPMSG_CALLBACKS  = (short)(0x000E | NOBJTYPE_BASE_NPMSG);
    public static short NOBJTYPE_NPMCONNINFO      = (short)(0x000F | NOBJTYPE_BASE_NPMSG);
    public static short NOBJTYPE_NPMVIRUSEX       = (short)(0x0010 | NOBJTYPE_BASE_NPMSG);
    public static short NOBJTYPE_NPMINVENTORY     = (short)(0x0011 | NOBJTYPE_BASE_NPMSG);
    public static short NOBJTYPE_NPMVIRUSEX2      = (short)(0x0012 | NOBJTYPE_BASE_NPMSG);
    public static short NOBJTYPE_NPMINV_DETAIL    = (short)(0x0013 | NOBJTYPE_BASE_NPMSG);
    public static short NOBJTYPE_NPMUNINSTALL     = (short)(0x0014 | NOBJTYPE_BASE_NPMSG);
    public static short NOBJTYPE_NPMERRORCODES    = (short)(0x0015 | NOBJTYPE_BASE_NPMSG);
    public static short NOBJTYPE_PRIV_TYPE0       = (short)(0x0000 | NOBJTYPE_BASE_PRIVATE);
    public static short NOBJTYPE_PRIV_TYPE1       = (short)(0x0001 | NOBJTYPE_BASE_PRIVATE);
    public static short NOBJTYPE_PRIV_TYPE2       = (short)(0x0002 | NOBJTYPE_BASE_PRIVATE);
    /**
     * Despite its name, this is the NSCAN base with subtype 0, that is 0x0500.
     */
    public static short NOBJTYPE_BASE_TYPE0      = (short)(0x0000 | NOBJTYPE_BASE_NSCAN);
    public static short NOBJTYPE_NSCAN_INFDATA   = (short)(0x0001 | NOBJTYPE_BASE_NSCAN);
    public static short NOBJTYPE_NSCAN_ZIPDESCR  = (short)(0x0002 | NOBJTYPE_BASE_NSCAN);
    public static short NOBJTYPE_NSCAN_UNZIP     = (short)(0x0003 | NOBJTYPE_BASE_NSCAN);
    public static short NOBJTYPE_NSCAN_SSCOUNTERS = (short)(0x0004 | NOBJTYPE_BASE_NSCAN);
    public static short NOBJTYPE_NSCAN_SCANTASK   = (short)(0x0005 | NOBJTYPE_BASE_NSCAN);
    public static short NOBJTYPE_NSCAN_REPTASK    = (short)(0x0006 | NOBJTYPE_BASE_NSCAN);
    public static short NOBJTYPE_NOEMCF_TYPE0    = (short)(0x0000 | NOBJTYPE_BASE_NOEMCF);
    public static short NOBJTYPE_NOEMCF_COUNTRIES    = (short)(0x0001 | NOBJTYPE_BASE_NOEMCF);
    public static short NOBJTYPE_NOEMCF_ADDRESS  = (short)(0x0002 | NOBJTYPE_BASE_NOEMCF);
    public static short NOBJTYPE_NOEMCF_VERIFICATION     = (short)(0x0003 | NOBJTYPE_BASE_NOEMCF);
    public static short NOBJTYPE_NOEMCF_WEBPAGES      = (short)(0x0004 | NOBJTYPE_BASE_NOEMCF);
    public static short NOBJTYPE_NIU_TYPE0          = (short)(0x0000 | NOBJTYPE_BASE_NIU);
    public static short NOBJTYPE_NIU_STATE          = (short)(0x0001 | NOBJTYPE_BASE_NIU);
    public static short NOBJTYPE_NIU_PROFILE        = (short)(0x0002 | NOBJTYPE_BASE_NIU);
    public static short NOBJTYPE_NMIMEDATA          = (short)(0x0001 | NOBJTYPE_BASE_NMIME);
    public static short NOBJTYPE_NMIMEHEADERS       = (short)(0x0002 | NOBJTYPE_BASE_NMIME);
    public static short NOBJTYPE_NMIMEBODYPART      = (short)(0x0003 | NOBJTYPE_BASE_NMIME);
    public static short NOBJTYPE_NMIMEBODYPARTEX    = (short)(0x0004 | NOBJTYPE_BASE_NMIME);
    public static short NOBJTYPE_free_TYPE0        = (short)(0x0000 | NOBJTYPE_BASE_free);

	
    /**
     * getSize is a virtual call here, so a subclass override runs before that subclass's own
     * fields are initialized. An override must therefore not rely on instance fields set by the
     * subclass.
     */
    public NDFBlock() { 
        name = "";
        size = getSize();
        type = 0;
    }
    
    public NDFBlock( String blockName, short objType ) {
        name = blockName;
        size = getSize();
        type = objType;
    }
    
    /**
     * Four bytes covers the prefix alone: one short for size and one for type, as written by
     * writeExternal.
     */
    public short getSize() {
        return 4;
    }

    /**
     * Any IOException from the native read or from readExternal propagates, and a missing block
     * raises BlockNotFoundException. The fields keep whatever readExternal assigned before a
     * failure.
     */
    public final void readFromFile( NDFFile myFile )
		throws java.io.IOException, ClassNotFoundException, BlockNotFoundException {

        byte[] myByteArray = null;

        // Read byte array containing block data
        myByteArray = myFile.readBlock( name, access );

        // Construct NDFInputStream using byte array
        NDFInputStream s = new NDFInputStream( new ByteArrayInputStream( myByteArray ) );

        // Initialize object
        readExternal( s );
    }
    
    /**
     * The access argument goes only to writeBlock and does not change the access field that
     * readFromFile uses.
     */
    public final void writeToFile( NDFFile myFile, int access )
		throws java.io.FileNotFoundException, java.io.IOException {

	    // Serialization happens in memory first, so writeBlock receives the whole block in one
	    // call.
	    java.io.ByteArrayOutputStream out;
	    NDFOutputStream s;
	    
	    // Allocate byte array    
	    out = new java.io.ByteArrayOutputStream( getSize() );
	    // getSize is only the starting capacity of the buffer; ByteArrayOutputStream grows if
	    // writeExternal writes more bytes.
	    s = new NDFOutputStream( out );

	    // Write class member data to byte array
	    writeExternal( s );
	        
	    // Writeblock to file
	    myFile.writeBlock( name, access, out.toByteArray() );
	}

    /**
     * Each field is read as a two-byte big-endian value, cast to short and passed through
     * NSystem.btol, the same call writeExternal applies before writing. This keeps the read and
     * write paths symmetric. The stored size overwrites the size field, even when it differs from
     * getSize.
     */
    public void readExternal( NDFInputStream in ) throws java.io.IOException, ClassNotFoundException {
        size = NSystem.btol((short) in.readUnsignedShort());
        type = NSystem.btol((short) in.readUnsignedShort());
    }
     
    public void writeExternal( NDFOutputStream out ) throws java.io.IOException {
		// The size written comes from getSize, not from the size field, so a value loaded by
		// readExternal is not written back unchanged.
		out.writeShort( NSystem.btol(getSize()) );
		out.writeShort( NSystem.btol(type) );
    }
}
