/*
 * Runs search-suggestion queries for a suggestions adapter as an Android Filter. performFiltering
 * fetches a cursor for the typed text on the filter's worker thread, and publishResults passes
 * that cursor to the adapter on the UI thread. The owner must be a SuggestionsAdapter, and also a
 * CursorBackedAdapter for publishing, because every method casts it.
 */
package app.suggest;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import androidx.appcompat.widget.SuggestionsAdapter;

public final class SuggestionsFilter extends Filter {
	public Owner owner;

	public interface Owner {
	}

	public SuggestionsFilter(Owner owner) {
		this.owner = owner;
	}

	@Override
	public final CharSequence convertResultToString(Object obj) {
		return ((SuggestionsAdapter) owner).convertToString((Cursor) obj);
	}

	@Override
	public final FilterResults performFiltering(CharSequence charSequence) {
		SuggestionsAdapter owner = (SuggestionsAdapter) this.owner;
		// A null constraint becomes an empty query, so suggestions can still be fetched for empty
		// input.
		String query = charSequence == null ? "" : charSequence.toString();
		Cursor cursor = null;
		// only query while the search view is shown
		if (owner.mSearchView.getVisibility() == View.VISIBLE
				&& owner.mSearchView.getWindowVisibility() == View.VISIBLE) {
			try {
				cursor = owner.getSearchManagerSuggestions(owner.mSearchable, query);
				if (cursor != null) {
					// forces the cursor to load on this thread
					cursor.getCount();
				}
			} catch (RuntimeException e) {
				// A query that throws is logged and treated as no results, so the exception does
				// not propagate out of the filter.
				Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
				cursor = null;
			}
		}
		FilterResults filterResults = new FilterResults();
		// Without a cursor the results carry count 0 and null values, which publishResults
		// ignores, leaving the current suggestions in place.
		if (cursor != null) {
			filterResults.count = cursor.getCount();
			filterResults.values = cursor;
		} else {
			filterResults.count = 0;
			filterResults.values = null;
		}
		return filterResults;
	}

	@Override
	public final void publishResults(CharSequence charSequence, FilterResults filterResults) {
		Cursor currentCursor = ((CursorBackedAdapter) owner).cursor;
		// Null results never replace the shown cursor, and a cursor identical to the one already
		// held is not set again.
		if (filterResults.values != null && filterResults.values != currentCursor) {
			((SuggestionsAdapter) owner).changeCursor((Cursor) filterResults.values);
		}
	}
}
