/*
 * Stand-in (not the original framework): a file uploaded in a multipart post to IDACall.
 */
package com.belvenix.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.apache.commons.fileupload.FileItem;

public class ISCFileItem {

	private final FileItem item;

	public ISCFileItem(FileItem item) {
		this.item = item;
	}

	/** The name the browser gave the file (some browsers send the whole client path). */
	public String getFileName() {
		return item.getName();
	}

	public InputStream getInputStream() {
		try {
			return item.getInputStream();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
