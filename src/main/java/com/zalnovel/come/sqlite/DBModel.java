/*
 * Base class for per-table access to a SQLite database that is obtained once from DBHelper when
 * the object is built. Subclasses supply the table name and primary key column. Every query is
 * built as SQL text. select puts together the SELECT, WHERE, GROUP BY, ORDER BY and LIMIT parts,
 * taking the clause text from SQLHelper, and copies the rows into maps with Helper.rsToMap. getIds
 * and get narrow select to a lookup by primary key.
 */
package com.zalnovel.come.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class DBModel {

	protected Context mContext;
	/**
	 * Set once in the constructor and used by every query method.
	 */
	protected SQLiteDatabase db;
	private static final String TAG = "DBModel";
	
	public abstract String getTablePrimaryColumn();
	public abstract String getTableName();
	
	public DBModel(Context context) {
		this.mContext = context;
		db = DBHelper.getDatabase(mContext);
	}
	
	/**
	 * DELETE without WHERE removes every row while keeping the table. Any exception is logged and
	 * reported as false.
	 */
	public boolean truncate() {
		boolean status = false;
		try {
			db.execSQL("DELETE FROM " + this.getTableName());
			status = true;
		}
		catch (Exception e) {
			Log.e(TAG, "truncate table exception!", e);
		}
		return status;
	}
	
	/**
	 * Returns 0 when the cursor has no row. The cursor is closed even if reading the count throws.
	 */
	public int getCount() {
		int result = 0;
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + this.getTableName(), null);
		try {
			if (cursor.moveToNext())
				result = cursor.getInt(0);
		}
		finally {
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Closes through DBHelper.closeDB. The db field keeps its reference afterwards.
	 */
	public void close() {
		DBHelper.closeDB();
	}
	
	/**
	 * start is the offset and limit the row count, written as SQLite's "LIMIT offset,count". For
	 * example, start 20 and limit 10 returns rows 21 to 30. A null or empty criterias, group_by or
	 * orders list leaves that clause out. select_fields must hold at least one entry, or the
	 * column list comes out empty.
	 */
	public List<Map<String, Object>> select(int start, int limit, List<String> select_fields, List<? extends SQLComponent> criterias, List<Map<String, Object>> orders, List<String> group_by) throws Exception {
		Cursor rs = null;
		try {
			StringBuilder sb = new StringBuilder();

			sb.append("SELECT " + Joiner.on(", ").join(select_fields) + " FROM " + this.getTableName() + " ");

			if (criterias != null && criterias.size() > 0) {
				String keyOpvalue = SQLHelper.whereClause(criterias);

				// whereClause can return null, so WHERE is added only when there is text to follow
				// it.
				if (keyOpvalue != null && keyOpvalue.length() != 0) {
					sb.append(" WHERE ");
					sb.append(keyOpvalue);
				}
			}

			if (group_by != null && group_by.size() > 0) {
				sb.append(" GROUP BY ");
				sb.append(Joiner.on(",").join(group_by));
			}

			if (orders != null && orders.size() > 0) {
				sb.append(" ORDER BY ");
				sb.append(SQLHelper.orderClause(orders));
			}

			sb.append(" LIMIT ");
			sb.append(start);
			sb.append(",");
			sb.append(limit);
			
			rs = db.rawQuery(sb.toString(), null);
			// rsToMap copies every row into maps before the finally block closes the cursor, so
			// the returned list stays usable after the close.
			return Helper.rsToMap(rs);
		} 
		catch (Exception e) {
			throw e;
		} 
		finally {
			if (rs != null)
				rs.close();
		}
	}

	/**
	 * The limit equals the number of ids, which is enough for one row per id. An empty id list
	 * gives limit 0 and so no rows.
	 */
	public List<Map<String, Object>> getIds(List<Long> id_lists, List<String> select_fields) throws Exception {
		List<SQLComponent> filter = new ArrayList<SQLComponent>();
		filter.add(new ParamFilter(getTablePrimaryColumn(), "in", id_lists));

		return select(0, id_lists.size(), select_fields, filter, null, null);
	}

	public Map<String, Object> get(long id) throws Exception {
		List<Long> ids = new ArrayList<Long>();
		ids.add(id);

		// Returns the first row or null when no row matches the id.
		List<Map<String, Object>> data = getIds(ids, Arrays.asList("*"));
		return (data != null && data.size() > 0) ? data.get(0) : null;
	}

}
