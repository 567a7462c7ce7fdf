/*
 * Wraps an okio source so each read posts the running byte count to a conflated channel, which
 * keeps only the newest value; the channel is closed at end of stream or on close.
 */
package com.pritelor.core.io

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

import okio.Buffer
import okio.ForwardingSource
import okio.Source

/**
 * Source that publishes how many bytes have been read so far on [progress].
 */
class ProgressSource(delegate : Source, val total: Long) : ForwardingSource(delegate) {

    private var bytesRead = 0L

    private val channel : Channel<Progress> = Channel<Progress>(Channel.CONFLATED).apply {
        // Seeds zero so a receiver sees a value before any read.
        offer(Progress(0, total))
    }

    val progress : ReceiveChannel<Progress> = channel

    override fun close() {
        super.close()
        channel.close()
    }

    override fun read(sink: Buffer, byteCount: Long): Long {
        val lastRead = super.read(sink, byteCount)
        val done = lastRead == -1L
        bytesRead += (if (done) 0L else lastRead)

        channel.offer(Progress(bytesRead,total))

        if (done) {
            channel.close()
        }
        return lastRead
    }

}
