package app.channel

import android.bluetooth.BluetoothGattService

/** Turns GATT objects into values that a channel can carry. */
object GattConverters {
    @JvmStatic
    fun fromService(service: BluetoothGattService): Map<String, Any?> = mapOf(
        "uuid" to service.uuid.toString(),
        "characteristics" to service.characteristics.map { it.uuid.toString() },
    )
}
