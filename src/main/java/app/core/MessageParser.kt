package app.core

import app.channel.ApiError

/** Makes the ApiError for a channel that could not be reached. */
object MessageParser {
    fun createConnectionError(channelName: String): ApiError =
        ApiError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")
}
