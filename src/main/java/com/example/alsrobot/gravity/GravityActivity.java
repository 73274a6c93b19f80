/*
 * Turns phone tilt into robot commands. Accelerometer readings are sorted into one of five tilt
 * codes: up, down, left, right, or center. When the code changes, the activity plays a sound,
 * passes the matching command string from preferences to the application's
 * mBluetoothLeService.writeValue, and highlights the matching arrow image. Buttons A to D send
 * their own stored strings. The Bluetooth icon either asks to enable the adapter or opens
 * ConnectingActivity, whose result sets isConnected. The sensor listener is registered in onResume
 * and removed in onPause, so readings only arrive while the screen is in front.
 */
package com.example.alsrobot.gravity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.alsrobot.R;
import com.example.alsrobot.gravity.view.FlashTextView;
import com.example.alsrobot.handle.ALSRobotBaseActivity;
import com.example.alsrobot.handle.ConnectingActivity;
import com.example.alsrobot.handle.MainActivity;
import com.example.alsrobot.handle.MusicManager;
import com.example.alsrobot.handle.SettingActivity;
import com.example.alsrobot.handle.SharePreferenceHelper;

import java.util.Calendar;
import java.util.UUID;

public class GravityActivity extends ALSRobotBaseActivity implements ALSRobotBaseActivity.OnConnectedListener {
    /**
     * Request code for ConnectingActivity; onActivityResult accepts a connection only when this
     * code comes back together with resultCode 1.
     */
    private static final int CONNECT_CODE = 1;
    public static final UUID UUID_NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * Set true only by a successful ConnectingActivity result and false by connectedBroken;
     * decides whether a Bluetooth icon tap calls isBlueToothOpened or opens ConnectingActivity
     * again.
     */
    private boolean isConnected;
    private ImageView gravityLeft;
    private ImageView gravityRight;
    private ImageView gravityUp;
    private ImageView gravityDown;
    private ImageView gravityCenter;
    private RelativeLayout gravityLayout;//动画层
    private RelativeLayout topLayout;
    private Animation rightAnimation;
    private Animation rightAnimation2;
    private Animation rightAnimation3;
    private Animation centerAnimation;
    private SharePreferenceHelper mHelper;
    private ImageView ivRight;
    private ImageView ivRight_2;
    private ImageView ivRight_3;
    private ImageView ivCenter;
    private ImageView mSetting;
    private ImageView mBluetooth;
    private Context mContext;
    private Button btnA;
    private Button btnB;
    private Button btnC;
    private Button btnD;
    private FlashTextView tvTips;
    Calendar mCalendar;
    /**
     * Last tilt code acted on: 1 up, 2 down, 3 left, 4 right, 5 center. Starting at -1 matches no
     * code, so the first sensor reading always sends a command and updates the images.
     */
    private int gravityCode = -1;
    private int newGravityCode = -1;

    /**
     * Filled from the ConnectingActivity result extras "address" and "name".
     */
    private String deviceName = null;
    private String deviceAddress = null;
    private Sensor sensor;
    private SensorManager sensorManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gravity);
        // The MusicManager must be stored on the application before it is read back into
        // musicManager below.
        application.setMusicManager(new MusicManager(getApplicationContext()));
        setConnectedListener(this);
        mContext = this;
        mHelper = SharePreferenceHelper.getInstance(mContext);
        musicManager = application.getMusicManager();
        // initData must run before onResume registers the listener on sensor. initView must run
        // before setAnimation, which uses the views and animations it loads.
        initData();
        initView();
        setAnimation();
        Toast.makeText(this, application.isBluetoothConnected+"-", Toast.LENGTH_SHORT).show();
    }

    private void initData() {
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        // SensorManager returns null here on a device without an accelerometer.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    private void initView() {
        gravityLeft = (ImageView) findViewById(R.id.iv_left);
        gravityRight = (ImageView) findViewById(R.id.iv_right);
        gravityUp = (ImageView) findViewById(R.id.iv_up);
        gravityDown = (ImageView) findViewById(R.id.iv_down);
        gravityCenter = (ImageView) findViewById(R.id.iv_g_center);
        gravityLayout = (RelativeLayout) findViewById(R.id.yaogan_move_layout);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        ivCenter = (ImageView) findViewById(R.id.iv_center);
        rightAnimation2 = AnimationUtils.loadAnimation(mContext, R.anim.left_move);
        rightAnimation3 = AnimationUtils.loadAnimation(mContext, R.anim.right_move2);
        rightAnimation = AnimationUtils.loadAnimation(mContext, R.anim.right_move);
        centerAnimation = AnimationUtils.loadAnimation(mContext, R.anim.center_move);
        // Makes the center animation move at a constant speed over its whole run.
        centerAnimation.setInterpolator(new LinearInterpolator());
        ivRight = (ImageView) findViewById(R.id.iv_move_right);
        ivRight_2 = (ImageView) findViewById(R.id.iv_move_right2);
        ivRight_3 = (ImageView) findViewById(R.id.iv_move_right3);
        tvTips = (FlashTextView) findViewById(R.id.tv_tips);
        mSetting = (ImageView) findViewById(R.id.iv_setting);
        mBluetooth = (ImageView) findViewById(R.id.iv_bluetooth);
        btnA = (Button) findViewById(R.id.btn_a);
        btnB = (Button) findViewById(R.id.btn_b);
        btnC = (Button) findViewById(R.id.btn_c);
        btnD = (Button) findViewById(R.id.btn_d);
        // The order matters: the second bringToFront call leaves gravityLayout in front of
        // topLayout.
        topLayout.bringToFront();
        gravityLayout.bringToFront();
        // Shows the enabled tip only if the base-class isOpen flag is already set at creation;
        // later changes arrive through bluetoothOpen.
        if (isOpen) {
            tvTips.setText("TIPS:蓝牙已开启");
        }
        mSetting.setOnClickListener(click);
        mBluetooth.setOnClickListener(click);
        btnA.setOnClickListener(click);
        btnB.setOnClickListener(click);
        btnC.setOnClickListener(click);
        btnD.setOnClickListener(click);

    }
    private void setAnimation() {
        ivRight.setAnimation(rightAnimation);
        ivRight_2.setAnimation(rightAnimation2);
        ivRight_3.setAnimation(rightAnimation3);
        ivCenter.setAnimation(centerAnimation);
    }
    /**
     * Shared by all six clickable views; every click plays the musicManager sound before the view
     * is matched by identity.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(musicManager != null){
                musicManager.playAn();
            }
            if (view == mSetting) {
                Intent intent = new Intent(mContext, SettingActivity.class);
                startActivity(intent);
            } else if (view == mBluetooth) {
                // Request code 99 matches no branch in onActivityResult, so enabling the adapter
                // only updates the tip if bluetoothOpen is called.
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent intent = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, 99);
                } else {
                    if (isConnected) {
                        isBlueToothOpened();
                    }else{
                        // Not yet connected, so the device is picked in ConnectingActivity and its
                        // result is handled in onActivityResult under CONNECT_CODE.
                        Intent intent = new Intent(GravityActivity.this,ConnectingActivity.class);
                        startActivityForResult(intent,CONNECT_CODE);
                    }

                }
            }else if(view == btnA){
                // Each button sends the preference stored under its letter, defaulting to the
                // letter itself, so an unset button A sends "a". Nothing is sent while the service
                // is null.
                if(application.mBluetoothLeService != null){
                    application.mBluetoothLeService.writeValue(mHelper.getStringValue("a","a"));
                }
            }else if(view == btnB){
                if(application.mBluetoothLeService != null){
                    application.mBluetoothLeService.writeValue(mHelper.getStringValue("b","b"));
                }
            }else if(view == btnC){
                if(application.mBluetoothLeService != null){
                    application.mBluetoothLeService.writeValue(mHelper.getStringValue("c","c"));
                }
            }else if(view == btnD){
                if(application.mBluetoothLeService != null){
                    application.mBluetoothLeService.writeValue(mHelper.getStringValue("d","d"));
                }
            }
        }
    };

    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor != null && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // The int cast truncates toward zero, so 3.9 becomes 3 and fails the
                // greater-than-3 test below; a tilt only counts once an axis reaches at least 4.
                int pX = (int)(event.values[0]);
                int pY = (int)(event.values[1]);
                int pZ = (int)(event.values[2]);
                // The time stamp and second are used only in the debug log.
                mCalendar = Calendar.getInstance();
                long stamp = mCalendar.getTimeInMillis()/1000; //时间截
                int second = mCalendar.get(Calendar.SECOND);//秒
                int absX = Math.abs(pX);
                int absY = Math.abs(pY);
                Log.d("MainActivity",
                        "pX:" + pX + "  pY:" + pY + "  pZ:" + pZ + "    stamp:" + stamp + "  second:" + second);

                // Picks the dominant horizontal axis. On a tie getMaxValue equals absX, so the X
                // branches below are tested first and win.
                int currnetvalue = getMaxValue(absX, absY);
                // A tilt needs more than 3 on the dominant axis and positive Z, which holds with
                // the screen facing roughly up. Example: pX=-5, pY=2, pZ=8 gives 5, which matches
                // absX with pX<0, so the code is 1 and "up" is sent. With pZ<=0 any tilt falls to
                // center.
                if (currnetvalue > 3 && pZ > 0) {
                    // The tip is only made visible here; no code in this activity hides it again.
                    tvTips.setVisibility(View.VISIBLE);
                    Log.d("MainActivity", " sensor isMoveorchanged....");
                    if (currnetvalue == absX && pX < 0) {
                        newGravityCode = 1;
                        // Commands and sounds fire only on a change of code, not on every sensor
                        // event, so holding a tilt sends one write.
                        if (gravityCode != newGravityCode) {
                            gravityCode = newGravityCode;
                            if(musicManager != null){
                                musicManager.playAn();
                            }
                            if(application.mBluetoothLeService != null){
                                application.mBluetoothLeService.writeValue(mHelper.getStringValue("up","up"));
                            }
                            setGravity(1);
                        }

                    } else if (currnetvalue == absX && pX > 0) {
                        newGravityCode = 2;
                        if (gravityCode != newGravityCode) {
                            gravityCode = newGravityCode;
                            if(musicManager != null){
                                musicManager.playAn();
                            }
                            if(application.mBluetoothLeService != null){
                                application.mBluetoothLeService.writeValue(mHelper.getStringValue("down","down"));
                            }
                            setGravity(2);
                        }

                    } else if (currnetvalue == absY && pY < 0) {
                        newGravityCode = 3;
                        if (gravityCode != newGravityCode) {
                            gravityCode = newGravityCode;
                            if(musicManager != null){
                                musicManager.playAn();
                            }
                            if(application.mBluetoothLeService != null){
                                application.mBluetoothLeService.writeValue(mHelper.getStringValue("left","left"));
                            }
                            setGravity(3);
                        }

                    } else if (currnetvalue == absY && pY > 0) {
                        newGravityCode = 4;
                        if (gravityCode != newGravityCode) {
                            gravityCode = newGravityCode;
                            if(musicManager != null){
                                musicManager.playAn();
                            }
                            if(application.mBluetoothLeService != null){
                                application.mBluetoothLeService.writeValue(mHelper.getStringValue("right","right"));
                            }
                            setGravity(4);
                        }

                    }
                } else {
                    // Small tilts or non-positive Z count as level. Unlike the four directions,
                    // this branch sends "center" without playing a sound.
                    newGravityCode = 5;
                    if (gravityCode != newGravityCode) {
                        gravityCode = newGravityCode;
                        if(application.mBluetoothLeService != null){

                            application.mBluetoothLeService.writeValue(mHelper.getStringValue("center","center"));
                        }
                        setGravity(5);
                    }

                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Plays the sound, then leaves exit handling to the base-class exitBy2Click. Every key,
        // back included, returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(musicManager != null){
                musicManager.playAn();
            }
            exitBy2Click();	//调用双击退出函数
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterListener in onPause so readings stop while the activity is hidden.
        sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        // The default passed equals HANDLE_MODE itself, so with no stored "handle_mode" this
        // screen immediately hands off to MainActivity; only a stored different value keeps it
        // open.
        if (SettingActivity.HANDLE_MODE.equals(mHelper.getStringValue("handle_mode", SettingActivity.HANDLE_MODE))) {
            startActivity(new Intent(mContext, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(sensorEventListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects data to carry "address" and "name" extras whenever ConnectingActivity returns
        // resultCode 1.
        if(requestCode == CONNECT_CODE && resultCode == 1){
            isConnected = true;
            mBluetooth.setImageResource(R.drawable.bluetooth_icon);
            tvTips.setText("TIPS:设备"+data.getStringExtra("address")+"已连接");
            deviceAddress = data.getStringExtra("address");
            deviceName = data.getStringExtra("name");
        }
    }

    /**
     * Left empty; this activity learns of a connection from onActivityResult instead.
     */
    @Override
    public void connectedSuccess(String address) {

    }

    @Override
    public void connectedBroken() {
        // Resetting the flag makes the next Bluetooth icon tap open ConnectingActivity again.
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
    public void getInfo(String data) {
        showToast("接收到的消息:"+data);
    }

    @Override
    public void startScan() {

    }

    /**
     * Every case sets all five images, so exactly one arrow shows as pressed. Codes outside 1 to 5
     * leave the images as they are.
     */
    private void setGravity(int code){
        switch(code){
            case 1:
                gravityUp.setImageResource(R.drawable.up_pressed);
                gravityDown.setImageResource(R.drawable.down);
                gravityLeft.setImageResource(R.drawable.left);
                gravityRight.setImageResource(R.drawable.right);
                gravityCenter.setImageResource(R.drawable.center);
                break;
            case 2:
                gravityUp.setImageResource(R.drawable.up);
                gravityDown.setImageResource(R.drawable.down_pressed);
                gravityLeft.setImageResource(R.drawable.left);
                gravityRight.setImageResource(R.drawable.right);
                gravityCenter.setImageResource(R.drawable.center);
                break;
            case 3:
                gravityUp.setImageResource(R.drawable.up);
                gravityDown.setImageResource(R.drawable.down);
                gravityLeft.setImageResource(R.drawable.left_pressed);
                gravityRight.setImageResource(R.drawable.right);
                gravityCenter.setImageResource(R.drawable.center);
                break;
            case 4:
                gravityUp.setImageResource(R.drawable.up);
                gravityDown.setImageResource(R.drawable.down);
                gravityLeft.setImageResource(R.drawable.left);
                gravityRight.setImageResource(R.drawable.right_pressed);
                gravityCenter.setImageResource(R.drawable.center);
                break;
            case 5:
                gravityUp.setImageResource(R.drawable.up);
                gravityDown.setImageResource(R.drawable.down);
                gravityLeft.setImageResource(R.drawable.left);
                gravityRight.setImageResource(R.drawable.right);
                gravityCenter.setImageResource(R.drawable.center_pressed);
                break;

        }
    }

    /**
     * Returns the larger of the two values, or pa when they are equal; the final branch is always
     * true once reached. Example: (3, 5) returns 5 and (4, 4) returns 4.
     */
    public int getMaxValue(int pa, int pb) {
        int currnetvalue = 0;
        if (pa > pb) {
            currnetvalue = pa;
        } else if (pb > pa) {
            currnetvalue = pb;
        } else if (pb == pa) {
            currnetvalue = pa;
        }
        return currnetvalue;

    }

}
