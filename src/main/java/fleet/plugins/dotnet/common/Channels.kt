package fleet.plugins.dotnet.common

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow

/**
 * The items a service streams through a channel, as a flow that can be collected once.
 */
fun <T> ReceiveChannel<T>.toFlow(): Flow<T> = consumeAsFlow()
