// Stand-in for profileinstaller's hand-off to its diagnostics callback, which no served archive
// holds under this name: only the callback field that the project calls.
package androidx.profileinstaller;

public final class b_2 {
	/** Receives a profile installation result. */
	public interface Callback {
		void b(int code, Object data);
	}

	public final Callback c;

	public b_2(Callback c) {
		this.c = c;
	}
}
