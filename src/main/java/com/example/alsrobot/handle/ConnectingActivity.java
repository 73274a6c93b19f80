/*
 * Starts an LE scan when it is created, asking for the needed permissions first and scanning again
 * once they are all granted. Each newly found device is appended to mDevices and, as a "name
 * newline address" row, to the list adapter, so a row's position is also its index in mDevices. A
 * tap stops the scan, shows a progress dialog and asks the service to connect. The base class then
 * passes on the service's broadcasts, which either finish this screen with the result or dismiss
 * the dialog.
 */
package com.example.alsrobot.handle;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.alsrobot.R;
import com.example.alsrobot.handle.view.CustomCircleProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for Bluetooth LE devices, lists each once and connects to the tapped one through the
 * application's BluetoothLeService. On success it returns result code 1 with "address" and "name".
 */
public class ConnectingActivity extends ALSRobotBaseActivity implements ALSRobotBaseActivity.OnConnectedListener {

	private static final int PERMISSION_CODE = 1;
	/**
	 * MainActivity compares the result code with the literal 1, so changing this value breaks that
	 * check.
	 */
	private static final int CONNECTED_CODE = 1;

	private ImageView mBack;
	private ListView lvDevices;
	private ArrayAdapter<String> mAdapter;
	private final List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
	private CustomCircleProgress mProgress;
	/**
	 * This is true only when startLeScan reported success, so stopScan never stops a scan that did
	 * not start.
	 */
	private boolean isScanning = false;
	private String deviceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connecting_layout);
		setConnectedListener(this);
		musicManager = application.getMusicManager();

		mBack = (ImageView) findViewById(R.id.iv_back);
		lvDevices = (ListView) findViewById(R.id.lv_devices);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		lvDevices.setAdapter(mAdapter);
		lvDevices.setOnItemClickListener(itemClickListener);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (musicManager != null) {
					musicManager.playAn();
				}
				finish();
			}
		});
		startScan();
	}

	@Override
	public void startScan() {
		// From Android 12 scanning needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT, and from Android 6
		// to 11 it needs fine location. If any one of them is missing, the whole set is requested
		// and this method returns without scanning.
		if (SDKVersion >= Build.VERSION_CODES.M) {
			String[] permissions = SDKVersion >= Build.VERSION_CODES.S
					? new String[] { Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT }
					: new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
			for (String permission : permissions) {
				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(permissions, PERMISSION_CODE);
					return;
				}
			}
		}
		// Uses the adapter from the base onCreate.
		isScanning = mBluetoothAdapter.startLeScan(mLeScanCallback);
	}

	private void stopScan() {
		if (isScanning) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			isScanning = false;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grantResults means the request was interrupted. Any denial ends the flow with
		// no scan and no message, so the list stays empty.
		if (requestCode != PERMISSION_CODE || grantResults.length == 0) {
			return;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return;
			}
		}
		startScan();
	}

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Posting to the UI thread means mDevices and mAdapter are changed only there, which
			// keeps them in step.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// BluetoothDevice.equals compares addresses.
					if (!mDevices.contains(device)) {
						mDevices.add(device);
						// A device with no name shows as "null" followed by its address.
						mAdapter.add(device.getName() + "\n" + device.getAddress());
					}
				}
			});
		}
	};

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (musicManager != null) {
				musicManager.playAn();
			}
			stopScan();
			// This lookup is valid because rows and devices are added together, in the same order.
			BluetoothDevice device = mDevices.get(position);
			deviceName = device.getName();
			mProgress = CustomCircleProgress.createDialog(ConnectingActivity.this,
					CustomCircleProgress.ProgressStyle.LOTTERY_COMMON);
			mProgress.setLoadInfo("正在连接" + device.getAddress() + "...");
			mProgress.show();
			if (application.mBluetoothLeService != null) {
				application.mBluetoothLeService.connect(device.getAddress());
			}
		}
	};

	private void dismissProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	@Override
	public void connectedSuccess(String address) {
		dismissProgress();
		Intent data = new Intent();
		data.putExtra("address", address);
		data.putExtra("name", deviceName);
		// Uses the address from the broadcast and the name of the tapped device, which may be
		// null.
		setResult(CONNECTED_CODE, data);
		finish();
	}

	@Override
	public void connectedBroken() {
		dismissProgress();
		showToast("连接失败,请重试");
	}

	@Override
	public void bluetoothOpen() {
	}

	@Override
	public void getInfo(String info) {
		showToast("接收到的消息:" + info);
	}

	@Override
	protected void onDestroy() {
		// Stopping the scan keeps the callback from adding rows to a finished screen, and
		// dismissing the dialog keeps its window from outliving the activity.
		stopScan();
		dismissProgress();
		super.onDestroy();
	}
}
