package com.torbeno.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes text to one file.
 */
public class FileUtil {
	private final File file;

	/**
	 * Creates the parent folders of the file (not the file itself).
	 */
	public FileUtil(File file) {
		this.file = file;
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	/**
	 * Replaces the file's content with the text, in UTF-8.
	 */
	public void write(String text) throws IOException {
		Writer w = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8);
		try {
			w.write(text);
		} finally {
			w.close();
		}
	}
}
