/*
 * Bundles a target object, an integer status and an argument into a Runnable, so that a completion
 * can be delivered later on whichever thread runs it. The kind field picks one of four branches in
 * run(): passing the status and argument to a diagnostics object, finishing a pending GATT service
 * discovery, finishing a pending RSSI read, or finishing an image-picker activity result. Both
 * Bluetooth branches take the waiting coroutine Continuation out of shared state on the manager or
 * the peripheral before resuming it, so a later callback finds nothing left to resume.
 */
package app.dispatch;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import androidx.profileinstaller.DeviceProfileWriter;

import app.channel.CentralManager;
import app.channel.ConnectionGattCallback;
import app.channel.GattConverters;
import app.channel.Peripheral;
import app.channel.PeripheralGattCallback;

import io.flutter.plugins.imagepicker.ImagePickerDelegate;
import io.flutter.plugins.imagepicker.ImagePickerDelegate.MediaPath;

import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class CallbackRunnable implements Runnable {
	public final Object target;
	public final int status;
	public final Object arg;
	// selects which callback run() performs
	public final int kind;

	/**
	 * Status comes first and kind second here; the other constructor fixes kind to 1 for discovery
	 * callbacks.
	 */
	public CallbackRunnable(int status, int kind, Object target, Object arg) {
		this.kind = kind;
		this.target = target;
		this.status = status;
		this.arg = arg;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0:
				((DeviceProfileWriter) this.target).mDiagnostics.onResultReceived(this.status,
						this.arg);
				return;
			case 1: {
				ConnectionGattCallback callback = (ConnectionGattCallback) this.target;
				BluetoothGatt gatt = (BluetoothGatt) this.arg;
				CentralManager manager = callback.manager;
				String address = gatt.getDevice().getAddress();
				// The continuation is keyed by device address and removed here, so a repeated
				// callback for the same device gets null and does nothing; with no waiting
				// discovery, services are not registered either.
				Continuation pending = manager.pendingDiscoveries.remove(address);
				if (pending != null) {
					Object result;
					// Services are registered with the manager before the result is delivered.
					if (this.status == BluetoothGatt.GATT_SUCCESS) {
						List<BluetoothGattService> services = gatt.getServices();
						for (BluetoothGattService service : services) {
							manager.addService(address, service);
						}
						// Each service is converted in the order getServices returns them, so
						// three discovered services give a three-element list.
						ArrayList list = new ArrayList<>(services.size());
						for (BluetoothGattService service : services) {
							list.add(GattConverters.fromService(service));
						}
						result = list;
					} else {
						// A failure result makes the suspended caller throw this exception when it
						// resumes; for example, status 8 gives the message "Discover GATT failed
						// with status: 8".
						result = ResultKt.createFailure(new IllegalStateException(
								"Discover GATT failed with status: " + this.status));
					}
					pending.resumeWith(result);
				}
				return;
			}
			case 2: {
				PeripheralGattCallback callback = (PeripheralGattCallback) this.target;
				Peripheral peripheral = callback.peripheral;
				Continuation pending = peripheral.pendingRssi;
				if (pending != null) {
					// The field is cleared before resuming so a second RSSI callback cannot resume
					// the same continuation; on success only Unit is delivered, not the RSSI
					// value.
					peripheral.pendingRssi = null;
					Object result;
					if (this.status == BluetoothGatt.GATT_SUCCESS) {
						result = Unit.INSTANCE;
					} else {
						result = ResultKt.createFailure(new IllegalStateException(
								"Read rssi failed with status: " + this.status));
					}
					pending.resumeWith(result);
				}
				return;
			}
			default: {
				ImagePickerDelegate delegate = (ImagePickerDelegate) this.target;
				Intent intent = (Intent) this.arg;
				// A cancelled picker and an OK result without data both end in success with null,
				// meaning no selection.
				if (this.status == Activity.RESULT_OK && intent != null) {
					ArrayList<MediaPath> paths = delegate.getPathsFromIntent(intent, true);
					// A null path list is reported as an error rather than as an empty selection.
					if (paths == null) {
						delegate.finishWithError("no_valid_media_uri", "Cannot find the selected media.");
					} else {
						delegate.handleMediaResult(paths);
					}
				} else {
					delegate.finishWithSuccess(null);
				}
				return;
			}
		}
	}

	public CallbackRunnable(ConnectionGattCallback callback, BluetoothGatt bluetoothGatt, int status) {
		this.kind = 1;
		this.target = callback;
		this.arg = bluetoothGatt;
		this.status = status;
	}
}
