package app.channel

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.os.Handler
import android.os.Looper
import app.dispatch.CallbackRunnable

/** Hands the GATT events of [manager]'s connections on to the main thread. */
class ConnectionGattCallback(@JvmField val manager: CentralManager) : BluetoothGattCallback() {
    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        Handler(Looper.getMainLooper()).post(CallbackRunnable(this, gatt, status))
    }
}
