// Small working replacement for the transport runtime's transport context: the backend name that
// the event store looks a context up by.
package r3;

public final class s_2 {
	public final String backendName;

	public s_2(String backendName) {
		this.backendName = backendName;
	}
}
