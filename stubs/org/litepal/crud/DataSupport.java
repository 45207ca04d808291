// Stand-in for LitePal's ORM base class (replaces org.litepal.crud.DataSupport): a small ORM on android.database.sqlite.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One table per model class, named after the class, with an "id" column and one column per
 * non-static, non-transient field of a simple type (numbers, boolean, String, Date). A model field
 * named id receives the row id. Tables are made on first use. Column names are case-insensitive,
 * as in SQLite. Conditions are a clause with ? marks followed by its values.
 */
public class DataSupport {
	private long baseObjId;

	private static final Map<SQLiteDatabase, List<Class<?>>> tables = new HashMap<SQLiteDatabase, List<Class<?>>>();

	/** Inserts the row, or updates it when this object was saved or found before. */
	public synchronized boolean save() {
		SQLiteDatabase db = db(getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields(getClass())) {
				if (!f.getName().equalsIgnoreCase("id")) {
					put(values, "\"" + f.getName() + "\"", f.get(this));
				}
			}
			if (baseObjId > 0) {
				db.update(table(getClass()), values, "id = ?", new String[] { "" + baseObjId });
			} else {
				long id = db.insert(table(getClass()), null, values);
				if (id < 0) {
					return false;
				}
				setId(this, id);
			}
			return true;
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static <T extends DataSupport> void saveAll(Collection<T> models) {
		if (models.isEmpty()) {
			return;
		}
		SQLiteDatabase db = db(models.iterator().next().getClass());
		db.beginTransaction();
		try {
			for (T m : models) {
				m.save();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static <T> T find(Class<T> modelClass, long id) {
		List<T> list = new ClusterQuery().where("id = ?", "" + id).find(modelClass);
		return list.isEmpty() ? null : list.get(0);
	}

	public static <T> List<T> findAll(Class<T> modelClass) {
		return new ClusterQuery().order("id").find(modelClass);
	}

	public static <T> T findLast(Class<T> modelClass) {
		List<T> list = new ClusterQuery().order("id desc").limit(1).find(modelClass);
		return list.isEmpty() ? null : list.get(0);
	}

	public static int deleteAll(Class<?> modelClass, String... conditions) {
		return db(modelClass).delete(table(modelClass), clause(conditions), args(conditions));
	}

	public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
		return db(modelClass).update(table(modelClass), values, clause(conditions), args(conditions));
	}

	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery().where(conditions);
	}

	public static ClusterQuery select(String... columns) {
		return new ClusterQuery().select(columns);
	}

	// ---- shared with ClusterQuery ----

	static String table(Class<?> modelClass) {
		return "\"" + modelClass.getSimpleName() + "\"";
	}

	static String clause(String[] conditions) {
		return conditions == null || conditions.length == 0 ? null : conditions[0];
	}

	static String[] args(String[] conditions) {
		return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
	}

	/** The database, with the model's table made on first use. */
	static SQLiteDatabase db(Class<?> modelClass) {
		SQLiteDatabase db = Connector.getDatabase();
		synchronized (tables) {
			List<Class<?>> made = tables.get(db);
			if (made == null) {
				made = new ArrayList<Class<?>>();
				tables.put(db, made);
			}
			// Each class gets its table here on first use, and the table is never changed after
			// that, so a field added later gets no column. LitePal instead builds and upgrades its
			// tables from the classes mapped in litepal.xml.
			if (!made.contains(modelClass)) {
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(modelClass)
						+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
				for (Field f : fields(modelClass)) {
					if (!f.getName().equalsIgnoreCase("id")) {
						sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
					}
				}
				db.execSQL(sql.append(")").toString());
				made.add(modelClass);
			}
		}
		return db;
	}

	/** Builds one model object from the current row; columns without a field are skipped. */
	static <T> T read(Class<T> modelClass, Cursor c) throws Exception {
		Constructor<T> ctor = modelClass.getDeclaredConstructor();
		ctor.setAccessible(true);
		T obj = ctor.newInstance();
		List<Field> fields = fields(modelClass);
		for (int i = 0; i < c.getColumnCount(); i++) {
			String col = c.getColumnName(i);
			if (col.equalsIgnoreCase("id") && obj instanceof DataSupport) {
				setId((DataSupport) obj, c.getLong(i));
				continue;
			}
			for (Field f : fields) {
				if (f.getName().equalsIgnoreCase(col)) {
					f.set(obj, value(f.getType(), c, i));
				}
			}
		}
		return obj;
	}

	/** Reads column i as the given Java type; used for model fields and aggregate results. */
	@SuppressWarnings("unchecked")
	static <T> T value(Class<T> type, Cursor c, int i) {
		Object v;
		if (c.isNull(i) && !type.isPrimitive()) {
			v = null;
		} else if (type == int.class || type == Integer.class) {
			v = c.getInt(i);
		} else if (type == long.class || type == Long.class) {
			v = c.getLong(i);
		} else if (type == short.class || type == Short.class) {
			v = c.getShort(i);
		} else if (type == float.class || type == Float.class) {
			v = c.getFloat(i);
		} else if (type == double.class || type == Double.class) {
			v = c.getDouble(i);
		} else if (type == boolean.class || type == Boolean.class) {
			v = c.getInt(i) != 0;
		} else if (type == Date.class) {
			v = new Date(c.getLong(i));
		} else {
			v = c.getString(i);
		}
		return (T) v;
	}

	private static void setId(DataSupport obj, long id) {
		obj.baseObjId = id;
		try {
			for (Field f : fields(obj.getClass())) {
				if (f.getName().equalsIgnoreCase("id")) {
					if (f.getType() == int.class || f.getType() == Integer.class) {
						f.set(obj, (int) id);
					} else if (f.getType() == long.class || f.getType() == Long.class) {
						f.set(obj, id);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void put(ContentValues values, String key, Object v) {
		if (v == null) {
			values.putNull(key);
		} else if (v instanceof Date) {
			values.put(key, ((Date) v).getTime());
		} else if (v instanceof Boolean) {
			values.put(key, (Boolean) v ? 1 : 0);
		} else if (v instanceof Float || v instanceof Double) {
			values.put(key, ((Number) v).doubleValue());
		} else if (v instanceof Number) {
			values.put(key, ((Number) v).longValue());
		} else {
			values.put(key, v.toString());
		}
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		return "INTEGER";
	}

	/**
	 * Only fields of these types are stored. Fields that hold other models, or lists of them, are
	 * skipped here, whereas LitePal maps them as associations.
	 */
	private static final List<Class<?>> SIMPLE = Arrays.<Class<?>>asList(int.class, Integer.class, long.class,
			Long.class, short.class, Short.class, float.class, Float.class, double.class, Double.class,
			boolean.class, Boolean.class, String.class, Date.class);

	/** The stored fields of the model class and its superclasses below DataSupport. */
	static List<Field> fields(Class<?> modelClass) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> k = modelClass; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && SIMPLE.contains(f.getType())) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}
}
