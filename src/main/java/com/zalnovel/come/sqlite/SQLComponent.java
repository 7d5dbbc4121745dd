/*
 * One condition that renders itself as SQL text for a WHERE clause.
 */
package com.zalnovel.come.sqlite;

public interface SQLComponent {
	public String toSQL();
}
