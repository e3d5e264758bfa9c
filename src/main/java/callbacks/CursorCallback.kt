package callbacks

import android.database.Cursor
import y3.p_2

/** The cursor function that the event store applies; [kind] selects what it answers. */
class CursorCallback(val kind: Int) : p_2.a_2<Cursor, Any?> {
    override fun apply(input: Cursor): Any? = when (kind) {
        // whether the cursor has a row
        2 -> input.moveToNext()
        else -> throw UnsupportedOperationException("cursor callback kind $kind")
    }
}
