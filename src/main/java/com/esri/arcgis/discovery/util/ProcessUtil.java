package com.esri.arcgis.discovery.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

// Process id and pid files (<pid>.pid).
public class ProcessUtil {

	public static String getProcessID() {
		return String.valueOf(ProcessHandle.current().pid());
	}

	// A null pid means this process.
	public static void writePidFile(String pid, String dir) throws IOException {
		String p = pid != null ? pid : getProcessID();
		File d = new File(dir);
		// The file holds only the pid. For example, 4242.pid contains 4242, and an existing file
		// is overwritten.
		d.mkdirs();
		Files.writeString(new File(d, p + ".pid").toPath(), p);
	}

	// Removes this process's pid file; best effort, never throws.
	public static void deletePidFile(String dir) {
		if (dir == null) {
			return;
		}
		try {
			// Only this process's file is deleted, whatever pid was passed to writePidFile.
			Files.deleteIfExists(new File(dir, getProcessID() + ".pid").toPath());
		} catch (IOException | RuntimeException e) {
			// a leftover pid file is harmless
		}
	}
}
