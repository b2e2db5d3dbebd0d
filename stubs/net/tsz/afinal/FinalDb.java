// Stand-in for afinal's FinalDb: keeps objects in SQLite, a table per class, a column per plain field; an int field "id" is the autoincrement key.
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class FinalDb {
	private static FinalDb last;
	private final Context app;
	private final SQLiteDatabase db;

	private FinalDb(Context app) {
		this.app = app;
		db = app.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
	}

	/**
	 * Keeps a single last instance and replaces it when another application context is passed in,
	 * whereas afinal caches one instance per database name.
	 */
	public static synchronized FinalDb create(Context context) {
		Context app = context == null ? null : context.getApplicationContext();
		if (last == null || app != null && last.app != app)
			last = new FinalDb(app);
		return last;
	}

	public void save(Object o) {
		db.insert(table(o.getClass()), null, values(o));
	}

	public void update(Object o) {
		String key = auto(o.getClass()) || fields(o.getClass()).stream().noneMatch(f -> f.getName().equals("_id")) ? "id" : "_id";
		try {
			Field f = o.getClass().getDeclaredField(key);
			f.setAccessible(true);
			update(o, key + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(f.get(o))));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void update(Object o, String where) {
		db.update(table(o.getClass()), values(o), where, null);
	}

	public <T> List<T> findAll(Class<T> c) {
		return findAllByWhere(c, null, null);
	}

	public <T> List<T> findAllByWhere(Class<T> c, String where) {
		return findAllByWhere(c, where, null);
	}

	public <T> List<T> findAllByWhere(Class<T> c, String where, String orderBy) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor cur = db.query(table(c), null, where, null, null, null, orderBy);
		try {
			while (cur.moveToNext()) {
				T o = c.newInstance();
				for (Field f : fields(c)) {
					int i = cur.getColumnIndex(f.getName());
					if (!cur.isNull(i))
						f.set(o, value(cur, i, f.getType()));
				}
				list.add(o);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cur.close();
		}
		return list;
	}

	public void deleteByWhere(Class<?> c, String where) {
		db.delete(table(c), where, null);
	}

	public void dropTable(Class<?> c) {
		db.execSQL("DROP TABLE IF EXISTS " + c.getName().replace('.', '_'));
	}

	private static Object value(Cursor cur, int i, Class<?> t) {
		if (t == String.class)
			return cur.getString(i);
		if (t == long.class || t == Long.class)
			return cur.getLong(i);
		if (t == boolean.class || t == Boolean.class)
			return cur.getInt(i) != 0;
		if (t == float.class || t == Float.class)
			return cur.getFloat(i);
		if (t == double.class || t == Double.class)
			return cur.getDouble(i);
		return cur.getInt(i);
	}

	private static String type(Class<?> t) {
		if (t == String.class)
			return "TEXT";
		if (t == float.class || t == Float.class || t == double.class || t == Double.class)
			return "REAL";
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
				|| t == Boolean.class)
			return "INTEGER";
		return null;
	}

	private static boolean isKey(Field f) {
		return f.getName().equals("id") && (f.getType() == int.class || f.getType() == Integer.class);
	}

	private static boolean auto(Class<?> c) {
		for (Field f : fields(c))
			if (isKey(f))
				return true;
		return false;
	}

	private static List<Field> fields(Class<?> c) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : c.getDeclaredFields()) {
			int m = f.getModifiers();
			if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && type(f.getType()) != null) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	/**
	 * Creates the table for any class, even one with no id or _id field, where afinal throws a
	 * DbException. Only an int or Integer field named id becomes the key, and it autoincrements.
	 */
	private String table(Class<?> c) {
		String name = c.getName().replace('.', '_');
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
		String sep = "";
		for (Field f : fields(c)) {
			sql.append(sep).append(f.getName()).append(' ')
					.append(isKey(f) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : type(f.getType()));
			sep = ",";
		}
		db.execSQL(sql.append(')').toString());
		return name;
	}

	private static ContentValues values(Object o) {
		ContentValues v = new ContentValues();
		try {
			for (Field f : fields(o.getClass())) {
				Object x = f.get(o);
				if (isKey(f))
					continue;
				if (x == null)
					v.putNull(f.getName());
				else
					v.put(f.getName(), x instanceof Boolean ? ((Boolean) x ? "1" : "0") : x.toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return v;
	}
}
