/*
 * Selects regular files whose name ends in ".zip"; directories and other names are rejected.
 */
package com.ixsalor.zyobd.log;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the zipped logs.
 */
final class LogFileFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		return file.isFile() && file.getName().endsWith(".zip");
	}

}
