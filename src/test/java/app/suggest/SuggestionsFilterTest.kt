/*
 * Runs SuggestionsFilter through SuggestionsAdapter against a content provider registered under
 * the authority "words". When the search view is shown, filtering queries the provider with the
 * typed text, swaps in the resulting cursor and closes the old one. When the view is hidden, the
 * provider is never queried and the old cursor stays. The filter finishes only after the main
 * looper runs, so the helper idles the looper while it waits.
 */
package app.suggest

import android.app.Activity
import android.app.SearchManager
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.SuggestionsAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SuggestionsFilterTest {
    /** Suggestions whose text starts with the query. */
    class WordsProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            // Counts every query, so the hidden case can prove that none happened.
            queries++
            val cursor = MatrixCursor(arrayOf("_id", SearchManager.SUGGEST_COLUMN_TEXT_1))
            // args[0] is the typed text, which the adapter passes as the only selection argument;
            // "ap" matches apple and apricot, with _id values 0 and 1.
            listOf("apple", "apricot", "banana").filter { it.startsWith(args!![0]) }
                .forEachIndexed { id, word -> cursor.addRow(arrayOf(id, word)) }
            return cursor
        }
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    companion object {
        /**
         * Kept in the companion so the test can read it without holding the provider instance that
         * Robolectric creates.
         */
        var queries = 0
    }

    private fun adapter(shown: Boolean): SuggestionsAdapter {
        Robolectric.setupContentProvider(WordsProvider::class.java, "words")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val searchView = View(activity)
        activity.setContentView(searchView)
        // Makes the window visible so the view can count as shown; the hidden case then sets it to
        // GONE.
        searchView.viewRootImpl.dispatchAppVisibility(true)
        if (!shown) searchView.visibility = View.GONE
        shadowOf(Looper.getMainLooper()).idle()
        return SuggestionsAdapter(activity, searchView, Uri.parse("content://words/suggestions"))
    }

    private fun filter(adapter: SuggestionsAdapter, query: String) {
        var done = false
        // The completion listener sets done once the filter has published its result.
        adapter.filter.filter(query) { done = true }
        // Polls up to 500 times with 10 ms sleeps, about 5 seconds, idling the main looper so the
        // publish step can run.
        repeat(500) {
            if (!done) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertTrue(done)
    }

    @Test
    fun shownSearchViewSwapsInMatchingRows() {
        val adapter = adapter(shown = true)
        val old = MatrixCursor(arrayOf("_id"))
        adapter.cursor = old
        filter(adapter, "ap")
        val cursor = adapter.cursor
        // Swapping in the new cursor closes the one it replaces.
        assertTrue(old.isClosed)
        assertEquals(2, cursor.count)
        // Reads each row's text through the filter's conversion of the current row.
        val texts = (0 until cursor.count).map { cursor.moveToPosition(it); adapter.filter.convertResultToString(cursor) }
        assertEquals(listOf("apple", "apricot"), texts.map { it.toString() })
    }

    @Test
    fun hiddenSearchViewQueriesNothing() {
        val adapter = adapter(shown = false)
        val old = MatrixCursor(arrayOf("_id"))
        adapter.cursor = old
        // Reset just before filtering, so only this filter's queries are counted.
        queries = 0
        filter(adapter, "ap")
        assertEquals(0, queries)
        assertSame(old, adapter.cursor)
    }
}
