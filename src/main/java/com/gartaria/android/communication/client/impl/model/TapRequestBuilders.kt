package com.gartaria.android.communication.client.impl.model

import com.gartaria.android.device.api.client.request.Command
import com.gartaria.android.device.api.client.request.MethodType

/** The Tap method of a command method (same name: GET, POST or PUT). */
fun TapRequest.Companion.from(method: MethodType): TapRequest.MethodType = TapRequest.MethodType.valueOf(method.name)

/** Parses an LwM2M path "/object/instance/resource"; an empty segment is 0xFFFF. */
fun TapRequest.Path.Companion.fromString(path: String): TapRequest.Path {
    // Example: "/3/0/" gives 3, 0, 0xFFFF. Each non-empty segment must be a non-negative decimal
    // number.
    val ids = path.removePrefix("/").split("/").map { if (it.isEmpty()) 0xFFFFu else it.toUInt() }
    // A path with fewer than three segments makes ids[2] throw.
    return TapRequest.Path(ids[0], ids[1], ids[2])
}

/** The TapRequest of a command: its method, its parsed path and its payload (empty when none). */
fun TapRequest.Companion.fromCommand(command: Command): TapRequest = TapRequest(
    TapRequest.Header(from(command.method), TapRequest.Path.fromString(command.command)),
    command.data ?: ByteArray(0)
)
