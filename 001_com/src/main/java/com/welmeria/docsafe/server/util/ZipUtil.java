/*
 * Packs a file or a whole directory tree into a zip file beside it, named after the source plus
 * ".zip". The private overload recurses through the tree, so every entry path starts with the
 * source's own name. The public method owns the output stream and closes it even when packing
 * fails.
 */
package com.welmeria.docsafe.server.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * zip打包
 */
public class ZipUtil {

	/**
	 * 将文件或目录path打包为path.zip，包内保留目录名
	 */
	public static void zip(String path) throws IOException {
		File src = new File(path);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(src.getPath() + ".zip"));
		try {
			zip(out, src, src.getName());
		} finally {
			out.close();
		}
	}

	private static void zip(ZipOutputStream out, File file, String name) throws IOException {
		if (file.isDirectory()) {
			// Each directory gets its own entry with a trailing slash, so empty directories
			// survive in the archive.
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			for (File child : file.listFiles()) {
				zip(out, child, name + "/" + child.getName());
			}
			return;
		}
		// A plain file becomes one entry whose bytes are streamed straight from disk into the open
		// entry.
		out.putNextEntry(new ZipEntry(name));
		Files.copy(file.toPath(), out);
		out.closeEntry();
	}
}
