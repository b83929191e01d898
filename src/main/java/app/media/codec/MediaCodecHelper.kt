/*
 * Keeps a holder and two ints whose meaning depends on the constructor used. With a WindowManager,
 * readDisplaySize stores the longer and shorter screen side. With no arguments, the holder is a
 * 16-slot array used as a ring buffer, with majorValue as head and minorValue as tail.
 * parseCodecString builds an instance holding a profile, a level and a codec string.
 */
package app.media.codec

import android.graphics.Point
import android.util.DisplayMetrics
import android.view.WindowManager
import kotlin.math.max
import kotlin.math.min
import com.google.android.exoplayer2.util.ParsableByteArray

class MediaCodecHelper {
    var holder: Any
    var majorValue: Int = 0
    var minorValue: Int = 0

    constructor(windowManager: WindowManager) {
        this.holder = windowManager
    }

    constructor() {
        this.holder = arrayOfNulls<Any>(16)
    }

    constructor(majorValue: Int, minorValue: Int, codec: String) {
        this.majorValue = majorValue
        this.minorValue = minorValue
        holder = codec
    }

    /**
     * Copies the old slots starting at the head and wrapping around, into an array twice the size.
     * For example, with 16 slots and head 5, slots 5..15 and then 0..4 land in 0..15, and the head
     * becomes 0 and the tail 16. This only works on the array-holding instance.
     */
    fun growBuffer() {
        val array: Array<Any?> = holder as Array<Any?>
        val oldCapacity = array.size
        val newCapacity = oldCapacity shl 1
        val newBuffer: Array<Any?> = arrayOfNulls<Any?>(newCapacity)
        var j: Int = majorValue
        var i = 0
        while (i < oldCapacity) {
            newBuffer[i] = array[j]
            j++
            i++
            if (j >= array.size) {
                j = 0
            }
        }

        holder = newBuffer
        majorValue = 0
        minorValue = oldCapacity
    }

    /**
     * Any failure, including a holder that is not a WindowManager, resets both values to 0.
     */
    fun readDisplaySize() {
        try {
            val display = (holder as WindowManager).getDefaultDisplay()
            val metrics = DisplayMetrics()
            display.getMetrics(metrics)
            val size = Point()
            display.getRealSize(size)
            majorValue = max(size.x, size.y)
            minorValue = min(size.x, size.y)
        } catch (e: Exception) {
            majorValue = 0
            minorValue = 0
        }
    }

    companion object {
        @JvmStatic
        fun parseCodecString(reader: ParsableByteArray): MediaCodecHelper? {
            // After the two version bytes, profile is the top 7 bits of the next byte. Level joins
            // that byte's low bit, as bit 5, with the top 5 bits of the following byte. Bytes 0x10,
            // 0x30 give profile 8, level 6.
            reader.skipBytes(2)
            val reg: Int = reader.readUnsignedByte()
            val dvProfile: Int = reg shr 1
            val dvLevel: Int = ((reader.readUnsignedByte() shr 3) and 31) or ((reg and 1) shl 5)

            val prefix: String?
            when (dvProfile) {
                // Any profile other than 4, 5, 7, 8 or 9 yields null.
                4, 5, 7 -> prefix = "dvhe"
                8 -> prefix = "hev1"
                9 -> prefix = "avc3"
                else -> return null
            }

            // Pads the level to two digits. Profile 8 with level 6 gives "hev1.08.06", and with
            // level 12 gives "hev1.08.12".
            val profileStr: String = if (dvLevel < 10) dvProfile.toString() +
                    ".0" else dvProfile.toString() + "."
            val levelStr: String = "$dvLevel"

            val codecString: String = prefix + ".0" + profileStr + levelStr
            return MediaCodecHelper(dvProfile, dvLevel, codecString)
        }
    }
}
