/*
 * Drives CallbackRunnable both through the GATT callbacks and directly. Service discovery resumes
 * CentralManager's waiting caller with converted services or a status failure. An RSSI read
 * resumes Peripheral's caller and clears it. A profile install result reaches its diagnostics
 * callback. A media pick result becomes picked paths, an error code or a plain finish. The GATT
 * callbacks only post to the main looper, so those tests idle the looper before checking.
 */
package app.dispatch

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.profileinstaller.DeviceProfileWriter
import app.channel.CentralManager
import app.channel.ConnectionGattCallback
import app.channel.Peripheral
import app.channel.PeripheralGattCallback
import io.flutter.plugins.imagepicker.ImagePickerDelegate
import java.io.File
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallbackRunnableTest {
    /**
     * Used both to connect and as the key that CentralManager files services under.
     */
    private val address = "00:11:22:33:AA:BB"

    /**
     * Robolectric's shadow device connects and keeps the callback, so the shadow can deliver GATT
     * events to it.
     */
    private fun connect(callback: BluetoothGattCallback): BluetoothGatt = BluetoothAdapter.getDefaultAdapter()
        .getRemoteDevice(address).connectGatt(RuntimeEnvironment.getApplication(), false, callback)

    /** Starts [block] and returns the holder of its result, filled once it resumes. */
    private fun <T> start(block: suspend () -> T): MutableList<Result<T>> {
        val results = mutableListOf<Result<T>>()
        // The block runs until it suspends, and the continuation appends its Result once it is
        // resumed.
        block.startCoroutine(Continuation(EmptyCoroutineContext) { results.add(it) })
        return results
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun discoveryRegistersAndResumesWithConvertedServices() {
        val manager = CentralManager()
        val callback = ConnectionGattCallback(manager)
        val gatt = connect(callback)
        val service = BluetoothGattService(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"), 0)
        val characteristic = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb")
        service.addCharacteristic(BluetoothGattCharacteristic(characteristic, 0, 0))
        // The shadow GATT offers this service when discovery runs.
        shadowOf(gatt).addDiscoverableService(service)

        // Registers the continuation under the address and starts discovery; nothing resumes until
        // the posted runnable runs.
        val results = start { manager.discoverServices(gatt) }
        assertTrue(results.isEmpty())
        idle()
        // The same map that GattConverters.fromService builds: the service UUID and its
        // characteristic UUIDs as strings.
        assertEquals(listOf(Result.success(listOf(mapOf("uuid" to service.uuid.toString(),
            "characteristics" to listOf(characteristic.toString()))))), results)
        assertEquals(listOf(service), manager.services[address])

        // a second callback finds nothing pending
        callback.onServicesDiscovered(gatt, 0)
        idle()
        assertEquals(1, results.size)
        assertEquals(1, manager.services[address]!!.size)
    }

    @Test
    fun failedDiscoveryResumesWithItsStatus() {
        val manager = CentralManager()
        val callback = ConnectionGattCallback(manager)
        val gatt = connect(callback)
        val results = start { manager.discoverServices(gatt) }
        // A nonzero status of 133 fails the caller instead of returning services.
        callback.onServicesDiscovered(gatt, 133)
        idle()
        val e = results.single().exceptionOrNull()!!
        assertEquals(IllegalStateException::class.java, e.javaClass)
        assertEquals("Discover GATT failed with status: 133", e.message)
        // A failed discovery records no services for the address.
        assertNull(manager.services[address])
    }

    @Test
    fun rssiReadResumesWithUnitOrItsStatus() {
        val peripheral = Peripheral()
        val callback = PeripheralGattCallback(peripheral)
        val gatt = connect(callback)
        // The shadow reports this RSSI when the read is done, and the test expects a Unit success.
        shadowOf(gatt).setRssi(-60)
        val read = start { peripheral.readRssi(gatt) }
        idle()
        assertEquals(listOf(Result.success(Unit)), read)
        assertNull(peripheral.pendingRssi)

        val failed = mutableListOf<Result<Unit>>()
        // Sets a waiting caller directly, so the failure path can be driven without a real read.
        peripheral.pendingRssi = Continuation(EmptyCoroutineContext) { failed.add(it) }
        // Status 8 becomes the failure message, and the pending caller is still cleared.
        callback.onReadRemoteRssi(gatt, 0, 8)
        idle()
        assertEquals("Read rssi failed with status: 8", failed.single().exceptionOrNull()!!.message)
        assertNull(peripheral.pendingRssi)
    }

    @Test
    fun profileInstallResultReachesDiagnostics() {
        val received = mutableListOf<Pair<Int, Any?>>()
        // Runs synchronously: kind 0 passes the code 3 and the data "detail" to the writer's
        // diagnostics callback.
        CallbackRunnable(3, 0, DeviceProfileWriter { code, data -> received.add(code to data) }, "detail").run()
        assertEquals(listOf(3 to "detail"), received)
    }

    @Test
    fun mediaPickEndsWithPathsErrorOrPlainFinish() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        // Both files must exist and be readable, or getPathsFromIntent returns null.
        val files = listOf(File(dir, "a.jpg"), File(dir, "b.png")).onEach { it.writeText("x") }
        // Clip data takes priority over the intent's data, so both URIs are read in clip order.
        val intent = Intent().apply {
            clipData = ClipData.newRawUri(null, Uri.fromFile(files[0])).apply {
                addItem(ClipData.Item(Uri.fromFile(files[1])))
            }
        }
        val picked = ImagePickerDelegate()
        CallbackRunnable(Activity.RESULT_OK, 3, picked, intent).run()
        assertEquals(files.map { it.path }, picked.paths.map { it.path })
        // The MIME types are guessed from the .jpg and .png extensions, so this kind asks for
        // them.
        assertEquals(listOf("image/jpeg", "image/png"), picked.paths.map { it.mimeType })

        val missing = ImagePickerDelegate()
        // A file that does not exist makes the path list null, which ends with the
        // no_valid_media_uri error and leaves paths unset.
        CallbackRunnable(Activity.RESULT_OK, 3, missing, Intent().setData(Uri.fromFile(File(dir, "gone.jpg")))).run()
        assertEquals("no_valid_media_uri", missing.errorCode)
        assertNull(missing.paths)

        val cancelled = ImagePickerDelegate()
        // A cancelled result ignores the intent and finishes with a null path.
        CallbackRunnable(Activity.RESULT_CANCELED, 3, cancelled, intent).run()
        assertTrue(cancelled.finished)
        assertNull(cancelled.path)
        assertNull(cancelled.paths)
    }
}
