package app.api

/** An error reply of the channel calls whose kinds build ChannelMessage. */
class ChannelMessage(
    val code: String,
    override val message: String?,
    val details: String?,
) : Throwable(message)
