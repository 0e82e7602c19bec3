package norman.ndf;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 *
 *   Data input stream that supports Norman Data File (NDF) 
 *   input operations.
 */
public class NDFInputStream extends DataInputStream {

	/**
	 * Constructor.
	 * @param in Input stream.
	 */
	public NDFInputStream(InputStream in) {
		super(in);
	}

	/**
	 * Read a zero-padded string.
	 */
	public String readString(int bufferSize)
		throws IOException
	{
		byte[] buf = new byte[bufferSize];

		// This always consumes exactly bufferSize bytes, keeping later fields aligned. It throws
		// EOFException if fewer bytes remain.
		readFully(buf, 0, bufferSize);

		int len = bufferSize;

		// Trailing zero bytes are removed here and surrounding spaces by trim, and embedded zeros stay.
		while (len > 0 && (buf[len - 1] == 0))
			--len;

		String s = new String(buf, 0, len);
		s = s.trim();

		return s;
	}
}
