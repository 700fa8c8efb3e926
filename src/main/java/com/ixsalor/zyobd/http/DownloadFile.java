/*
 * Serializable holder pairing a download URL with its target file and MD5 string.
 */
package com.ixsalor.zyobd.http;

import java.io.File;
import java.io.Serializable;

public final class DownloadFile implements Serializable {
	public String url;
	public File file;
	public String md5;
}
