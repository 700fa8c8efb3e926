/*
 * Wraps a single enabled flag that callers switch through setEnabled.
 */
package com.ixsalor.zyobd.io;

import android.annotation.SuppressLint;

@SuppressLint("HandlerLeak") 
public final class ControlFlag {
	private boolean enabled; 
	
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
