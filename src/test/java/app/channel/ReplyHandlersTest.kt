/*
 * Checks how each reply handler turns one channel reply into a single Result for its callback. An
 * empty or one-element list is a success. A three-element list of code, message and details is a
 * failure, and the handler's kind picks which error class carries it. A reply that is not a list
 * is a connection error naming channel 'ch'.
 */
package app.channel

import app.api.ChannelMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ReplyHandlersTest {
    /**
     * A reply of the three-element error form: code, message, details.
     */
    private val error = listOf("E1", "failed", "why")

    /** Feeds one reply to the handler that [make] builds around a capturing callback. */
    private fun <T> replyOf(message: Any?, make: ((Result<T>) -> Unit) -> (Any?) -> Unit): Result<T> {
        val results = mutableListOf<Result<T>>()
        // make wraps the capturing lambda and returns the handler's bound reply function, which is
        // called once with the message.
        make { results.add(it) }(message)
        // Each reply must reach the callback exactly once, neither dropped nor repeated.
        assertEquals(1, results.size)
        return results[0]
    }

    private fun assertFailure(result: Result<*>, type: Class<*>, code: String, message: String, details: String?) {
        val e = result.exceptionOrNull()!!
        assertEquals(type, e.javaClass)
        // The three error classes share only Throwable, so each one is matched on its own to read
        // the same three fields.
        val fields = when (e) {
            is ApiError -> Triple(e.code, e.message, e.details)
            is ChannelError -> Triple(e.code, e.message, e.details)
            is ChannelMessage -> Triple(e.code, e.message, e.details)
            else -> throw AssertionError(e)
        }
        assertEquals(Triple(code, message, details), fields)
    }

    /**
     * The same text that MessageParser, ChannelErrors and ConnectionErrors build for channel 'ch',
     * with empty details.
     */
    private fun assertConnectionError(result: Result<*>, type: Class<*>) =
        assertFailure(result, type, "channel-error", "Unable to establish connection on channel: 'ch'.", "")

    @Test
    fun channelMessageHandlerSplitsErrorTypesAtKind4() {
        // handler(kind) gives a factory from callback to bound reply, which is the shape replyOf
        // needs.
        val handler = { kind: Int -> { cb: (Result<Unit>) -> Unit -> ChannelMessageHandler(cb, "ch", kind)::reply } }
        assertTrue(replyOf(listOf<Any?>(), handler(0)).isSuccess)
        assertTrue(replyOf(listOf("x"), handler(9)).isSuccess)
        assertFailure(replyOf(error, handler(3)), ApiError::class.java, "E1", "failed", "why")
        // From kind 4, the error becomes ChannelMessage, and a null details entry is kept as null.
        assertFailure(replyOf(listOf("E2", "bad", null), handler(4)), ChannelMessage::class.java, "E2", "bad", null)
        // Kinds 0 and 3 give ApiError, while 4, 9 and 99 give ChannelMessage, for both error
        // replies and non-list replies.
        assertConnectionError(replyOf(null, handler(0)), ApiError::class.java)
        assertConnectionError(replyOf("no list", handler(99)), ChannelMessage::class.java)
    }

    @Test
    fun channelMessageHandler2DecodesTypedReplies() {
        // The kind also picks how the single value is decoded: 0 gives Unit, 6 allows null, and 7
        // and 8 require a non-null Boolean or list.
        val handler = { kind: Int -> { cb: (Result<Any?>) -> Unit -> ChannelMessageHandler2(cb, "ch", kind)::reply } }
        assertEquals(Unit, replyOf(listOf<Any?>(), handler(0)).getOrThrow())
        assertFailure(replyOf(error, handler(2)), ApiError::class.java, "E1", "failed", "why")
        assertConnectionError(replyOf(null, handler(1)), ApiError::class.java)
        // Kinds 1 and 2 fail with ApiError, while 3 and 12 fail with ChannelMessage.
        assertFailure(replyOf(error, handler(3)), ChannelMessage::class.java, "E1", "failed", "why")
        assertConnectionError(replyOf(7, handler(12)), ChannelMessage::class.java)
        assertEquals("text", replyOf(listOf("text"), handler(6)).getOrThrow())
        assertEquals(null, replyOf(listOf(null), handler(6)).getOrThrow())
        assertEquals(true, replyOf(listOf(true), handler(7)).getOrThrow())
        // A null value where kind 7 or 8 needs one fails with the null-error code, not with a
        // success holding null.
        assertFailure(replyOf(listOf(null), handler(7)), ChannelMessage::class.java, "null-error",
            "Flutter api returned null value for non-null return value.", "")
        assertEquals(listOf("a", "b"), replyOf(listOf(listOf("a", "b")), handler(8)).getOrThrow())
        assertFailure(replyOf(listOf(null), handler(8)), ChannelMessage::class.java, "null-error",
            "Flutter api returned null value for non-null return value.", "")
    }

    @Test
    fun pigeonMessageHandlerSplitsErrorTypesAtKind3() {
        // Kinds 0 and 2 give ApiError, while 3 and -1 give ChannelMessage.
        val handler = { kind: Int -> { cb: (Result<Unit>) -> Unit -> PigeonMessageHandler(cb, "ch", kind)::reply } }
        assertTrue(replyOf(listOf("x"), handler(2)).isSuccess)
        assertFailure(replyOf(error, handler(2)), ApiError::class.java, "E1", "failed", "why")
        assertConnectionError(replyOf(null, handler(0)), ApiError::class.java)
        assertFailure(replyOf(error, handler(3)), ChannelMessage::class.java, "E1", "failed", "why")
        assertConnectionError(replyOf(mapOf("a" to 1), handler(-1)), ChannelMessage::class.java)
    }

    @Test
    fun messageHandlerNamesTheFailureByItsPayload() {
        // MessageHandler takes the kind before the channel name, unlike the other handlers.
        val handler = { kind: Int -> { cb: (Result<Unit>) -> Unit -> MessageHandler(cb, kind, "ch")::reply } }
        assertTrue(replyOf(listOf<Any?>(), handler(5)).isSuccess)
        assertFailure(replyOf(error, handler(2)), ChannelError::class.java, "E1", "failed", "why")
        // Kinds 0 and 2 give ChannelError, while 3 and 13 give ApiError.
        assertConnectionError(replyOf(null, handler(0)), ChannelError::class.java)
        assertFailure(replyOf(error, handler(3)), ApiError::class.java, "E1", "failed", "why")
        assertConnectionError(replyOf(1.5, handler(13)), ApiError::class.java)
    }
}
