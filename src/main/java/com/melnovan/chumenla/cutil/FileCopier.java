/*
 * Copies one file byte for byte, creating the target's parent folders first. It returns true on
 * success and false, with the stack trace printed, on any failure instead of throwing.
 */
package com.melnovan.chumenla.cutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {

	public static boolean copyFile(String src, String dst) {
		File out = new File(dst);
		if (out.getParentFile() != null)
			out.getParentFile().mkdirs();
		// Both streams are closed by try-with-resources, including when the copy fails partway.
		try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read signals the end.
			while ((n = in.read(buf)) > 0)
				os.write(buf, 0, n);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
