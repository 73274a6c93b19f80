package com.example.alsrobot.handle;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds what the screens share: the Bluetooth LE service, bound once for the whole app, the
 * connection state and the click sound.
 */
public class ALSRobotApplication extends Application {

	/** Null until the service is bound; every screen checks it before writing. */
	public BluetoothLeService mBluetoothLeService;

	public boolean isBluetoothConnected = false;

	private MusicManager musicManager;

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			mBluetoothLeService.initialize();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBluetoothLeService = null;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Intent intent = new Intent(this, BluetoothLeService.class);
		bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public MusicManager getMusicManager() {
		return musicManager;
	}

	public void setMusicManager(MusicManager musicManager) {
		this.musicManager = musicManager;
	}
}
