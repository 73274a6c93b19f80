/*
 * Holds the app's one GATT link to the robot. connect opens the link, and the callback then
 * discovers the services, switches on notifications for the robot's characteristic, stores it and
 * broadcasts ACTION_GATT_CONNECTED. writeValue sends strings through the stored characteristic
 * until a disconnect clears it. Every broadcast goes only to this package and carries either the
 * address or the received text. initialize must run before connect, or connect returns false.
 */
package com.example.alsrobot.handle;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.example.alsrobot.gravity.GravityActivity;

import java.util.UUID;

/**
 * The link to the robot over Bluetooth LE: one GATT connection, the robot's characteristic
 * (GravityActivity.UUID_NOTIFY) written for every command, its notifications broadcast as text.
 */
public class BluetoothLeService extends Service {

	private static final String TAG = "BluetoothLeService";

	public static final String ACTION_GATT_CONNECTED = "com.example.alsrobot.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.example.alsrobot.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_DATA_AVAILABLE = "com.example.alsrobot.ACTION_DATA_AVAILABLE";
	public static final String EXTRA_ADDRESS = "com.example.alsrobot.EXTRA_ADDRESS";
	public static final String EXTRA_DATA = "com.example.alsrobot.EXTRA_DATA";

	/** The descriptor through which a characteristic's notifications are switched on. */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Hands the service object itself to clients bound from the same process.
	 */
	private final IBinder mBinder = new LocalBinder();

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mCharacteristic;
	private String mAddress;

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Returns false when there is no manager or no adapter. In that case connect refuses every
	 * address.
	 */
	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager != null) {
			mBluetoothAdapter = manager.getAdapter();
		}
		return mBluetoothAdapter != null;
	}

	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "no adapter or no address");
			return false;
		}
		// Closing any earlier link first keeps at most one GATT open. It also drops the
		// characteristic, so writes fail until the new discovery finishes.
		disconnect();
		mAddress = address;
		// With autoConnect false this is a single direct attempt, and its outcome arrives later
		// through mGattCallback. A non-null result only means the attempt started.
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		return mBluetoothGatt != null;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		mCharacteristic = null;
	}

	/** Writes the string's bytes to the robot; false when there is no connection. */
	public boolean writeValue(String value) {
		// Each field is read once, so the check and the write use the same objects even if a
		// callback clears a field in between.
		BluetoothGatt gatt = mBluetoothGatt;
		BluetoothGattCharacteristic characteristic = mCharacteristic;
		if (gatt == null || characteristic == null) {
			return false;
		}
		// The bytes come from the platform default charset, so "up" becomes 2 bytes. The returned
		// boolean only reports whether the write was started.
		characteristic.setValue(value.getBytes());
		return gatt.writeCharacteristic(characteristic);
	}

	private void broadcast(String action, String extra, String value) {
		Intent intent = new Intent(action);
		// Setting the package limits delivery to this app's receivers.
		intent.setPackage(getPackageName());
		intent.putExtra(extra, value);
		sendBroadcast(intent);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// A connected state alone broadcasts nothing. ACTION_GATT_CONNECTED waits until the
			// characteristic is found, so screens hear "connected" only once writes can work.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// status is not read here, so a failed attempt and a dropped link both reach the
				// screens as ACTION_GATT_DISCONNECTED.
				mCharacteristic = null;
				broadcast(ACTION_GATT_DISCONNECTED, EXTRA_ADDRESS, mAddress);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				Log.w(TAG, "service discovery failed: " + status);
				return;
			}
			// The first service that holds the characteristic is used. If none has it, no
			// connected broadcast is sent.
			for (BluetoothGattService service : gatt.getServices()) {
				BluetoothGattCharacteristic characteristic = service.getCharacteristic(GravityActivity.UUID_NOTIFY);
				if (characteristic != null) {
					// setCharacteristicNotification only turns on delivery on the phone's side.
					// Writing ENABLE_NOTIFICATION_VALUE to the 0x2902 descriptor asks the robot to
					// send notifications.
					gatt.setCharacteristicNotification(characteristic, true);
					BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
					if (descriptor != null) {
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						gatt.writeDescriptor(descriptor);
					}
					mCharacteristic = characteristic;
					broadcast(ACTION_GATT_CONNECTED, EXTRA_ADDRESS, mAddress);
					return;
				}
			}
			Log.w(TAG, "the robot's characteristic was not found");
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// The received bytes are decoded with the platform default charset.
			byte[] value = characteristic.getValue();
			if (value != null) {
				broadcast(ACTION_DATA_AVAILABLE, EXTRA_DATA, new String(value));
			}
		}
	};
}
