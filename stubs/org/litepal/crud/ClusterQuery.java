// Stand-in for LitePal's chained query (replaces org.litepal.crud.ClusterQuery), built by DataSupport.select/where.
package org.litepal.crud;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ClusterQuery {
	private String[] columns;
	private String[] conditions;
	private String orderBy;
	private int limit = -1;
	private int offset;

	public ClusterQuery select(String... columns) {
		this.columns = columns;
		return this;
	}

	public ClusterQuery where(String... conditions) {
		this.conditions = conditions;
		return this;
	}

	public ClusterQuery order(String orderBy) {
		this.orderBy = orderBy;
		return this;
	}

	public ClusterQuery limit(int limit) {
		this.limit = limit;
		return this;
	}

	public ClusterQuery offset(int offset) {
		this.offset = offset;
		return this;
	}

	/** The matching rows; with select(...) only those columns (and id) are filled in. */
	public <T> List<T> find(Class<T> modelClass) {
		String cols = "*";
		if (columns != null && columns.length > 0) {
			cols = "id";
			for (String c : columns) {
				cols += ", " + c;
			}
		}
		String sql = "SELECT " + cols + " FROM " + DataSupport.table(modelClass) + whereSql();
		if (orderBy != null) {
			sql += " ORDER BY " + orderBy;
		}
		if (limit >= 0 || offset > 0) {
			sql += " LIMIT " + limit + " OFFSET " + offset;
		}
		List<T> list = new ArrayList<T>();
		Cursor c = DataSupport.db(modelClass).rawQuery(sql, DataSupport.args(conditions));
		try {
			while (c.moveToNext()) {
				list.add(DataSupport.read(modelClass, c));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	public double average(Class<?> modelClass, String column) {
		return aggregate(modelClass, "avg", column, double.class);
	}

	public <T> T max(Class<?> modelClass, String column, Class<T> columnType) {
		return aggregate(modelClass, "max", column, columnType);
	}

	public <T> T min(Class<?> modelClass, String column, Class<T> columnType) {
		return aggregate(modelClass, "min", column, columnType);
	}

	public <T> T sum(Class<?> modelClass, String column, Class<T> columnType) {
		return aggregate(modelClass, "sum", column, columnType);
	}

	/** A number result of no rows reads as 0. */
	private <T> T aggregate(Class<?> modelClass, String fn, String column, Class<T> type) {
		String sql = "SELECT " + fn + "(" + column + ") FROM " + DataSupport.table(modelClass) + whereSql();
		Cursor c = DataSupport.db(modelClass).rawQuery(sql, DataSupport.args(conditions));
		try {
			c.moveToFirst();
			return DataSupport.value(type, c, 0);
		} finally {
			c.close();
		}
	}

	private String whereSql() {
		String clause = DataSupport.clause(conditions);
		return clause == null ? "" : " WHERE " + clause;
	}
}
