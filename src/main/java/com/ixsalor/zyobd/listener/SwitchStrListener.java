/*
 * Single-method hook that maps one string of data to another.
 */
package com.ixsalor.zyobd.listener;

public interface SwitchStrListener {
	public String switchStr(String data);
}
