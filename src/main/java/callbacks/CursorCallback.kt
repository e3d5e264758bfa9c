package callbacks

import android.database.Cursor
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore

/** The cursor function that the event store applies; [kind] selects what it answers. */
class CursorCallback(val kind: Int) : SQLiteEventStore.Function<Cursor, Any?> {
    override fun apply(input: Cursor): Any? = when (kind) {
        // whether the cursor has a row
        2 -> input.moveToNext()
        else -> throw UnsupportedOperationException("cursor callback kind $kind")
    }
}
