/*
 * Server base address, with and without the trailing slash.
 */
package com.zalnovel.come.constants;

public class WebPath {
	public static final String BASE_URL = "http://localhost:8080/";
	public static final String BASE_URL_SHORT = "http://localhost:8080";
}
