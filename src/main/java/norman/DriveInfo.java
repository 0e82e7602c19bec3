package norman;

/**
 *   Internal use only.
 */
public class DriveInfo 
{
      public String  DriveLetter = "None";   // Drive letter
      /**
       * The default 0 matches none of the DRTYP_ bits, so an entry whose type is never set tests
       * false against every drive type.
       */
      public int     DriveType   = 0;        // Drive Type (see NSystem.DRTYP_????)
      public boolean bRemovable  = false;    // Is the device removable?
}
