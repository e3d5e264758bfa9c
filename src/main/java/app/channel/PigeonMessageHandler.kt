/*
 * Converts a reply arriving on a Flutter BasicMessageChannel into a Result<Unit> and hands it to
 * the callback given at construction. reply picks a branch by caseIndex, and every branch applies
 * the same three-way test: a list of at most one element is success, a longer list becomes a
 * failure built from its first three elements, and anything else becomes a connection error built
 * from channelName. All three constructor values are read-only and reply writes no fields, so one
 * instance maps every reply it receives the same way.
 */
package app.channel

import app.api.ChannelMessage
import app.core.MessageParser
import app.errors.ChannelErrors
import io.flutter.plugin.common.BasicMessageChannel

/**
 * 消息处理器
 */
class PigeonMessageHandler(val callback: (Result<Unit>) -> Unit, val channelName: String, val caseIndex: Int) :
    BasicMessageChannel.Reply<Any?> {

    /**
     * The suppression is for the `as? List<Any?>` casts: generics are erased at runtime, so only
     * "is a List" can be checked and the compiler flags the element type as unchecked. The outcome
     * depends only on message and the three constructor values.
     */
    @Suppress("UNCHECKED_CAST")
    override fun reply(message: Any?) {
        // caseIndex changes only the error types. Indexes 0 to 2 build ApiError and fall back to
        // MessageParser.createConnectionError. Every other index builds ChannelMessage and falls
        // back to ChannelErrors.createConnectionError. The success test is the same in every
        // branch.
        when (caseIndex) {
            // Index 0 is one of the three ApiError branches; apart from the error class it behaves
            // like every later branch.
            0 -> {
                // For a null or non-list reply `as?` yields null, so `== true` turns the missing
                // size into false rather than success. For a list, size 0 or 1 passes: [] and
                // [null] both give Result.success(Unit), and a single element's value is ignored.
                callback(if ((message as? List<Any?>)?.size?.let { it <= 1 } == true) {
                    Result.success(Unit)
                } else if (message is List<*>) {
                    // Reached only for lists of two or more elements. Elements 0 and 1 are cast to
                    // String and element 2 to String?, so this branch expects at least three
                    // entries. For ["a", "b", null] the callback gets a failure holding
                    // ApiError("a", "b", null). Result.failure takes a Throwable, so ApiError must
                    // be one.
                    Result.failure(
                        ApiError(
                            message[0] as String,
                            message[1] as String,
                            message[2] as String?
                        )
                    )
                } else {
                    // Covers both a null reply and a reply of any non-list type, such as a String
                    // or a Map.
                    Result.failure(MessageParser.createConnectionError(channelName))
                })
            }

            // Index 1 uses the same test, the same ApiError construction and the same
            // MessageParser fallback as index 0.
            1 -> {
                // For example, a reply of listOf(true) has size 1 and counts as success even
                // though its element is not Unit.
                callback(if ((message as? List<Any?>)?.size?.let { it <= 1 } == true) {
                    Result.success(Unit)
                } else if (message is List<*>) {
                    Result.failure(
                        ApiError(
                            message[0] as String,
                            message[1] as String,
                            message[2] as String?
                        )
                    )
                } else {
                    // channelName is passed through unchanged, so the failure is tied to the
                    // channel this handler was built for.
                    Result.failure(MessageParser.createConnectionError(channelName))
                })
            }

            // Index 2 is the last ApiError branch; index 3 switches to ChannelMessage.
            2 -> {
                callback(if ((message as? List<Any?>)?.size?.let { it <= 1 } == true) {
                    Result.success(Unit)
                } else if (message is List<*>) {
                    Result.failure(
                        ApiError(
                            message[0] as String,
                            message[1] as String,
                            message[2] as String?
                        )
                    )
                } else {
                    // Same fallback as indexes 0 and 1, so all three ApiError branches report a
                    // bad reply through MessageParser.
                    Result.failure(MessageParser.createConnectionError(channelName))
                })
            }

            // From this branch on, every failure built from list elements is a ChannelMessage,
            // which must also be a Throwable to go into Result.failure.
            3 -> {
                callback(if ((message as? List<Any?>)?.size?.let { it <= 1 } == true) {
                    Result.success(Unit)
                } else if (message is List<*>) {
                    // Same element layout as the ApiError branches: ["x", "y", "z"] gives
                    // ChannelMessage("x", "y", "z"), and a null third entry is allowed.
                    Result.failure(
                        ChannelMessage(
                            message[0] as String,
                            message[1] as String,
                            message[2] as String?
                        )
                    )
                } else {
                    // A null or non-list reply becomes the error returned by
                    // ChannelErrors.createConnectionError for this channel.
                    Result.failure(ChannelErrors.createConnectionError(channelName))
                })
            }

            // Index 4 matches index 3 exactly, so changing one of these branches without the
            // others makes these indexes behave differently.
            4 -> {
                callback(if ((message as? List<Any?>)?.size?.let { it <= 1 } == true) {
                    Result.success(Unit)
                } else if (message is List<*>) {
                    Result.failure(
                        ChannelMessage(
                            message[0] as String,
                            message[1] as String,
                            message[2] as String?
                        )
                    )
                } else {
                    Result.failure(ChannelErrors.createConnectionError(channelName))
                })
            }

            // Index 5 uses the same success test: the list size alone decides success, and element
            // contents are never checked.
            5 -> {
                callback(if ((message as? List<Any?>)?.size?.let { it <= 1 } == true) {
                    Result.success(Unit)
                } else if (message is List<*>) {
                    Result.failure(
                        ChannelMessage(
                            message[0] as String,
                            message[1] as String,
                            message[2] as String?
                        )
                    )
                } else {
                    Result.failure(ChannelErrors.createConnectionError(channelName))
                })
            }

            // Index 6 uses the same ChannelMessage construction and ChannelErrors fallback.
            6 -> {
                callback(if ((message as? List<Any?>)?.size?.let { it <= 1 } == true) {
                    Result.success(Unit)
                } else if (message is List<*>) {
                    Result.failure(
                        ChannelMessage(
                            message[0] as String,
                            message[1] as String,
                            message[2] as String?
                        )
                    )
                } else {
                    Result.failure(ChannelErrors.createConnectionError(channelName))
                })
            }

            // Index 7 behaves the same; the callback receives the single Result produced by the if
            // expression.
            7 -> {
                callback(if ((message as? List<Any?>)?.size?.let { it <= 1 } == true) {
                    Result.success(Unit)
                } else if (message is List<*>) {
                    Result.failure(
                        ChannelMessage(
                            message[0] as String,
                            message[1] as String,
                            message[2] as String?
                        )
                    )
                } else {
                    Result.failure(ChannelErrors.createConnectionError(channelName))
                })
            }

            // Index 8 behaves the same: a two-element list is not success here either, and the
            // branch reads index 2.
            8 -> {
                callback(if ((message as? List<Any?>)?.size?.let { it <= 1 } == true) {
                    Result.success(Unit)
                } else if (message is List<*>) {
                    Result.failure(
                        ChannelMessage(
                            message[0] as String,
                            message[1] as String,
                            message[2] as String?
                        )
                    )
                } else {
                    Result.failure(ChannelErrors.createConnectionError(channelName))
                })
            }

            // Index 9 behaves the same as the other ChannelMessage branches.
            9 -> {
                callback(if ((message as? List<Any?>)?.size?.let { it <= 1 } == true) {
                    Result.success(Unit)
                } else if (message is List<*>) {
                    Result.failure(
                        ChannelMessage(
                            message[0] as String,
                            message[1] as String,
                            message[2] as String?
                        )
                    )
                } else {
                    Result.failure(ChannelErrors.createConnectionError(channelName))
                })
            }

            // Index 10 behaves the same; a reply of [] still reports success.
            10 -> {
                callback(if ((message as? List<Any?>)?.size?.let { it <= 1 } == true) {
                    Result.success(Unit)
                } else if (message is List<*>) {
                    Result.failure(
                        ChannelMessage(
                            message[0] as String,
                            message[1] as String,
                            message[2] as String?
                        )
                    )
                } else {
                    Result.failure(ChannelErrors.createConnectionError(channelName))
                })
            }

            // Index 11 behaves the same, with no special handling beyond the shared test.
            11 -> {
                callback(if ((message as? List<Any?>)?.size?.let { it <= 1 } == true) {
                    Result.success(Unit)
                } else if (message is List<*>) {
                    Result.failure(
                        ChannelMessage(
                            message[0] as String,
                            message[1] as String,
                            message[2] as String?
                        )
                    )
                } else {
                    Result.failure(ChannelErrors.createConnectionError(channelName))
                })
            }

            // Index 12 behaves the same as indexes 3 through 11.
            12 -> {
                callback(if ((message as? List<Any?>)?.size?.let { it <= 1 } == true) {
                    Result.success(Unit)
                } else if (message is List<*>) {
                    Result.failure(
                        ChannelMessage(
                            message[0] as String,
                            message[1] as String,
                            message[2] as String?
                        )
                    )
                } else {
                    Result.failure(ChannelErrors.createConnectionError(channelName))
                })
            }

            // Index 13 is the last explicit index; its behaviour matches the else branch below.
            13 -> {
                callback(if ((message as? List<Any?>)?.size?.let { it <= 1 } == true) {
                    Result.success(Unit)
                } else if (message is List<*>) {
                    Result.failure(
                        ChannelMessage(
                            message[0] as String,
                            message[1] as String,
                            message[2] as String?
                        )
                    )
                } else {
                    Result.failure(ChannelErrors.createConnectionError(channelName))
                })
            }

            else -> {
                // Catches negative indexes and any index above 13, so every Int caseIndex reaches
                // a branch. With caseIndex = 42 or -1 the outcome matches index 3.
                callback(if ((message as? List<Any?>)?.size?.let { it <= 1 } == true) {
                    Result.success(Unit)
                } else if (message is List<*>) {
                    // As in the numbered branches, a list of two or more elements becomes a
                    // ChannelMessage failure.
                    Result.failure(
                        ChannelMessage(
                            message[0] as String,
                            message[1] as String,
                            message[2] as String?
                        )
                    )
                } else {
                    // A null or non-list reply here takes the same ChannelErrors path as indexes 3
                    // through 13.
                    Result.failure(ChannelErrors.createConnectionError(channelName))
                })
            }
        }
    }

}
