package connection

import app.channel.ChannelError

/** Makes the ChannelError for a channel that could not be reached. */
object ConnectionErrors {
    fun create(channelName: String): ChannelError =
        ChannelError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")
}
