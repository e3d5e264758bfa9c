/*
 * Checks against an in-memory SQLite database that a MessageHandler built with kind 0 from an
 * SQLiteEventStore and a TransportContext answers, when applied to the database, whether that
 * context has any stored event. Contexts with and without an event are inserted, and a backend
 * name that was never stored must answer false.
 */
package app.channel

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventStoreQueryTest {
    @Test
    fun answersWhetherAContextHasEvents() {
        val database = SQLiteDatabase.create(null)
        // Building the store creates the transport_contexts and events tables, so the inserts
        // below have tables to write to.
        val store = SQLiteEventStore(database)
        // Returns the new row id from insert, which the event row then uses as its context_id.
        fun storeContext(name: String) = database.insert("transport_contexts", null,
            ContentValues().apply { put("backend_name", name) })
        database.insert("events", null, ContentValues().apply { put("context_id", storeContext("with-event")) })
        storeContext("without-event")

        val hasEvents = { name: String -> MessageHandler(store, 0, TransportContext(name)).apply(database) }
        assertEquals(true, hasEvents("with-event"))
        assertEquals(false, hasEvents("without-event"))
        assertEquals(false, hasEvents("never-stored"))
    }
}
