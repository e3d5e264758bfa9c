// Small working replacement for the transport runtime's SQLite event store, which comes only as an
// Android archive with other class names: only the members that the project calls.
package y3;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import r3.s_2;

public final class p_2 {
	/** A function over a value, such as a cursor. */
	public interface a_2<T, U> {
		U apply(T input);
	}

	private final SQLiteDatabase database;

	public p_2(SQLiteDatabase database) {
		this.database = database;
		database.execSQL("CREATE TABLE IF NOT EXISTS transport_contexts"
				+ " (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL UNIQUE)");
		database.execSQL("CREATE TABLE IF NOT EXISTS events"
				+ " (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL REFERENCES transport_contexts(_id))");
	}

	/** The store's database. */
	public SQLiteDatabase i() {
		return database;
	}

	/** The stored row id of the context, or null when it is not stored. */
	public static Long k(SQLiteDatabase database, s_2 context) {
		return w(database.rawQuery("SELECT _id FROM transport_contexts WHERE backend_name = ?",
				new String[] {context.backendName}), cursor -> cursor.moveToNext() ? cursor.getLong(0) : null);
	}

	/** Applies the function to the cursor, then closes it. */
	public static <T> T w(Cursor cursor, a_2<Cursor, T> function) {
		try {
			return function.apply(cursor);
		} finally {
			cursor.close();
		}
	}
}
