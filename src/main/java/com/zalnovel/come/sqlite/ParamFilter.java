/*
 * Builds one SQL condition, key then operator then value, with the value written into the text as
 * a literal. A null value gives IS NULL, or IS NOT NULL when the operator is != or <>. A
 * Collection gives a list in parentheses.
 */
package com.zalnovel.come.sqlite;

import java.util.Collection;
import java.util.Iterator;

public class ParamFilter implements SQLComponent {
	private String key;
	private String op;
	private Object value;

	public ParamFilter(String key, String op, Object value) {
		this.key = key;
		this.op = op;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getOp() {
		return op;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toSQL() {
		if (value == null) {
			// Any other operator with a null value, such as = or <, also gives IS NULL.
			return key + ("!=".equals(op) || "<>".equals(op) ? " IS NOT NULL" : " IS NULL");
		}
		if (value instanceof Collection) {
			StringBuilder sb = new StringBuilder();
			Iterator<?> it = ((Collection<?>) value).iterator();
			while (it.hasNext()) {
				sb.append(toSQLValue(it.next()));
				if (it.hasNext()) {
					sb.append(",");
				}
			}
			// For example, key id, op IN and the list [3, "a'b"] give id IN (3,'a''b'). An empty
			// collection gives id IN ().
			return key + " " + op + " (" + sb.toString() + ")";
		}
		return key + " " + op + " " + toSQLValue(value);
	}

	private static String toSQLValue(Object v) {
		if (v == null) {
			return "NULL";
		}
		if (v instanceof Number) {
			return v.toString();
		}
		if (v instanceof Boolean) {
			// Booleans are written as the integers 1 and 0.
			return ((Boolean) v) ? "1" : "0";
		}
		// Every other value uses its toString. Each single quote is doubled so the text stays one
		// SQL string literal: O'Neil becomes 'O''Neil'.
		return "'" + v.toString().replace("'", "''") + "'";
	}
}
