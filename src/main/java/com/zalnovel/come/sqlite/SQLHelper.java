/*
 * Builds SQL clause text. WHERE conditions are the toSQL output of each SQLComponent, joined with
 * AND or OR. ORDER BY lists come from maps that carry "field" and "order". Null or empty input
 * gives null, so callers must check before adding the keyword.
 */
package com.zalnovel.come.sqlite;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SQLHelper {
	public static String whereClause(List<? extends SQLComponent> criterias) {
		String s = null;
		if (criterias != null && criterias.size() != 0) {
			StringBuilder sb = new StringBuilder();

			for (SQLComponent criteria : criterias) {
				sb.append(criteria.toSQL());
				sb.append(" AND ");
			}
			// drop the trailing " AND " (5 chars)
			sb.delete(sb.length() - 5, sb.length());

			s = sb.toString();
		}
		return s;
	}
	
	public static String whereOrClause(List<? extends SQLComponent> criterias) {
		String s = null;
		if (criterias != null && criterias.size() != 0) {
			StringBuilder sb = new StringBuilder();

			for (SQLComponent criteria : criterias) {
				sb.append(criteria.toSQL());
				sb.append(" OR ");
			}
			// drop the trailing " OR " (4 chars)
			sb.delete(sb.length() - 4, sb.length());

			s = sb.toString();
		}
		return s;
	}
	
	/**
	 * For example, [{field: name, order: 1}, {field: id, order: 0}] gives "name DESC,id ASC". An
	 * order value other than 0 or 1 adds no direction after the field. A value that is not an
	 * Integer fails the cast.
	 */
	public static String orderClause(List<Map<String, Object>> criterias) {
		String s = null;
		if (criterias != null && criterias.size() != 0) {
			StringBuilder sb = new StringBuilder();

			for (Map<String, Object> criteria : criterias) {
				if (criteria.get("order") == null)
					throw new IllegalArgumentException("Missing `order` in order criteria");
				if (criteria.get("field") == null)
					throw new IllegalArgumentException("Missing `field` in order criteria");
				int order = (Integer) criteria.get("order");
				sb.append(criteria.get("field"));
				sb.append(" ");
				// 0 = ascending, 1 = descending
				switch(order) {
				case 0: sb.append("ASC"); break;
				case 1: sb.append("DESC"); break;
				}
				sb.append(",");
			}

			// Removes the comma after the last field.
			sb.deleteCharAt(sb.length() - 1);
			s = sb.toString();
		}
		return s;
	}
	
	/**
	 * Used as select_fields to fetch every column.
	 */
	public static List<String> getSelectAll() {
		return Arrays.asList("*");
	}
}
