// Small working replacement for the transport runtime's transport context: the backend name that
// the event store looks a context up by.
package com.google.android.datatransport.runtime;

public final class TransportContext {
	public final String backendName;

	public TransportContext(String backendName) {
		this.backendName = backendName;
	}
}
