package app.channel

/** An error reply of the channel calls whose kinds build ChannelError. */
class ChannelError(
    val code: String,
    override val message: String?,
    val details: String?,
) : Throwable(message)
