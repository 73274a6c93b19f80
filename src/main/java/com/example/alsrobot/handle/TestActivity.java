/*
 * Lets the user type a string, send it over Bluetooth LE in chunks of at most 20 characters, and
 * keep each sent string in a list where a tap sends it again. writeMsg splits the text with
 * getShortStrings and writes the chunks on a background thread through
 * application.mBluetoothLeService. After each write it posts 88 (written) or 99 (failed) to
 * mHandler, which shows toasts on the main thread. Sending requires SDKVersion to be at least
 * JELLY_BEAN_MR2. The file also holds static helpers that decode a bitmap resource downsampled by
 * a power of two.
 */
package com.example.alsrobot.handle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.alsrobot.R;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends ALSRobotBaseActivity implements ALSRobotBaseActivity.OnConnectedListener {

	private ImageView mBack;
	private Context mContext;
	private Button btnTest;
	private EditText etTest;
	private ListView lvTest;
	private OperationTipsAdapter mAdapter;
	/**
	 * This list is shared with mAdapter. Strings are appended here, then the adapter is notified,
	 * and it shows them newest first.
	 */
	private List<String> tips = new ArrayList<String>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_layout);
		setConnectedListener(this);
		
		mContext = this;
		
		mBack = (ImageView) findViewById(R.id.iv_back);
		btnTest = (Button) findViewById(R.id.btn_test);
		lvTest = (ListView) findViewById(R.id.lv_test);
		etTest = (EditText) findViewById(R.id.et_test);
		
		mAdapter = new OperationTipsAdapter(mContext, tips);
		lvTest.setAdapter(mAdapter);
		lvTest.setOnItemClickListener(itemClickListener);
		btnTest.setOnClickListener(click);
		
		mBack.setOnClickListener(click);
	}
	
	
	private View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == btnTest) {
				
				// Empty input sends nothing. The text is added to the list only when the version
				// check passes and the write has been started.
				if(etTest.getText() != null && etTest.getText().toString().length() > 0) {
					if (SDKVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						writeMsg(etTest.getText().toString());
						tips.add(etTest.getText().toString());
						mAdapter.notifyDataSetChanged();
					}
				}
				
			} else if(v == mBack) {
				finish();
				VelocityTracker mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.computeCurrentVelocity(100);
				mVelocityTracker.recycle();
			}
		}
	};

	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			if (SDKVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				if (application.mBluetoothLeService != null) {
					// Reverses the adapter's mirrored order so the tapped row's own string is
					// sent. For example, with 3 tips, row 0 sends tips.get(2).
					writeMsg(tips.get(tips.size() - position - 1));
					showToast(tips.get(tips.size() - position - 1));
				}
			}
		}
	};
	
	
	
	
	//发送蓝牙数据
	private void writeMsg(final String message) {

		// This 140 ms pause runs on the calling thread, here the main thread, before the sending
		// thread is started.
		try {
			Thread.sleep(140);// 线程暂停140毫秒
		} catch (Exception e) {
		}
		
		// Each call starts its own thread. Results reach the UI only through messages to mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {

				String[] strings = getShortStrings(message);

				int length = strings.length;
				
				// Each entry records whether its chunk was written, so the next chunk can check
				// the one before it.
				boolean[] isSuccess = new boolean[length];
				
				for (int i = 0; i < length; i++) {
					String instractString = strings[i];

					if (i == 0) {
						Log.v("process_write", "" + i);
						isSuccess[i] = application.mBluetoothLeService.writeValue(instractString);
						Message msg = new Message();
						msg.what = isSuccess[i] ? 88 : 99;
						Bundle bundle = new Bundle();
						// Integer division: 3 chunks give 33, 66, 100; the last chunk gives 100,
						// which shows the completion toast when it was written. A failed write
						// posts 99 instead.
						bundle.putInt("progress", (i + 1) * 100 / length);
						msg.setData(bundle);
						mHandler.sendMessage(msg);

					} else if (i > 0) {
						// A chunk is written only if the previous one succeeded, 50 ms later;
						// the failed one has already posted 99, so sending stops there.
						if (isSuccess[i - 1]) {
							try {
								Thread.sleep(50);// 线程暂停50毫秒
							} catch (Exception e) {
							}
							Log.v("process_write", "" + i);
							
							isSuccess[i] = application.mBluetoothLeService.writeValue(instractString);
							
							Message msg = new Message();
							msg.what = isSuccess[i] ? 88 : 99;
							Bundle bundle = new Bundle();
							bundle.putInt("progress", (i + 1) * 100 / length);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						} else {
							break;
						}
					}
				}
			}
		}).start();
	}

	
	// splits the string into chunks of at most 20 characters
	public static String[] getShortStrings(String str) {

		// Worked cases: 45 characters give 2.25 and then 3 chunks (0–20, 20–40, 40–45). 40
		// characters give exactly 2 chunks. An empty string gives 0 chunks, so writeMsg writes
		// nothing and posts no message.
		double s = str.length();

		double x = s / 20;

		int length = (int) Math.ceil(x);

		Log.v("s+length", s + "+" + length);

		String[] strings = new String[length];

		for (int i = 0; i < length; i++) {
			// The last chunk takes the remainder, which can be shorter than 20.
			if (i == length - 1) {
				strings[i] = str.substring(i * 20, str.length());
			} else {
				strings[i] = str.substring(i * 20, (i + 1) * 20);
			}

		}

		return strings;
	}
	
	

	

	public void startScan() {
		
	}

	public void connectedSuccess(String address) {
		
	}
	
	
	public void connectedBroken() {
		// Called when the connection drops, to tell the user to reconnect.
		showToast("连接中断,请重新连接设备");
	}
	
	
	
	public final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 88:
				// Only the last written chunk carries progress 100, so the completion toast
				// appears once per fully sent message.
				int progress = msg.getData().getInt("progress");
				if (progress == 100) {
					showToast("发送完成");
				}
				break;

			case 99:
				showToast("发送失败，请重试");
				break;

			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * Two passes: the first only reads the image size into options, and the second decodes the
	 * pixels at the sample size computed from that size.
	 */
	public static Bitmap getBitmap(Resources res, int resID, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resID, options);

		options.inSampleSize = getInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeResource(res, resID, options);
	}

	public static int getInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int width = options.outWidth;
		final int height = options.outHeight;
		// The loop doubles the sample size while both half dimensions, divided by it, still meet
		// the request. For a 2000×1000 image with a 500×250 request, it goes 1→2→4 and stops,
		// since 1000/8 < 500. This decodes at 500×250.
		int inSampleSize = 1;
		if (height > reqWidth || height > reqHeight) {
			final int halfWidth = width / 2;
			final int halfHeight = height / 2;
			while ((halfWidth / inSampleSize) >= reqWidth
					&& (halfHeight / inSampleSize) >= reqHeight) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}



	@Override
	public void bluetoothOpen() {
		
	}

	@Override
	public void getInfo(String info) {
		// Messages received from the device are shown as a toast.
		showToast("接收到的消息:"+info);
	}
}
