/*
 * Subclasses get the application, the Bluetooth adapter and the isOpen flag once they call
 * super.onCreate, so that call must come before any use of them. Between onResume and onPause a
 * receiver listens for adapter state changes and for the service's connect, disconnect and data
 * broadcasts. Each broadcast that concerns the link updates isBluetoothConnected on the
 * application and is then passed to the listener set through setConnectedListener. With no
 * listener set, only the flags change.
 */
package com.example.alsrobot.handle;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Base of the screens: shared fields, toasts, the double-Back exit, and the broadcasts of
 * Bluetooth and of BluetoothLeService turned into OnConnectedListener calls while the screen is
 * in front.
 */
public class ALSRobotBaseActivity extends Activity {

	/**
	 * The receiver calls connectedSuccess, connectedBroken, bluetoothOpen and getInfo; startScan
	 * is not called by this class.
	 */
	public interface OnConnectedListener {
		void startScan();

		void connectedSuccess(String address);

		void connectedBroken();

		void bluetoothOpen();

		void getInfo(String info);
	}

	protected ALSRobotApplication application;
	protected MusicManager musicManager;
	protected int SDKVersion = Build.VERSION.SDK_INT;
	/** Bluetooth is switched on. */
	protected boolean isOpen;
	protected BluetoothAdapter mBluetoothAdapter;

	private OnConnectedListener mListener;
	/** Set by the first Back of exitBy2Click, cleared again 2 s later. */
	private boolean isExit = false;
	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (ALSRobotApplication) getApplication();
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = manager.getAdapter();
		// getAdapter gives null on a device without Bluetooth, and isOpen is then false.
		isOpen = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	public void setConnectedListener(OnConnectedListener listener) {
		mListener = listener;
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// Only STATE_ON is acted on, so switching Bluetooth off leaves isOpen true. ERROR
				// is the default for an intent that carries no state extra.
				if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
					isOpen = true;
					if (mListener != null) {
						mListener.bluetoothOpen();
					}
				}
			} else if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
				// The application's flag is set before the listener runs, so any screen it opens
				// already sees the new state.
				application.isBluetoothConnected = true;
				if (mListener != null) {
					mListener.connectedSuccess(intent.getStringExtra(BluetoothLeService.EXTRA_ADDRESS));
				}
			} else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
				application.isBluetoothConnected = false;
				if (mListener != null) {
					mListener.connectedBroken();
				}
			} else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
				if (mListener != null) {
					mListener.getInfo(intent.getStringExtra(BluetoothLeService.EXTRA_DATA));
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The filter is built again on each resume. Broadcasts that arrive while the screen is
		// paused are not delivered to it.
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
		// From Android 13 a runtime receiver must declare whether it is exported.
		// RECEIVER_NOT_EXPORTED stops other apps from sending to it, and the service's broadcasts
		// come from this app.
		if (SDKVersion >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This pairs with the registration in onResume. Unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(mReceiver);
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** Hides the keyboard of the focused view. */
	public void hideSoftInput() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** The first Back asks for a second one; a second within 2 s finishes the screen. */
	public void exitBy2Click() {
		// Example: Back at 0 s sets isExit and shows the toast, and Back at 1.5 s finishes the
		// screen. If the second Back comes at 2.5 s instead, it only starts a new round.
		if (isExit) {
			finish();
		} else {
			isExit = true;
			showToast("再按一次退出程序");
			// The reset is posted on the main thread. Each first press posts its own reset 2000 ms
			// later.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		}
	}

	/** Reached when the device is already connected. */
	public void isBlueToothOpened() {
		showToast("设备已连接");
	}
}
