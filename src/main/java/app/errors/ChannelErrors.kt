package app.errors

import app.api.ChannelMessage

/** Makes the ChannelMessage for a channel that could not be reached. */
object ChannelErrors {
    fun createConnectionError(channelName: String): ChannelMessage =
        ChannelMessage("channel-error", "Unable to establish connection on channel: '$channelName'.", "")
}
