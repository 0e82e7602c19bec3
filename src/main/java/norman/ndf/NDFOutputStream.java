package norman.ndf;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import norman.StringTooLongException;

/**
 * 
 *
 *   Data output stream that supports Norman Data File (NDF) 
 *   output operations.
 */
public class NDFOutputStream extends DataOutputStream {

	/**
	 * Constructor.
	 * @param out Output stream.
	 */
	public NDFOutputStream(OutputStream out) {
		super(out);
	}

	/**
	 * Write a zero-padded sequence.
	 * @throws StringTooLongException if the trimmed string is longer than bufferSize.
	 */
	public void writeString(String string, int bufferSize)
		throws IOException, StringTooLongException
	{
		int len = 0;
		
		// A null string writes bufferSize zero bytes.
		if (string != null) {
			string = string.trim();
			len = string.length();

			if (len > bufferSize)
				throw new StringTooLongException();

			// writeBytes emits one byte per char and drops the high byte. For example, "abc" in a
			// field of 8 gives 3 bytes plus 5 zeros, and a string of exactly bufferSize chars gets
			// no zero terminator.
			writeBytes(string);
		}

		int padsize = bufferSize - len;

		if (padsize > 0) {
			byte[] pad = new byte[padsize];
			write(pad);
		}
	}
}
