package com.gartaria.android.device.device.impl.singlepacket

import com.gartaria.android.core.buffer.ByteArrayHelper
import com.gartaria.android.device.device.impl.model.SinglePacketPart
import kotlin.math.ceil

open class SinglePacketSplitter(
  var chunkSize: Int = DEFAULT_CHUNK_SIZE,
  var unitBlockSize: Int = DEFAULT_BLOCK_SIZE
) {
  /**
   * Splits into chunks of chunkSize bytes, the last zero-padded to a whole chunk; an empty packet gives an
   * empty collection. chunkSize must be positive or chunked throws.
   */
  fun chunk(packet: ByteArray): Collection<SinglePacketPart> {
    var totalSize = 0
    val chunks = packet.toList().chunked(chunkSize)
    return chunks.map {
      var data = it.toByteArray()
      val padSize = ByteArrayHelper.computePadSize(data.size, chunkSize)
      if (padSize > 0) {
        // A short last chunk is sent zero-padded to a whole chunk, so it fills whole blocks
        data = data.copyOf(data.size + padSize)
      }
      // Blocks rounded up: 192 bytes at 16 per block is 12.
      val nbBlocks: UInt =
        ceil(data.size.toDouble() / unitBlockSize.toDouble()).toLong().toUInt()
      // Offset in blocks of all bytes before this chunk, so the second chunk of 192-byte chunks
      // starts at block 12.
      val offset: UInt =
        ceil(totalSize.toDouble() / unitBlockSize.toDouble()).toLong().toUInt()

      val part = SinglePacketPart(
        nbBlocks,
        offset,
        data
      )
      totalSize += data.size
      part
    }
  }


  companion object {
    const val DEFAULT_CHUNK_SIZE = 192
    const val DEFAULT_BLOCK_SIZE = 16
  }
}
