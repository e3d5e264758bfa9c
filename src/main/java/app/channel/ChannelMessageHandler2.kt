/*
 * Converts a raw reply from a Flutter BasicMessageChannel into a Kotlin Result and passes it to
 * callback. The caseIndex fixed at construction picks one decoding branch in reply. Every branch
 * applies the same shape test: a list of more than one element is an error triple, a shorter list
 * is success, and anything that is not a list becomes a connection failure built from channelName.
 * Branches differ only in the error class, the factory used for connection failures, and what a
 * success carries: Unit, a nullable String, a non-null Boolean or a non-null List<String>.
 */
package app.channel

import app.api.ChannelMessage
import app.core.MessageParser
import app.errors.ChannelErrors
import io.flutter.plugin.common.BasicMessageChannel

/**
 * Reply handler for channel calls. A list reply with more than one element carries
 * an error (code, message, details); otherwise the first element, if any, is the result.
 */
class ChannelMessageHandler2(
    val callback: (Result<Any?>) -> Unit,
    val channelName: String,
    val caseIndex: Int
) : BasicMessageChannel.Reply<Any?> {
    /**
     * Called with the decoded reply. Each branch builds exactly one Result and passes it to
     * callback as its last step. A failed cast inside a branch throws before callback is reached.
     * The specific Result types such as Result<Unit> or Result<Boolean> fit the callback's
     * Result<Any?> parameter because Result is covariant.
     */
    override fun reply(message: Any?) {
        // caseIndex is read on every reply, and any value outside 0 to 12 takes the else branch.
        // Several indices share identical code, so the index alone does not show which payload
        // type a caller receives.
        when (caseIndex) {
            0 -> {
                val result =
                    if (message is List<*>) {
                        // Length, not content, separates errors from results. For example,
                        // listOf("bad-arg", "Value missing", null) has size 3 and becomes a
                        // failure, while listOf(x) has size 1 and is a success.
                        if (message.size > 1) {
                            // Element 0 becomes the code and element 1 the message, and both must
                            // be Strings. Element 2, the details, may be null.
                            var error =
                                ApiError(
                                    message[0] as String, message[1] as String,
                                    message[2] as String?
                                )
                            Result.failure<Unit>(error)
                        } else {
                            // A list of size 0 or 1 succeeds with Unit. Any value in element 0 is
                            // ignored in this branch.
                            Result.success(Unit)
                        }
                    } else {
                        // Reached for any reply that is not a List, including a null reply.
                        // channelName is passed so the failure can identify the channel.
                        Result.failure<Unit>(MessageParser.createConnectionError(channelName))
                    }

                // callback receives the Result rather than an exception, so errors from the reply
                // reach the caller as Result.failure values.
                callback(result)
            }

            // Decodes exactly like case 0: an ApiError failure, MessageParser for non-list replies
            // and Unit on success.
            1 -> {
                val result =
                    if (message is List<*>) {
                        if (message.size > 1) {
                            var error =
                                ApiError(
                                    message[0] as String, message[1] as String,
                                    message[2] as String?
                                )
                            Result.failure<Unit>(error)
                        } else {
                            Result.success(Unit)
                        }
                    } else {
                        Result.failure<Unit>(MessageParser.createConnectionError(channelName))
                    }

                callback(result)
            }

            // Same decoding as cases 0 and 1.
            2 -> {
                val result =
                    if (message is List<*>) {
                        if (message.size > 1) {
                            var error =
                                ApiError(
                                    message[0] as String, message[1] as String,
                                    message[2] as String?
                                )
                            Result.failure<Unit>(error)
                        } else {
                            Result.success(Unit)
                        }
                    } else {
                        Result.failure<Unit>(MessageParser.createConnectionError(channelName))
                    }

                callback(result)
            }

            // From here on, errors are built as ChannelMessage and non-list replies through
            // ChannelErrors.createConnectionError. Cases 0 to 2 use ApiError and
            // MessageParser.createConnectionError, which map the same reply shapes to different
            // failure types.
            3 -> {
                val result =
                    if (message is List<*>) {
                        // Same size rule as the earlier cases, but the error triple is wrapped in
                        // ChannelMessage instead of ApiError.
                        if (message.size > 1) {
                            var error =
                                ChannelMessage(message[0] as String, message[1] as String, message[2] as String?)
                            Result.failure<Unit>(error)
                        } else {
                            Result.success(Unit)
                        }
                    } else {
                        // Non-list replies from case 3 onward use ChannelErrors for the connection
                        // failure instead of MessageParser.
                        Result.failure<Unit>(ChannelErrors.createConnectionError(channelName))
                    }

                callback(result)
            }

            4 -> {
                val result =
                    if (message is List<*>) {
                        if (message.size > 1) {
                            var error =
                                ChannelMessage(message[0] as String, message[1] as String, message[2] as String?)
                            Result.failure<Unit>(error)
                        } else {
                            Result.success(Unit)
                        }
                    } else {
                        Result.failure<Unit>(ChannelErrors.createConnectionError(channelName))
                    }

                callback(result)
            }

            5 -> {
                val result =
                    if (message is List<*>) {
                        if (message.size > 1) {
                            var error =
                                ChannelMessage(message[0] as String, message[1] as String, message[2] as String?)
                            Result.failure<Unit>(error)
                        } else {
                            Result.success(Unit)
                        }
                    } else {
                        Result.failure<Unit>(ChannelErrors.createConnectionError(channelName))
                    }

                callback(result)
            }

            // This is the only branch whose success carries a nullable String taken from element
            // 0.
            6 -> {
                val result =
                    if (message is List<*>) {
                        if (message.size > 1) {
                            var error =
                                ChannelMessage(message[0] as String, message[1] as String, message[2] as String?)
                            Result.failure<String?>(error)
                        } else {
                            // A null element 0 is accepted here and yields Result.success(null).
                            // For example, listOf(null) produces success with a null value, and
                            // listOf("abc") produces success("abc").
                            Result.success(message[0] as String?)
                        }
                    } else {
                        Result.failure<String?>(ChannelErrors.createConnectionError(channelName))
                    }

                callback(result)
            }

            7 -> {
                val result =
                    if (message is List<*>) {
                        if (message.size > 1) {
                            var error =
                                ChannelMessage(message[0] as String, message[1] as String, message[2] as String?)
                            Result.failure<Boolean>(error)
                        } else if (message[0] == null) {
                            var error =
                                ChannelMessage("null-error",
                                    "Flutter api returned null value for non-null return value.", "")
                            Result.failure<Boolean>(error)
                        } else {
                            // element 0 must be a Boolean here. For example, listOf(true) yields
                            // Result.success(true).
                            Result.success(message[0] as Boolean)
                        }
                    } else {
                        Result.failure<Boolean>(ChannelErrors.createConnectionError(channelName))
                    }

                callback(result)
            }

            8 -> {
                val result =
                    if (message is List<*>) {
                        if (message.size > 1) {
                            var error =
                                ChannelMessage(message[0] as String, message[1] as String, message[2] as String?)
                            Result.failure<List<String>>(error)
                        } else if (message[0] == null) {
                            var error =
                                ChannelMessage("null-error",
                                    "Flutter api returned null value for non-null return value.", "")
                            Result.failure<List<String>>(error)
                        } else {
                            // The cast confirms only that element 0 is a List. For example,
                            // listOf(listOf("a", "b")) yields success(["a", "b"]).
                            Result.success(message[0] as List<String>)
                        }
                    } else {
                        Result.failure<List<String>>(ChannelErrors.createConnectionError(channelName))
                    }

                callback(result)
            }

            // Cases 9 to 12 repeat the Unit-returning decoding used in cases 3 to 5.
            9 -> {
                val result =
                    if (message is List<*>) {
                        if (message.size > 1) {
                            var error =
                                ChannelMessage(message[0] as String, message[1] as String, message[2] as String?)
                            Result.failure<Unit>(error)
                        } else {
                            Result.success(Unit)
                        }
                    } else {
                        Result.failure<Unit>(ChannelErrors.createConnectionError(channelName))
                    }

                callback(result)
            }

            10 -> {
                val result =
                    if (message is List<*>) {
                        if (message.size > 1) {
                            var error =
                                ChannelMessage(message[0] as String, message[1] as String, message[2] as String?)
                            Result.failure<Unit>(error)
                        } else {
                            Result.success(Unit)
                        }
                    } else {
                        Result.failure<Unit>(ChannelErrors.createConnectionError(channelName))
                    }

                callback(result)
            }

            11 -> {
                val result =
                    if (message is List<*>) {
                        if (message.size > 1) {
                            var error =
                                ChannelMessage(message[0] as String, message[1] as String, message[2] as String?)
                            Result.failure<Unit>(error)
                        } else {
                            Result.success(Unit)
                        }
                    } else {
                        Result.failure<Unit>(ChannelErrors.createConnectionError(channelName))
                    }

                callback(result)
            }

            12 -> {
                val result =
                    if (message is List<*>) {
                        if (message.size > 1) {
                            var error =
                                ChannelMessage(message[0] as String, message[1] as String, message[2] as String?)
                            Result.failure<Unit>(error)
                        } else {
                            Result.success(Unit)
                        }
                    } else {
                        Result.failure<Unit>(ChannelErrors.createConnectionError(channelName))
                    }

                callback(result)
            }

            else -> {
                // The fallback for any unlisted caseIndex, such as -1 or 13, decodes like cases 3
                // to 5: a ChannelMessage error, a ChannelErrors connection failure and Unit on
                // success.
                val result =
                    if (message is List<*>) {
                        if (message.size > 1) {
                            var error =
                                ChannelMessage(message[0] as String, message[1] as String, message[2] as String?)
                            Result.failure<Unit>(error)
                        } else {
                            Result.success(Unit)
                        }
                    } else {
                        Result.failure<Unit>(ChannelErrors.createConnectionError(channelName))
                    }

                callback(result)
            }
        }
    }
}
