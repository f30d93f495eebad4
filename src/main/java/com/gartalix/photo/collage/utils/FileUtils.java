/*
 * Static helpers that read a text file into a StringBuilder, write a string to a file after
 * creating its parent folders, and split the folder part off a file path. writeFile calls
 * makeDirs, which calls getFolderName. Read and write IOExceptions are rethrown unchecked, and
 * streams are closed in finally.
 */
package com.gartalix.photo.collage.utils;

import com.gartalix.photo.collage.utils.frame.IOUtils;
import com.ta.utdid2.android.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {

	public static final String FILE_EXTENSION_SEPARATOR = ".";

	/**
	 * Throwing here stops instances from being made, even through reflection.
	 */
	private FileUtils() {
		throw new AssertionError();
	}

	public static StringBuilder readFile(String filePath, String charsetName) {
		File file = new File(filePath);
		StringBuilder fileContent = new StringBuilder("");
		// A missing path or a directory gives null rather than an empty builder.
		if (file == null || !file.isFile()) {
			return null;
		}

		BufferedReader reader = null;
		try {
			InputStreamReader is = new InputStreamReader(new FileInputStream(file), charsetName);
			reader = new BufferedReader(is);
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Lines are joined with CRLF, so "a","b" becomes "a\r\nb"; empty lines before the
				// first non-empty one add nothing.
				if (!fileContent.toString().equals("")) {
					fileContent.append("\r\n");
				}
				fileContent.append(line);
			}
			return fileContent;
		}
		catch (IOException e) {
			throw new RuntimeException("IOException occurred. ", e);
		}
		finally {
			IOUtils.close(reader);
		}
	}

	public static boolean writeFile(String filePath, String content, boolean append) {
		// Empty content returns false without touching the disk.
		if (StringUtils.isEmpty(content)) {
			return false;
		}

		FileWriter fileWriter = null;
		try {
			makeDirs(filePath);
			// With append true the text goes after any existing content; with false the file is
			// truncated first.
			fileWriter = new FileWriter(filePath, append);
			fileWriter.write(content);
			return true;
		}
		catch (IOException e) {
			throw new RuntimeException("IOException occurred. ", e);
		}
		finally {
			IOUtils.close(fileWriter);
		}
	}

	public static boolean makeDirs(String filePath) {
		String folderName = getFolderName(filePath);
		if (StringUtils.isEmpty(folderName)) {
			return false;
		}

		File folder = new File(folderName);
		// An existing directory counts as success; otherwise the result is whatever mkdirs
		// reports.
		return (folder.exists() && folder.isDirectory()) ? true : folder.mkdirs();
	}

	public static String getFolderName(String filePath) {
		if (StringUtils.isEmpty(filePath)) {
			return filePath;
		}

		int filePosi = filePath.lastIndexOf(File.separator);
		// "/a/b/c.txt" gives "/a/b", and both "c.txt" and "/c.txt" give "", which makes makeDirs
		// return false.
		return (filePosi == -1) ? "" : filePath.substring(0, filePosi);
	}
}
