package com.zalnovel.come.rs.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonHelper {
	protected static ObjectMapper factory = null;

	public static void init() {
		factory = new ObjectMapper();
	}

	public static ObjectMapper getObjectMapper() {
		if (factory == null) {
			init();
		}

		return factory;
	}
}
