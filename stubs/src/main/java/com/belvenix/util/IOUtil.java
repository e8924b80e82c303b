/*
 * Stand-in (not the original framework): stream helpers.
 */
package com.belvenix.util;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class IOUtil {

	public static void copyCharacterStreams(Reader in, Writer out) throws IOException {
		in.transferTo(out);
	}
}
