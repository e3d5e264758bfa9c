// Small working replacement for the image picker plugin's delegate, as no registry serves Flutter
// plugins: it computes the picked paths from a result Intent and keeps how the pick ended.
package f9;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

public class f_2 {
	/** A picked file's path and, when asked for, its MIME type. */
	public static final class d_2 {
		public final String path;
		public final String mimeType;

		public d_2(String path, String mimeType) {
			this.path = path;
			this.mimeType = mimeType;
		}
	}

	/** Set by d. */
	public String errorCode;
	public String errorMessage;
	/** Set by i. */
	public ArrayList<d_2> paths;
	/** Set by f. */
	public boolean finished;
	public String path;

	/** The paths of the intent's clip data, or else its data; null when a URI names no readable file. */
	public ArrayList<d_2> g(Intent intent, boolean includeMimeType) {
		ArrayList<Uri> uris = new ArrayList<>();
		ClipData clip = intent.getClipData();
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++) {
				uris.add(clip.getItemAt(i).getUri());
			}
		} else if (intent.getData() != null) {
			uris.add(intent.getData());
		}
		ArrayList<d_2> result = new ArrayList<>();
		for (Uri uri : uris) {
			if (uri == null || !"file".equals(uri.getScheme()) || !new File(uri.getPath()).canRead()) {
				return null;
			}
			String filePath = uri.getPath();
			result.add(new d_2(filePath, includeMimeType ? URLConnection.guessContentTypeFromName(filePath) : null));
		}
		return result;
	}

	public void d(String code, String message) {
		errorCode = code;
		errorMessage = message;
	}

	public void i(ArrayList<d_2> paths) {
		this.paths = paths;
	}

	public void f(String path) {
		finished = true;
		this.path = path;
	}
}
