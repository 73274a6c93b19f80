/*
 * Turns button taps and joystick reports into keys such as "a" or "leftUp". Each key is looked up
 * in the shared preferences, and the stored string is written through the application's
 * BluetoothLeService. The Bluetooth icon asks to switch Bluetooth on, reports an existing
 * connection or opens ConnectingActivity, whose result marks the screen connected. A broken-link
 * broadcast clears that mark. On each resume the send mode is read again, and gravity mode hands
 * over to GravityActivity.
 */
package com.example.alsrobot.handle;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.alsrobot.R;
import com.example.alsrobot.gravity.GravityActivity;
import com.example.alsrobot.handle.view.Telecontroller;

/**
 * The handle screen: the joystick and buttons A to D send the strings mapped to them in
 * SettingActivity over the Bluetooth LE service.
 */
public class MainActivity extends ALSRobotBaseActivity implements ALSRobotBaseActivity.OnConnectedListener,
		Telecontroller.onTelecontrollerListerner {

	private static final int CONNECT_CODE = 1;
	/**
	 * The result of the enable request is not checked. The base receiver's bluetoothOpen updates
	 * the tip instead.
	 */
	private static final int ENABLE_CODE = 99;

	private Context mContext;
	private SharePreferenceHelper mHelper;
	private Telecontroller mTelecontroller;
	private ImageView mSetting;
	private ImageView mBluetooth;
	private Button btnA, btnB, btnC, btnD, btnTest;
	private TextView tvTips;
	/**
	 * Set only by ConnectingActivity's result and cleared by connectedBroken, separately from the
	 * application's isBluetoothConnected.
	 */
	private boolean isConnected;
	/** Read on every resume, so a change made in the settings applies on return. */
	private boolean isSingleSend = true;
	/** The key of the joystick's last report. */
	private String lastKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Other screens read this instance through the application's getMusicManager.
		application.setMusicManager(new MusicManager(getApplicationContext()));
		setConnectedListener(this);
		mContext = this;
		mHelper = SharePreferenceHelper.getInstance(mContext);
		musicManager = application.getMusicManager();

		mTelecontroller = (Telecontroller) findViewById(R.id.telecontroller);
		mSetting = (ImageView) findViewById(R.id.iv_setting);
		mBluetooth = (ImageView) findViewById(R.id.iv_bluetooth);
		tvTips = (TextView) findViewById(R.id.tv_tips);
		btnA = (Button) findViewById(R.id.btn_a);
		btnB = (Button) findViewById(R.id.btn_b);
		btnC = (Button) findViewById(R.id.btn_c);
		btnD = (Button) findViewById(R.id.btn_d);
		btnTest = (Button) findViewById(R.id.btn_test);
		if (isOpen) {
			tvTips.setText("TIPS:蓝牙已开启");
		}
		mTelecontroller.setOnTelecontrollerListerner(this);
		mSetting.setOnClickListener(click);
		mBluetooth.setOnClickListener(click);
		btnA.setOnClickListener(click);
		btnB.setOnClickListener(click);
		btnC.setOnClickListener(click);
		btnD.setOnClickListener(click);
		btnTest.setOnClickListener(click);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the key was never stored, the default true means only changes are sent.
		isSingleSend = mHelper.getBooleanValue("isSingleSend", true);
		// There is no voice screen, so VOICE_MODE keeps this one.
		if (SettingActivity.GRAVITY_MODE.equals(mHelper.getStringValue("handle_mode", SettingActivity.HANDLE_MODE))) {
			startActivity(new Intent(mContext, GravityActivity.class));
			finish();
		}
	}

	/** Sends the string mapped to key; with no stored mapping the key itself is sent. */
	private void send(String key) {
		if (application.mBluetoothLeService != null) {
			// The write result is ignored. With no service or no connection nothing is sent and no
			// message is shown.
			application.mBluetoothLeService.writeValue(mHelper.getStringValue(key, key));
		}
	}

	private final View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (musicManager != null) {
				musicManager.playAn();
			}
			if (view == mSetting) {
				startActivity(new Intent(mContext, SettingActivity.class));
			} else if (view == mBluetooth) {
				// The enable check comes first, so a stale isConnected cannot skip switching
				// Bluetooth on.
				if (!mBluetoothAdapter.isEnabled()) {
					startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), ENABLE_CODE);
				} else if (isConnected) {
					isBlueToothOpened();
				} else {
					startActivityForResult(new Intent(mContext, ConnectingActivity.class), CONNECT_CODE);
				}
			} else if (view == btnTest) {
				startActivity(new Intent(mContext, TestActivity.class));
			} else if (view == btnA) {
				send("a");
			} else if (view == btnB) {
				send("b");
			} else if (view == btnC) {
				send("c");
			} else if (view == btnD) {
				send("d");
			}
		}
	};

	@Override
	public void onTelecontroller(int code) {
		String key;
		switch (code) {
		case Telecontroller.RIGHT:
			key = "right";
			break;
		case Telecontroller.RIGHTUP:
			key = "rightUp";
			break;
		case Telecontroller.UP:
			key = "up";
			break;
		case Telecontroller.LEFTUP:
			key = "leftUp";
			break;
		case Telecontroller.LEFT:
			key = "left";
			break;
		case Telecontroller.LEFTDOWN:
			key = "leftDown";
			break;
		case Telecontroller.DOWN:
			key = "down";
			break;
		case Telecontroller.RIGHTDOWN:
			key = "rightDown";
			break;
		default:
			// CENTER, the finger in the centre, and STOP, the finger lifted
			key = "center";
			break;
		}
		// Example in single-send mode: holding the stick up reports UP repeatedly. The first
		// report plays the click and sends "up", and later reports send nothing until the key
		// changes. With isSingleSend false, every report sends, and the click plays only on a
		// change.
		boolean changed = !key.equals(lastKey);
		if (changed) {
			lastKey = key;
			if (musicManager != null) {
				musicManager.playAn();
			}
		}
		if (changed || !isSingleSend) {
			send(key);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (musicManager != null) {
				musicManager.playAn();
			}
			// super.onKeyDown is not called, so Back goes through exitBy2Click. False is returned
			// for every key.
			exitBy2Click();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ConnectingActivity always attaches data with result 1, so data is not null here.
		if (requestCode == CONNECT_CODE && resultCode == 1) {
			isConnected = true;
			mBluetooth.setImageResource(R.drawable.bluetooth_icon);
			tvTips.setText("TIPS:设备" + data.getStringExtra("address") + "已连接");
		}
	}

	@Override
	public void connectedSuccess(String address) {
	}

	@Override
	public void connectedBroken() {
		isConnected = false;
		mBluetooth.setImageResource(R.drawable.bluetooth_selector);
		tvTips.setText("TIPS:设备连接中断");
		showToast("连接中断,请重新连接设备");
	}

	@Override
	public void bluetoothOpen() {
		tvTips.setText("TIPS:蓝牙已开启");
	}

	@Override
	public void getInfo(String info) {
		showToast("接收到的消息:" + info);
	}

	/**
	 * Unused here, since scanning lives in ConnectingActivity.
	 */
	@Override
	public void startScan() {
	}
}
