package com.ixsalor.zyobd.util;

/**
 * Stand-in for the vendor's cipher over the native command table. The cipher is not reproduced:
 * the native stand-in's tokens are plain already, so decrypt hands its argument back.
 */
public class DesCipher {

	public String decrypt(String data) {
		return data;
	}
}
