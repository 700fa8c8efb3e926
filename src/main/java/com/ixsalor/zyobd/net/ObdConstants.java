/*
 * Defines the AT command ids and status keywords that OBDAPI matches device replies against.
 */
package com.ixsalor.zyobd.net;

/**
 * OBD协议指令常量类
 * 
 */
public final class ObdConstants {
    // /////////////////////////////////////////////////////////////////////////////////////////////
    // / AT指令
    // /////////////////////////////////////////////////////////////////////////////////////////////

    public static final int[] initCommandIds = {
    		1005, 
    };

    public static final int[] ignitionCommandIds = {
    	1001,
    };
    
	public static boolean initialized = false;
	public static Object lock = new Object(); 
	
	/**
	 * OBDAPI.callBack picks these by index, so reordering them changes which branch handles a
	 * reply.
	 */
	public static final String[] statusKeywords = { 
		"3G_STAT", 	    // 3G启动设备联网
		"PWRON",		// 3G登录
		"INITOK",		// 3G初始化完成
		"PWROFF",		// 休眠
		"3G_RDY$OK",	// 3G设备准备完成
		"ATDR"			// 上传数据
	};
}
