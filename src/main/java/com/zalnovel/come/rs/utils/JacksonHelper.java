/*
 * Lazily holds one shared Jackson ObjectMapper; each call to init replaces it with a fresh
 * instance.
 */
package com.zalnovel.come.rs.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonHelper {
	protected static ObjectMapper objectMapper = null;

	public static void init() {
		objectMapper = new ObjectMapper();
	}

	public static ObjectMapper getObjectMapper() {
		if (objectMapper == null) {
			init();
		}

		return objectMapper;
	}
}
