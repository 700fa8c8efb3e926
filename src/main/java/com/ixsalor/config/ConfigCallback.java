/*
 * Declares one callback that receives a configuration string to parse.
 */
package com.ixsalor.config;

public interface ConfigCallback {
	//配置解析回调
	public void parserConfig(final String configStr);
}
