/*
 * Turns the raw reply of a Flutter BasicMessageChannel into a Result<Unit> and passes it to
 * callback. The constructor fixes callback, channelName and kind, and the channel later calls
 * reply, which picks a branch by kind. Kinds 0 to 3 wrap error replies in ApiError and build
 * unreachable-channel failures with MessageParser.createConnectionError. Kinds 4 to 12, and every
 * other value, use ChannelMessage and ChannelErrors.createConnectionError instead. Apart from
 * those two error sources, every branch reads the reply the same way.
 */
package app.channel

import app.api.ChannelMessage
import app.core.MessageParser
import app.errors.ChannelErrors
import io.flutter.plugin.common.BasicMessageChannel

/**
 * Reply handler shared by several channel calls; [kind] selects the variant.
 */
class ChannelMessageHandler(
    val callback: (Result<Unit>) -> Unit,
    val channelName: String,
    val kind: Int,
) : BasicMessageChannel.Reply<Any?> {
    // A reply list with more than one element carries an error (code, message, details),
    // any other list means success, and anything else means the channel could not be reached.
    override fun reply(message: Any?) {
        // On every path that does not throw, callback runs exactly once per reply. Kind changes
        // only which error types are built, never how the list is read.
        when (kind) {
            // Worked case for kind 0: listOf("E1", "bad", null) has size 3, so callback gets
            // Result.failure(ApiError("E1", "bad", null)). An empty list or listOf(null) gives
            // Result.success(Unit). A null message gives the connection failure built from
            // channelName.
            0 -> callback(
                if (message is List<*>) {
                    // Only the length decides between success and error; the content of a
                    // one-element list, such as a null result, is never inspected.
                    if (message.size > 1) {
                        // Code and message must be non-null Strings, because the as String cast
                        // throws otherwise. That exception leaves reply without callback being
                        // called.
                        val code = message[0] as String
                        val msg = message[1] as String
                        // Details is the only slot cast to a nullable String, so an error reply
                        // may send null here and still produce a failure.
                        val detail = message[2] as String?
                        Result.failure(ApiError(code, msg, detail))
                    } else Result.success(Unit)
                } else Result.failure(MessageParser.createConnectionError(channelName)),
            )
            // Kind 1 repeats kind 0 exactly, ApiError included. A change to how errors are decoded
            // has to be made in each of these copied branches together.
            1 -> callback(
                if (message is List<*>) {
                    if (message.size > 1) {
                        val code = message[0] as String
                        val msg = message[1] as String
                        val detail = message[2] as String?
                        Result.failure(ApiError(code, msg, detail))
                    } else Result.success(Unit)
                } else Result.failure(MessageParser.createConnectionError(channelName)),
            )
            // Kind 2 is again identical to kind 0, so the same listOf("E1", "bad", null) yields
            // ApiError("E1", "bad", null) here as well.
            2 -> callback(
                if (message is List<*>) {
                    if (message.size > 1) {
                        val code = message[0] as String
                        val msg = message[1] as String
                        val detail = message[2] as String?
                        Result.failure(ApiError(code, msg, detail))
                    } else Result.success(Unit)
                } else Result.failure(MessageParser.createConnectionError(channelName)),
            )
            // Kind 3 is the last kind that builds ApiError and uses MessageParser for the
            // unreachable case.
            3 -> callback(
                if (message is List<*>) {
                    if (message.size > 1) {
                        val code = message[0] as String
                        val msg = message[1] as String
                        val detail = message[2] as String?
                        Result.failure(ApiError(code, msg, detail))
                    } else Result.success(Unit)
                } else Result.failure(MessageParser.createConnectionError(channelName)),
            )
            // From kind 4 on, the failure wraps ChannelMessage and the connection error comes from
            // ChannelErrors. The list listOf("E1", "bad", null) here produces
            // Result.failure(ChannelMessage("E1", "bad", null)).
            4 -> callback(
                if (message is List<*>) {
                    if (message.size > 1) {
                        val code = message[0] as String
                        val msg = message[1] as String
                        val detail = message[2] as String?
                        Result.failure(ChannelMessage(code, msg, detail))
                    } else Result.success(Unit)
                } else Result.failure(ChannelErrors.createConnectionError(channelName)),
            )
            // Kinds 5 to 12 match kind 4 line for line, so kind values in this range differ only
            // in the number a caller passes, not in behaviour.
            5 -> callback(
                if (message is List<*>) {
                    if (message.size > 1) {
                        val code = message[0] as String
                        val msg = message[1] as String
                        val detail = message[2] as String?
                        Result.failure(ChannelMessage(code, msg, detail))
                    } else Result.success(Unit)
                } else Result.failure(ChannelErrors.createConnectionError(channelName)),
            )
            6 -> callback(
                if (message is List<*>) {
                    if (message.size > 1) {
                        val code = message[0] as String
                        val msg = message[1] as String
                        val detail = message[2] as String?
                        Result.failure(ChannelMessage(code, msg, detail))
                    } else Result.success(Unit)
                } else Result.failure(ChannelErrors.createConnectionError(channelName)),
            )
            7 -> callback(
                if (message is List<*>) {
                    if (message.size > 1) {
                        val code = message[0] as String
                        val msg = message[1] as String
                        val detail = message[2] as String?
                        Result.failure(ChannelMessage(code, msg, detail))
                    } else Result.success(Unit)
                } else Result.failure(ChannelErrors.createConnectionError(channelName)),
            )
            8 -> callback(
                if (message is List<*>) {
                    // A two-element reply such as listOf("E1", "bad") passes this size check, so
                    // the details slot is read next as well.
                    if (message.size > 1) {
                        val code = message[0] as String
                        val msg = message[1] as String
                        val detail = message[2] as String?
                        Result.failure(ChannelMessage(code, msg, detail))
                    } else Result.success(Unit)
                } else Result.failure(ChannelErrors.createConnectionError(channelName)),
            )
            9 -> callback(
                if (message is List<*>) {
                    if (message.size > 1) {
                        val code = message[0] as String
                        val msg = message[1] as String
                        val detail = message[2] as String?
                        Result.failure(ChannelMessage(code, msg, detail))
                    } else Result.success(Unit)
                } else Result.failure(ChannelErrors.createConnectionError(channelName)),
            )
            10 -> callback(
                if (message is List<*>) {
                    // Any message that is not a List, such as a String or a Map, takes the
                    // ChannelErrors branch below, just as null does.
                    if (message.size > 1) {
                        val code = message[0] as String
                        val msg = message[1] as String
                        val detail = message[2] as String?
                        Result.failure(ChannelMessage(code, msg, detail))
                    } else Result.success(Unit)
                } else Result.failure(ChannelErrors.createConnectionError(channelName)),
            )
            11 -> callback(
                if (message is List<*>) {
                    if (message.size > 1) {
                        val code = message[0] as String
                        val msg = message[1] as String
                        val detail = message[2] as String?
                        Result.failure(ChannelMessage(code, msg, detail))
                    } else Result.success(Unit)
                } else Result.failure(ChannelErrors.createConnectionError(channelName)),
            )
            12 -> callback(
                if (message is List<*>) {
                    if (message.size > 1) {
                        val code = message[0] as String
                        val msg = message[1] as String
                        val detail = message[2] as String?
                        Result.failure(ChannelMessage(code, msg, detail))
                    } else Result.success(Unit)
                } else Result.failure(ChannelErrors.createConnectionError(channelName)),
            )
            else -> callback(
                if (message is List<*>) {
                    // Any kind outside 0 to 12, negatives included, lands here and behaves exactly
                    // like kinds 4 to 12.
                    if (message.size > 1) {
                        val code = message[0] as String
                        val msg = message[1] as String
                        val detail = message[2] as String?
                        Result.failure(ChannelMessage(code, msg, detail))
                    } else Result.success(Unit)
                } else Result.failure(ChannelErrors.createConnectionError(channelName)),
            )
        }
    }
}
