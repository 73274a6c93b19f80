/*
 * Shows a splash screen that animates a loading image and then opens MainActivity. A Timer thread
 * posts the next frame number to mHandler every 400 ms, and mHandler changes the background of
 * tvTips on the main thread. Separately, a main-thread Handler starts MainActivity and finishes
 * this activity after SPLASH_LENGTH. onDestroy cancels the timer.
 */
package com.example.alsrobot.handle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.example.alsrobot.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingAPPActivity extends Activity {
	private int index = 0;
	private TextView tvTips;
	private TimerTask task;
	private final Timer timer = new Timer();
	/**
	 * With the first tick at 50 ms and a 400 ms period, ticks fall at 50, 450, … 3250 ms. That is
	 * 9 ticks, showing frames 1 to 8 and then frame 1 again before the switch at 3300 ms.
	 */
	private final long SPLASH_LENGTH = 3300;
	private SharePreferenceHelper mHelper;
	Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_layout);
		mHelper = SharePreferenceHelper.getInstance(this);
		tvTips = (TextView) findViewById(R.id.tv_tips);

		// cycles through the eight loading frames
		task = new TimerTask() {
			@Override
			public void run() {
				// The if-chain moves index forward by one, modulo 8, and sends the new frame. For
				// example, index 0 sends 1 and index 7 wraps to 0 and sends 8.
				Message message = new Message();

				if (index == 7) {
					index = 0;
					message.what = 8;
				} else if (index == 6) {
					index = 7;
					message.what = 7;
				} else if (index == 5) {
					index = 6;
					message.what = 6;
				} else if (index == 4) {
					index = 5;
					message.what = 5;
				} else if (index == 3) {
					index = 4;
					message.what = 4;
				} else if (index == 2) {
					index = 3;
					message.what = 3;
				} else if (index == 1) {
					index = 2;
					message.what = 2;
				} else if (index == 0) {
					index = 1;
					message.what = 1;
				}
				mHandler.sendMessage(message);
			}
		};

		// The task runs on the Timer's own thread, so it posts frame numbers to mHandler instead
		// of touching tvTips itself.
		timer.schedule(task, 50, 400);

		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(LoadingAPPActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}, SPLASH_LENGTH);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the frame ticks, which would otherwise go on after the splash is gone.
		timer.cancel();
	}

	/**
	 * Created on the main thread, so its handleMessage can change views. A value outside 1 to 8
	 * changes nothing.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				tvTips.setBackgroundResource(R.drawable.loading1);
				break;

			case 2:
				tvTips.setBackgroundResource(R.drawable.loading2);
				break;

			case 3:
				tvTips.setBackgroundResource(R.drawable.loading3);
				break;

			case 4:
				tvTips.setBackgroundResource(R.drawable.loading4);
				break;

			case 5:
				tvTips.setBackgroundResource(R.drawable.loading5);
				break;

			case 6:
				tvTips.setBackgroundResource(R.drawable.loading6);
				break;

			case 7:
				tvTips.setBackgroundResource(R.drawable.loading7);
				break;
			case 8:
				tvTips.setBackgroundResource(R.drawable.loading8);
				break;
			}
		}
	};
}
