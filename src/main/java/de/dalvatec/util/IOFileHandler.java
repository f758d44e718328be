package de.dalvatec.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Tool class for copying, deleting and zipping files and directories.
 * 
 */
public class IOFileHandler {

	private static Logger logger = Logger.getLogger(IOFileHandler.class.getName());

	/**
	 * Copies a file; an existing target file is replaced.
	 * 
	 * @param from source file
	 * @param to target file or target directory (the file keeps its name)
	 * @throws IOException
	 */
	public static void copyFile(String from, String to) throws IOException {
		File source = new File(from);
		File target = new File(to);
		if (target.isDirectory()) {
			target = new File(target, source.getName());
		}
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Copies a directory with all files and sub directories.
	 * 
	 * @param fromDir source directory
	 * @param toDir target directory, created if missing
	 * @throws IOException
	 */
	public static void copyFiles(String fromDir, String toDir) throws IOException {
		File target = new File(toDir);
		if (!target.isDirectory() && !target.mkdirs()) {
			throw new IOException("Cannot create directory " + toDir);
		}
		File[] files = new File(fromDir).listFiles();
		if (files == null) {
			throw new IOException("Cannot read directory " + fromDir);
		}
		for (File f : files) {
			if (f.isDirectory()) {
				copyFiles(f.getPath(), new File(target, f.getName()).getPath());
			} else {
				copyFile(f.getPath(), toDir);
			}
		}
	}

	/**
	 * Deletes a directory with all files and sub directories.
	 * 
	 * @param directory
	 */
	public static void deleteDirectory(String directory) {
		File[] files = new File(directory).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDirectory(f.getPath());
				} else if (!f.delete()) {
					logger.warning("Cannot delete " + f.getPath());
				}
			}
		}
		if (!new File(directory).delete()) {
			logger.warning("Cannot delete " + directory);
		}
	}

	/**
	 * Writes the named files into a zip file. Missing files are skipped.
	 * 
	 * @param zipFile the zip file to create
	 * @param names file names relative to the base directory
	 * @param baseDir base directory of the files
	 * @throws IOException
	 */
	public static void zip(File zipFile, HashSet<String> names, File baseDir) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (String name : names) {
				File f = new File(baseDir, name);
				if (!f.isFile()) {
					logger.info("Not in zip file, missing: " + f.getPath());
					continue;
				}
				zos.putNextEntry(new ZipEntry(name.replace(File.separatorChar, '/')));
				Files.copy(f.toPath(), zos);
				zos.closeEntry();
			}
		} finally {
			zos.close();
		}
	}
}
