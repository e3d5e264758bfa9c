package app.channel

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import r3.s_2
import y3.p_2

@RunWith(RobolectricTestRunner::class)
class EventStoreQueryTest {
    @Test
    fun answersWhetherAContextHasEvents() {
        val database = SQLiteDatabase.create(null)
        val store = p_2(database)
        fun storeContext(name: String) = database.insert("transport_contexts", null,
            ContentValues().apply { put("backend_name", name) })
        database.insert("events", null, ContentValues().apply { put("context_id", storeContext("with-event")) })
        storeContext("without-event")

        val hasEvents = { name: String -> MessageHandler(store, 0, s_2(name)).apply(database) }
        assertEquals(true, hasEvents("with-event"))
        assertEquals(false, hasEvents("without-event"))
        assertEquals(false, hasEvents("never-stored"))
    }
}
