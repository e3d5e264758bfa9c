// Stand-in for profileinstaller's profile writer, which comes only as an Android archive: only the
// diagnostics callback that the project hands a result to.
package androidx.profileinstaller;

public final class DeviceProfileWriter {
	public final ProfileInstaller.DiagnosticsCallback mDiagnostics;

	public DeviceProfileWriter(ProfileInstaller.DiagnosticsCallback diagnostics) {
		this.mDiagnostics = diagnostics;
	}
}
