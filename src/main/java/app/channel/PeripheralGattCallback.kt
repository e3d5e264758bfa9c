package app.channel

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.os.Handler
import android.os.Looper
import app.dispatch.CallbackRunnable

/** Hands the GATT events of [peripheral] on to the main thread. */
class PeripheralGattCallback(@JvmField val peripheral: Peripheral) : BluetoothGattCallback() {
    override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) {
        Handler(Looper.getMainLooper()).post(CallbackRunnable(status, 2, this, gatt))
    }
}
