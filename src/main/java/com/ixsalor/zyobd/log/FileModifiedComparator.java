/*
 * Raw Comparator that orders File objects by last-modified time, oldest first. Any argument that
 * is not a File throws ClassCastException.
 */
package com.ixsalor.zyobd.log;

import java.io.File;
import java.util.Comparator;

final class FileModifiedComparator implements Comparator{

	@Override
	public int compare(Object objOne, Object objTwo){
		File fileOne = (File)objOne;
		File fileTwo = (File)objTwo;
		return Long.compare(fileOne.lastModified(), fileTwo.lastModified());
	}

}
