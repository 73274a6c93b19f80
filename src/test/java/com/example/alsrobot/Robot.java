package com.example.alsrobot;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.os.Looper;

import com.example.alsrobot.gravity.GravityActivity;
import com.example.alsrobot.handle.ALSRobotApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The robot, played by Robolectric's Bluetooth shadows. Tests that use it name
 * Robot.RecordingGatt in @Config(shadows = ...), so every string the robot receives is kept.
 */
public final class Robot {

	public static final String ADDRESS = "00:11:22:33:44:55";

	/** ShadowBluetoothGatt keeps only the latest write; this keeps them all, in order. */
	@Implements(BluetoothGatt.class)
	public static class RecordingGatt extends ShadowBluetoothGatt {
		public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

		@Implementation
		@Override
		protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
			received.add(new String(characteristic.getValue()));
			return super.writeCharacteristic(characteristic);
		}
	}

	public static ALSRobotApplication application() {
		return (ALSRobotApplication) RuntimeEnvironment.getApplication();
	}

	/** Bluetooth on with the permissions granted, and the application's service bound. */
	public static BluetoothAdapter switchOn() {
		shadowOf(application()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = application().getSystemService(BluetoothManager.class).getAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(Looper.getMainLooper()).idle();
		RecordingGatt.received.clear();
		return adapter;
	}

	/** Once the app has called connect(ADDRESS): the robot offers its characteristic and accepts. */
	public static BluetoothGatt accept(BluetoothAdapter adapter) {
		List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts();
		BluetoothGatt gatt = gatts.get(gatts.size() - 1);
		BluetoothGattService service = new BluetoothGattService(
				UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(GravityActivity.UUID_NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).notifyConnection(ADDRESS);
		shadowOf(Looper.getMainLooper()).idle();
		return gatt;
	}

	/** Bluetooth on and the robot connected through the application's service. */
	public static BluetoothGatt connected() {
		BluetoothAdapter adapter = switchOn();
		application().mBluetoothLeService.connect(ADDRESS);
		return accept(adapter);
	}

	/** The robot notifies text on its characteristic. */
	public static void says(BluetoothGatt gatt, String text) {
		BluetoothGattCharacteristic characteristic = gatt.getServices().get(0).getCharacteristic(GravityActivity.UUID_NOTIFY);
		characteristic.setValue(text);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Robot() {
	}
}
