/*
 * Tracks a network generation code from the connection type and the telephony network type, and
 * also reads FlatBuffers tables from a ByteBuffer. Both uses share the same fields. For tracking,
 * networkStateRepository holds a NetworkWatcher, buffer holds a CellInfoProvider, and the three
 * Int fields hold the last seen types and code. For table reading, buffer holds the ByteBuffer and
 * the Int fields hold the table position, vtable position and vtable size. The two-argument
 * constructor prepares the tracking role, setBuffer prepares the table role, and each role's
 * methods cast the fields to their own types.
 */
package network.telephony

import android.net.ConnectivityManager
import app.locator.ServiceLocator
import app.monitor.NetworkWatcher
import app.telephony.CellInfoProvider
import com.google.flatbuffers.Utf8
import utils.NetworkTypeUtils
import utils.NetworkTypeUtils.Generation
import java.nio.ByteBuffer

open class NetworkGenerationTracker {
    @JvmField
    var networkStateRepository: Any? = null

    @JvmField
    var buffer: Any? = null

    @JvmField
    var lastNetworkType = 0

    @JvmField
    var lastTelephonyType = 0

    @JvmField
    var generation = 0

    constructor() {
        // All instances from this constructor share the FlatBuffers default UTF-8 helper, which is
        // created on first use.
        networkStateRepository = Utf8.getDefault()
    }

    constructor(
        networkStateRepository: NetworkWatcher,
        serviceLocator: ServiceLocator,
    ) {
        this.networkStateRepository = networkStateRepository
        lastNetworkType = -1
        lastTelephonyType = -1
        buffer = serviceLocator.getCellInfoProvider()
        lastNetworkType = (this.networkStateRepository as NetworkWatcher).getConnectionType()
        lastTelephonyType = (buffer as CellInfoProvider).networkType()
        // The types were just read, so this update() returns early unless one changed between the
        // two reads, and generation usually stays 0.
        update()
    }

    // Points at a table in the buffer and reads the size of its vtable
    open fun setBuffer(vTableStart: Int, buffer: ByteBuffer?) {
        this.buffer = buffer
        when (buffer) {
            null -> {
                lastNetworkType = 0
                lastTelephonyType = 0
                generation = 0
            }

            else -> {
                // Example: with vTableStart 100 and the int at 100 equal to 12, the vtable starts
                // at 88 and its first short gives the vtable size.
                lastNetworkType = vTableStart
                lastTelephonyType = vTableStart - buffer.getInt(vTableStart)
                generation = buffer.getShort(lastTelephonyType).toInt()
            }
        }
    }

    open fun readIndirectInt(i: Int): Int {
        val offset = i + lastNetworkType
        // Follows a relative offset: with the table at 100 and i of 4, the int at 104 is added to
        // 104 to reach the target int.
        return (buffer as ByteBuffer).getInt(offset + (buffer as ByteBuffer).getInt(offset))
    }

    // Reads a vtable entry, or 0 when the index lies outside the vtable
    open fun readShort(i: Int): Int {
        return when {
            i < generation -> (buffer as ByteBuffer).getShort(lastTelephonyType + i).toInt()
            else -> 0
        }
    }

    open fun computeGenerationChange(
        oldNetwork: Generation,
        newNetwork: Generation,
    ): Int {
        // Dispatches on the old generation; an old generation outside these cases gives 8, and for
        // example GENERATION_TWO to GENERATION_FOUR gives 2.
        return when (oldNetwork) {
            Generation.GENERATION_TWO ->
                updateFromGenerationTwo(newNetwork)

            Generation.GENERATION_THREE,
            Generation.GENERATION_THREE2,
            ->
                updateFromGenerationThree(newNetwork)

            Generation.GENERATION_FIVE ->
                updateFromNetworkChange(newNetwork, oldNetwork)

            else -> 8
        }
    }

    open fun update(): Int {
        // The casts need the two-argument constructor's objects; after setBuffer or the
        // no-argument constructor these fields hold other types and the casts throw.
        val newNetworkType = (networkStateRepository as NetworkWatcher).getConnectionType()
        val newTelephonyType = (buffer as CellInfoProvider).networkType()

        if (
            newNetworkType == lastNetworkType &&
            newTelephonyType == lastTelephonyType
        ) {
            return generation
        }

        val newGeneration =
            when {
                // A change of connection type wins: the telephony types are then not compared, and
                // the code comes from the connection type alone.
                newNetworkType != lastNetworkType ->
                    getGenerationForType(newNetworkType)

                else ->
                    computeGenerationChange(
                        oldNetwork =
                        NetworkTypeUtils.getGenerationSimple(
                            lastTelephonyType,
                        ),
                        newNetwork =
                        NetworkTypeUtils.getGenerationSimple(
                            newTelephonyType,
                        ),
                    )
            }

        lastNetworkType = newNetworkType
        lastTelephonyType = newTelephonyType
        generation = newGeneration
        return newGeneration
    }

    open fun updateFromNetworkChange(
        newNetwork: Generation,
        oldNetwork: Generation,
    ): Int {
        return when (newNetwork) {
            Generation.GENERATION_FOUR -> 12
            Generation.GENERATION_THREE2,
            Generation.GENERATION_THREE,
            -> 11

            // Staying on GENERATION_FIVE returns the stored code, so it survives a telephony type
            // change within 5G.
            Generation.GENERATION_FIVE -> generation

            else -> 8
        }
    }

    open fun updateFromGenerationThree(
        newNetwork: Generation,
    ): Int {
        return when (newNetwork) {
            Generation.GENERATION_FOUR -> 10
            Generation.GENERATION_THREE,
            Generation.GENERATION_THREE2,
            -> 3

            Generation.GENERATION_FIVE -> 6
            else -> 8
        }
    }

    open fun updateFromGenerationTwo(
        newNetwork: Generation,
    ): Int {
        return when (newNetwork) {
            Generation.GENERATION_FOUR -> 2
            Generation.GENERATION_THREE,
            Generation.GENERATION_THREE2,
            -> 5

            Generation.GENERATION_FIVE -> 7
            else -> 8
        }
    }

    open fun getGenerationForType(networkType: Int): Int =
        when (networkType) {
            // Wi-Fi maps to 9; every other connection type maps to 13.
            ConnectivityManager.TYPE_WIFI -> 9
            else -> 13
        }
}
