// Stand-in for profileinstaller's entry class, which comes only as an Android archive: only the
// callback interface that the project calls.
package androidx.profileinstaller;

public final class ProfileInstaller {
	/** Receives a profile installation result. */
	public interface DiagnosticsCallback {
		void onResultReceived(int code, Object data);
	}
}
