package app.channel

import android.bluetooth.BluetoothGatt
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

/** A connected device's requests that wait for a GATT callback. */
class Peripheral {
    /** The caller waiting for the RSSI read; resumed and cleared by [PeripheralGattCallback]. */
    @JvmField
    var pendingRssi: Continuation<Unit>? = null

    suspend fun readRssi(gatt: BluetoothGatt): Unit = suspendCoroutine {
        pendingRssi = it
        gatt.readRemoteRssi()
    }
}
