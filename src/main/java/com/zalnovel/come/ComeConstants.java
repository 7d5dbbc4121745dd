/*
 * Shared app-wide constants: a debug flag, an app id, a settings name, and the database file name
 * and version.
 */
package com.zalnovel.come;

public class ComeConstants {
	public static final boolean debugMessage = false;

	public static final String WECHAT_APP_ID = "wx0000000000000000";
	public static final String SP_NAME = "come_setting";
	public static final String DB_NAME = "come.db";
	public static final int DB_VERSION = 1;
}
