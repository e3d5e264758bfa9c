// Small working replacement for the transport runtime's SQLite event store, which comes only as an
// Android archive: only the members that the project calls.
package com.google.android.datatransport.runtime.scheduling.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.TransportContext;

public final class SQLiteEventStore {
	/** A function over a value, such as a cursor. */
	public interface Function<T, U> {
		U apply(T input);
	}

	private final SQLiteDatabase database;

	public SQLiteEventStore(SQLiteDatabase database) {
		this.database = database;
		database.execSQL("CREATE TABLE IF NOT EXISTS transport_contexts"
				+ " (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL UNIQUE)");
		database.execSQL("CREATE TABLE IF NOT EXISTS events"
				+ " (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL REFERENCES transport_contexts(_id))");
	}

	/** The store's database. */
	public SQLiteDatabase getDb() {
		return database;
	}

	/** The stored row id of the context, or null when it is not stored. */
	public static Long getTransportContextId(SQLiteDatabase database, TransportContext context) {
		return tryWithCursor(database.rawQuery("SELECT _id FROM transport_contexts WHERE backend_name = ?",
				new String[] {context.backendName}), cursor -> cursor.moveToNext() ? cursor.getLong(0) : null);
	}

	/** Applies the function to the cursor, then closes it. */
	public static <T> T tryWithCursor(Cursor cursor, Function<Cursor, T> function) {
		try {
			return function.apply(cursor);
		} finally {
			cursor.close();
		}
	}
}
