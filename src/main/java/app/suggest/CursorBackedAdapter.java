package app.suggest;

import android.database.Cursor;
import android.widget.Filter;
import android.widget.Filterable;

/**
 * Adapter state that SuggestionsFilter reads: the cursor being shown. Its filter queries on a
 * worker thread and swaps the cursor on the main thread.
 */
public class CursorBackedAdapter implements Filterable, SuggestionsFilter.Owner {
	public Cursor cursor;
	private SuggestionsFilter filter;

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new SuggestionsFilter(this);
		}
		return filter;
	}
}
