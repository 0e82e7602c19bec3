package norman.ndf;

/**
  *   Thrown if a Norman Data File holds no block 
  *   with the requested name.
  */
public class BlockNotFoundException extends Exception {

	/**
	 * Constructor for BlockNotFoundException.
	 */
	public BlockNotFoundException() {
		super();
	}

	/**
	 * Constructor for BlockNotFoundException.
	 * @param s Detail message.
	 */
	public BlockNotFoundException(String s) {
		// NDFFile.readBlock and deleteBlock throw this when no block has the name.
		super(s);
	}

}
