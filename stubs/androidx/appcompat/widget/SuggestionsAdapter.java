// Stand-in for appcompat's search suggestions adapter, which is package-private and comes only as
// an Android archive: it queries a suggestions content provider and shows one text column.
package androidx.appcompat.widget;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import app.suggest.CursorBackedAdapter;

public class SuggestionsAdapter extends CursorBackedAdapter {
	private final Context context;
	/** The search view. */
	public final View mSearchView;
	/** The suggestions source, named here by its content URI. */
	public final Uri mSearchable;

	public SuggestionsAdapter(Context context, View searchView, Uri source) {
		this.context = context;
		this.mSearchView = searchView;
		this.mSearchable = source;
	}

	/** The source's rows for the query. */
	public Cursor getSearchManagerSuggestions(Uri source, String query) {
		return context.getContentResolver().query(source, null, null, new String[] {query}, null);
	}

	/** A row's text. */
	public CharSequence convertToString(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1));
	}

	/** Shows the cursor and closes the one it replaces. */
	public void changeCursor(Cursor cursor) {
		Cursor old = this.cursor;
		this.cursor = cursor;
		if (old != null) {
			old.close();
		}
	}
}
