package norman;

/**
  *   Thrown if a string cannot be written to a stream 
  *   because the string exceeds the available buffer 
  *   capacity.
  */
public class StringTooLongException extends Exception {

	/**
	 * Constructor for StringTooLongException.
	 */
	public StringTooLongException() {
		super();
	}

	/**
	 * Constructor for StringTooLongException.
	 * @param s Detail message.
	 */
	public StringTooLongException(String s) {
		// NDFOutputStream.writeString throws this when the text does not fit its fixed field.
		super(s);
	}

}
