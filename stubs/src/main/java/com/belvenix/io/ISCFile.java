/*
 * Stand-in (not the original framework): a file of the web app (a .ds.xml, a configuration), read
 * as UTF-8.
 */
package com.belvenix.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class ISCFile {

	private final File file;

	public ISCFile(String path) {
		file = new File(path);
	}

	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}

	public Reader getReader() throws IOException {
		return new InputStreamReader(getInputStream(), StandardCharsets.UTF_8);
	}
}
