// Small working replacement for the image picker plugin's delegate, as no registry serves Flutter
// plugins: it computes the picked paths from a result Intent and keeps how the pick ended.
package io.flutter.plugins.imagepicker;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

public class ImagePickerDelegate {
	/** A picked file's path and, when asked for, its MIME type. */
	public static final class MediaPath {
		public final String path;
		public final String mimeType;

		public MediaPath(String path, String mimeType) {
			this.path = path;
			this.mimeType = mimeType;
		}
	}

	/** Set by finishWithError. */
	public String errorCode;
	public String errorMessage;
	/** Set by handleMediaResult. */
	public ArrayList<MediaPath> paths;
	/** Set by finishWithSuccess. */
	public boolean finished;
	public String path;

	/** The paths of the intent's clip data, or else its data; null when a URI names no readable file. */
	public ArrayList<MediaPath> getPathsFromIntent(Intent intent, boolean includeMimeType) {
		ArrayList<Uri> uris = new ArrayList<>();
		ClipData clip = intent.getClipData();
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++) {
				uris.add(clip.getItemAt(i).getUri());
			}
		} else if (intent.getData() != null) {
			uris.add(intent.getData());
		}
		ArrayList<MediaPath> result = new ArrayList<>();
		for (Uri uri : uris) {
			if (uri == null || !"file".equals(uri.getScheme()) || !new File(uri.getPath()).canRead()) {
				return null;
			}
			String filePath = uri.getPath();
			result.add(new MediaPath(filePath, includeMimeType ? URLConnection.guessContentTypeFromName(filePath) : null));
		}
		return result;
	}

	public void finishWithError(String code, String message) {
		errorCode = code;
		errorMessage = message;
	}

	public void handleMediaResult(ArrayList<MediaPath> paths) {
		this.paths = paths;
	}

	public void finishWithSuccess(String path) {
		finished = true;
		this.path = path;
	}
}
