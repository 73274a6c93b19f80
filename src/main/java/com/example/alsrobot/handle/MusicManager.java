/*
 * Plays a short sound effect through a SoundPool, with a flag that blocks new plays between
 * stopMusic and startMusic. The constructor loads the clip under key 1, and playAn plays it once.
 * stopMusic pauses the active streams and clears the flag. startMusic sets the flag and resumes
 * the streams.
 */
package com.example.alsrobot.handle;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.alsrobot.R;

import java.util.HashMap;

public class MusicManager implements SoundPool.OnLoadCompleteListener {
	
	private static final int PLAYMUSIC = 0x01;
	private boolean stopFlag = true;
	
	private Context context;
	
	/**
	 * The field is static, so each new MusicManager replaces the pool used by every instance.
	 */
	private static SoundPool pool;
	
	
	HashMap<Integer, Integer> musicId = new HashMap<Integer, Integer>();
	
	public MusicManager(Context context) {
		
		this.context = context;
		pool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
		pool.setOnLoadCompleteListener(this);
		
		// load returns the sample ID before decoding finishes, so a play issued before loading
		// completes may be silent.
		musicId.put(1, pool.load(context, R.raw.an, 1));
	}
	
	
	public void playAn() {
		// Volume 0.8 on both channels, priority 10, loop 0 (play once), normal rate 1.0.
		if(stopFlag)
			pool.play(musicId.get(1), 0.8f, 0.8f, 10, 0, 1.0f);
	}
	
	
	
    
	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
	}
	
	private Handler handler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PLAYMUSIC:
				if(msg.arg1 == 3) {
					Log.i("music", "播放背景音");
					pool.play(musicId.get(3), 0.8f, 0.8f, 10, -1, 1.0f);
				}
				break;
			
			default:
				break;
			}
		}
	};
	
	/**
	 * 停止播放各种音乐
	 */
	public void stopMusic() {
		
		pool.autoPause();
		
		stopFlag = false;
	}
	
    /**
     * 重新播放各种音乐
     */
	public void startMusic() {
        stopFlag = true;
        pool.autoResume();
	}
}
