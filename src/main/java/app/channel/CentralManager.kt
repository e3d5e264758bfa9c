package app.channel

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattService
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

/** Keeps the services discovered on each connected device, by its address. */
class CentralManager {
    /** Address to the caller waiting for that device's converted services. */
    @JvmField
    val pendingDiscoveries = HashMap<String, Continuation<List<Any?>>>()

    val services = HashMap<String, MutableList<BluetoothGattService>>()

    fun addService(address: String, service: BluetoothGattService) {
        services.getOrPut(address) { mutableListOf() }.add(service)
    }

    /** Discovers the services of a connected [gatt]; resumed by [ConnectionGattCallback]. */
    suspend fun discoverServices(gatt: BluetoothGatt): List<Any?> = suspendCoroutine {
        pendingDiscoveries[gatt.device.address] = it
        gatt.discoverServices()
    }
}
