/*
 * Extracts every entry of a zip archive into the folder the archive sits in, making folders as
 * needed, and flags completion in Global.Unziped.
 */
package utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips the archive zipFile, lying in the folder location, into that folder.
 */
public class Decompress {
	private String zipFile;
	private String location;

	public Decompress(String zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;
	}

	public void unzip() throws IOException {
		File folder = new File(location);
		InputStream in = new FileInputStream(new File(folder, zipFile));
		ZipInputStream zin = new ZipInputStream(in);
		byte[] buffer = new byte[2048];
		ZipEntry ze;
		while ((ze = zin.getNextEntry()) != null) {
			// Entry names are resolved against the folder, which keeps the archive's own directory
			// layout.
			File target = new File(folder, ze.getName());
			if (ze.isDirectory()) {
				target.mkdirs();
			} else {
				// Parents are made for files too, since a file entry can come before its folder's
				// entry or have none.
				target.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(target);
				int length;
				while ((length = zin.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
				out.close();
			}
			zin.closeEntry();
		}
		zin.close();
		// Reached only after every entry is written; an IOException leaves the flag as it was.
		Global.Unziped = true;
	}
}
