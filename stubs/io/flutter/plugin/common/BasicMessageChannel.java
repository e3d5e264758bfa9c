// Stand-in for the Flutter embedding's BasicMessageChannel, which no registry here serves: only
// the Reply interface that the engine calls with a channel's reply.
package io.flutter.plugin.common;

public final class BasicMessageChannel {
	public interface Reply<T> {
		void reply(T reply);
	}
}
