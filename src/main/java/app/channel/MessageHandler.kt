/*
 * Turns replies from a Flutter message channel into Result values for a stored callback, and
 * separately answers whether the Android transport event store has any events for one transport
 * context. The integer kind fixed at construction decides how reply builds its errors, and both
 * reply and apply recast the shared target and payload fields on every call. Kinds 0 to 2 report
 * failures through ChannelError and ConnectionErrors, and every other kind uses ApiError and
 * MessageParser. apply ignores kind completely and reads target as the event store, payload as the
 * transport context and its argument as the open database.
 */
package app.channel

import android.database.sqlite.SQLiteDatabase
import app.core.MessageParser
import callbacks.CursorCallback
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import connection.ConnectionErrors
import io.flutter.plugin.common.BasicMessageChannel

/**
 * One handler instance serves a single role chosen by kind. It is either a reply handler through
 * reply or a database query through apply, and target and payload are cast differently in each.
 */
class MessageHandler(
    val target: Any?,
    val kind: Int,
    val payload: Any?
) : BasicMessageChannel.Reply<Any?>, SQLiteEventStore.Function<Any?, Any?> {

    // A list of more than one element is an error reply (code, message, details);
    // any other list means success, anything else means the channel could not be reached.
    @Suppress("UNCHECKED_CAST")
    override fun reply(message: Any?) {
        // kind never changes after construction, so one instance always takes the same branch. The
        // casts run inside each branch on every call, so a target or payload of the wrong type
        // fails only when a reply arrives, not when the handler is built.
        when (kind) {
            0 -> {
                // Function type arguments are erased at runtime, so this cast checks only that
                // target is a one-argument function. A function expecting some other argument type
                // is not caught here.
                val callback = target as (Result<Unit>) -> Unit
                // payload is cast before message is inspected, so even a successful reply needs a
                // non-null String payload. The name is used only if the reply turns out not to be
                // a list.
                val name = payload as String
                // For example, an empty list or listOf(null) succeeds. listOf("E1", "bad", null)
                // fails with code "E1", message "bad" and null details. A null or non-list message
                // is treated as a connection failure for the channel name.
                val result: Result<Unit> = if (message is List<*>) {
                    if (message.size > 1) {
                        // The first two elements must be Strings and the third may be null, so the
                        // reply's code and message cannot be absent.
                        Result.failure(
                            ChannelError(
                                message[0] as String,
                                message[1] as String,
                                message[2] as String?
                            )
                        )
                    } else {
                        // A list of zero or one element counts as success, and its single element,
                        // if present, is discarded because the result type is Unit.
                        Result.success(Unit)
                    }
                } else {
                    // This branch also covers a null message, which the channel can deliver when
                    // nothing answered on the other side.
                    Result.failure(ConnectionErrors.create(name))
                }
                // Each call to reply invokes the callback exactly once, synchronously, with either
                // success or a failure. Nothing is thrown into the caller for a well-formed reply.
                callback(result)
            }
            // This branch behaves exactly like kind 0, with the same error types and the same
            // callback contract.
            1 -> {
                val callback = target as (Result<Unit>) -> Unit
                val name = payload as String
                val result: Result<Unit> = if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure(
                            ChannelError(
                                message[0] as String,
                                message[1] as String,
                                message[2] as String?
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    Result.failure(ConnectionErrors.create(name))
                }
                callback(result)
            }
            // This branch also matches kind 0 step for step. Only kinds 0, 1 and 2 share this
            // error family.
            2 -> {
                val callback = target as (Result<Unit>) -> Unit
                val name = payload as String
                val result: Result<Unit> = if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure(
                            ChannelError(
                                message[0] as String,
                                message[1] as String,
                                message[2] as String?
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    Result.failure(ConnectionErrors.create(name))
                }
                callback(result)
            }
            // From kind 3 on, and for every unknown kind, errors are built as ApiError and
            // MessageParser. Only kinds 0 to 2 use ChannelError and ConnectionErrors.
            3 -> {
                val callback = target as (Result<Unit>) -> Unit
                val name = payload as String
                val result: Result<Unit> = if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure(
                            ApiError(
                                message[0] as String,
                                message[1] as String,
                                message[2] as String?
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    // The channel name taken from payload is the only input to this error, so
                    // callers can tell which channel was unreachable but get no other detail.
                    Result.failure(MessageParser.createConnectionError(name))
                }
                callback(result)
            }
            // Kinds 4 through 12 repeat kind 3 unchanged. Adding a kind that needs different
            // errors means adding a branch before the else arm.
            4 -> {
                val callback = target as (Result<Unit>) -> Unit
                val name = payload as String
                val result: Result<Unit> = if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure(
                            ApiError(
                                message[0] as String,
                                message[1] as String,
                                message[2] as String?
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    Result.failure(MessageParser.createConnectionError(name))
                }
                callback(result)
            }
            5 -> {
                val callback = target as (Result<Unit>) -> Unit
                val name = payload as String
                val result: Result<Unit> = if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure(
                            ApiError(
                                message[0] as String,
                                message[1] as String,
                                message[2] as String?
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    Result.failure(MessageParser.createConnectionError(name))
                }
                callback(result)
            }
            6 -> {
                val callback = target as (Result<Unit>) -> Unit
                val name = payload as String
                val result: Result<Unit> = if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure(
                            ApiError(
                                message[0] as String,
                                message[1] as String,
                                message[2] as String?
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    Result.failure(MessageParser.createConnectionError(name))
                }
                callback(result)
            }
            7 -> {
                val callback = target as (Result<Unit>) -> Unit
                val name = payload as String
                val result: Result<Unit> = if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure(
                            ApiError(
                                message[0] as String,
                                message[1] as String,
                                message[2] as String?
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    Result.failure(MessageParser.createConnectionError(name))
                }
                callback(result)
            }
            8 -> {
                val callback = target as (Result<Unit>) -> Unit
                val name = payload as String
                val result: Result<Unit> = if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure(
                            ApiError(
                                message[0] as String,
                                message[1] as String,
                                message[2] as String?
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    Result.failure(MessageParser.createConnectionError(name))
                }
                callback(result)
            }
            9 -> {
                val callback = target as (Result<Unit>) -> Unit
                val name = payload as String
                val result: Result<Unit> = if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure(
                            ApiError(
                                message[0] as String,
                                message[1] as String,
                                message[2] as String?
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    Result.failure(MessageParser.createConnectionError(name))
                }
                callback(result)
            }
            10 -> {
                val callback = target as (Result<Unit>) -> Unit
                val name = payload as String
                val result: Result<Unit> = if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure(
                            ApiError(
                                message[0] as String,
                                message[1] as String,
                                message[2] as String?
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    Result.failure(MessageParser.createConnectionError(name))
                }
                callback(result)
            }
            11 -> {
                val callback = target as (Result<Unit>) -> Unit
                val name = payload as String
                val result: Result<Unit> = if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure(
                            ApiError(
                                message[0] as String,
                                message[1] as String,
                                message[2] as String?
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    Result.failure(MessageParser.createConnectionError(name))
                }
                callback(result)
            }
            12 -> {
                val callback = target as (Result<Unit>) -> Unit
                val name = payload as String
                val result: Result<Unit> = if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure(
                            ApiError(
                                message[0] as String,
                                message[1] as String,
                                message[2] as String?
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    Result.failure(MessageParser.createConnectionError(name))
                }
                callback(result)
            }
            else -> {
                // The else arm catches negative kinds and any kind above 12, and they get the same
                // ApiError handling as kinds 3 to 12.
                val callback = target as (Result<Unit>) -> Unit
                val name = payload as String
                val result: Result<Unit> = if (message is List<*>) {
                    if (message.size > 1) {
                        Result.failure(
                            ApiError(
                                message[0] as String,
                                message[1] as String,
                                message[2] as String?
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    Result.failure(MessageParser.createConnectionError(name))
                }
                // As in the other branches, the callback runs on the thread that delivered the
                // reply. Any exception thrown by a cast above stops the callback from being called
                // at all.
                callback(result)
            }
        }
    }

    // Whether any event is stored for the given transport context.
    override fun apply(input: Any?): Any? {
        // Here target and payload play different roles from reply. target must be the event store
        // and payload the transport context, so a handler built for reply cannot serve as a query
        // function.
        val store = target as SQLiteEventStore
        val context = payload as TransportContext
        // input is the database handed over by the store when it runs this function, and it is
        // used only for the context id lookup.
        val database = input as SQLiteDatabase
        // A null id means the context was never recorded in the store, so no event row can refer
        // to it. The method answers false without running a second query.
        val contextId = SQLiteEventStore.getTransportContextId(database, context)
        return if (contextId == null) {
            // The false is boxed as Any? to satisfy the Function signature, so callers must cast
            // the result back to Boolean just as the other branch does.
            false
        } else {
            // The query runs on the store's own database handle from getDb, not on the input
            // database. SELECT 1 with LIMIT 1 stops at the first matching row, so the cost does
            // not grow with the number of events. The numeric id is bound as a string because
            // rawQuery takes only String arguments. CursorCallback turns the cursor into the Any?
            // result, which is then cast to Boolean. For example, a context with id 7 and three
            // stored events yields one row, and a context with id 7 and no events yields none.
            SQLiteEventStore.tryWithCursor(
                store.getDb().rawQuery(
                    "SELECT 1 FROM events WHERE context_id = ? LIMIT 1",
                    arrayOf(contextId.toString())
                ),
                CursorCallback(2)
            ) as Boolean
        }
    }
}
