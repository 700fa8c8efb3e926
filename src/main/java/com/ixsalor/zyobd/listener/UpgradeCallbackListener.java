/*
 * Callback that reports, as a boolean, whether an upgrade succeeded.
 */
package com.ixsalor.zyobd.listener;

public interface UpgradeCallbackListener {
	public void callUpgradeBack(boolean isOK);
}
