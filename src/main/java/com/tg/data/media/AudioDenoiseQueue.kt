/*
 * Collects incoming 16-bit samples and releases them only in whole blocks of BUFFER_SIZE, keeping
 * any leftover tail until later input completes a block. processBuffer appends the input and then
 * calls read, which drains the longest block-multiple prefix. That prefix is copied block by block
 * into an output array of the same length. The lock guards the shared list inside both methods.
 */
package com.tg.data.media

class AudioDenoiseQueue @JvmOverloads constructor(
    sampleRate : Int = 8000
) {

    private val buffer: MutableList<Short> = mutableListOf()
    /**
     * At the default 8000 Hz this is (8000 / 1000) * 16 = 128 samples per block.
     */
    private var BUFFER_SIZE = (sampleRate / 1000) * 16
    private val lock = Any()

    @Synchronized
    fun clear() {
        buffer.clear()
    }

    @Synchronized
    fun destroy() {
        buffer.clear()
    }

    @Synchronized
    fun processBuffer(inputData: ShortArray) : ShortArray?{

        // Empty input returns null, but non-empty input shorter than a block returns an empty
        // array. For example, 100 samples at 128 per block stay buffered.
        if(inputData.isEmpty()){
            return null
        }
        synchronized(lock) {
            buffer.addAll(inputData.toMutableList())
        }

        val arrayData = read()

        val processData = ShortArray(((arrayData?.size ?: 0) / BUFFER_SIZE) * BUFFER_SIZE)

        for (index in 0 until processData.size step BUFFER_SIZE) {

            val bufferRange = arrayData?.copyOfRange(index, index + BUFFER_SIZE)
            if(bufferRange != null){
                val denoiseData : ShortArray = bufferRange
                denoiseData.copyInto(processData, destinationOffset = index, startIndex = 0, endIndex = BUFFER_SIZE)
            }
        }
        return processData
    }

    fun read() : ShortArray?{
        synchronized(lock) {
            // For example, 300 buffered samples give 2 * 128 = 256 returned, leaving 44 for the
            // next call.
            val bufferSize = (buffer.size / BUFFER_SIZE) * BUFFER_SIZE

            if (bufferSize <= 0) {
                return null
            }

            val bufferData = buffer.take(bufferSize).toShortArray()
            // Only the copied prefix is removed, so the remaining samples keep their order.
            buffer.subList(0, bufferSize).clear()
            return bufferData
        }
    }
}
