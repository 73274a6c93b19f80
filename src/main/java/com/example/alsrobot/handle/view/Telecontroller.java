/*
 * Draws an on-screen joystick: a filled small circle rests at the centre of a larger circular
 * area, follows the finger, and reports direction codes to one registered listener. Layout sizes
 * both circles from the view's shorter side. Each move turns into a code and a new small-circle
 * position, which is posted to a Handler that writes the shared centre fields and redraws.
 * Direction codes start only after the finger has entered the central zone during the current
 * gesture, and lifting or cancelling the touch sends STOP and returns the circle to the centre.
 */
package com.example.alsrobot.handle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class Telecontroller extends View {

	private static final String TAG = "telecontroller";

	private int smallCenterX, smallCenterY;
	private int bigCenterX, bigCenterY;
	private int fingerX, fingerY;
	private int bigRadius;

	/**
	 * Set once the finger has passed through the central zone in the current gesture, and cleared
	 * on down, up and cancel; it gates both the direction codes and the small circle following the
	 * finger.
	 */
	private boolean CENTERFLAG = false;

	private int smallRadius;
	/**
	 * Set in layout to a fifth of bigRadius; both the central zone's radius and the enlarged small
	 * circle's radius are twice this value.
	 */
	private int Defualtsmallradius;

	private Paint paint;

	public Telecontroller(Context context) {
		super(context);
		init(context);
	}

	public Telecontroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 当Telecontroller被初始到XML布局中去的时候，该构造函
		// 数被调用
		init(context);
	}

	public Telecontroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private onTelecontrollerListerner listerner;

	/**
	 * 根据消息更新小圆圆心并重绘
	 */
	private Handler handler = new Handler() {
		// Runs on the looper of the thread that built the view, so the centre fields are written
		// and the redraw is requested there, after the touch event that posted the message.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FINGERDOWN_UP:
				// 手指离开的话小圆回到圆点
				if (msg.arg1 != 0 && msg.arg2 != 0) {
					smallCenterX = msg.arg1;
					smallCenterY = msg.arg2;
				}
				invalidate();
				break;
			case FINGERMOVE:
				// 手指移动
				// 设置小圆圆心
				smallCenterX = msg.arg1;
				smallCenterY = msg.arg2;
				invalidate();
				break;
			default:
				break;
			}
		}
	};
	// 手指移动状态
	private static final int FINGERMOVE = 2;
	// 手指按下抬起状态
	private static final int FINGERDOWN_UP = 1;
	// 中间状态
	public static final int CENTER = 10;
	// 手指在右上外侧边缘
	public static final int RIGHTUP = 12;
	// 手指在左上外侧边缘
	public static final int LEFTUP = 14;
	// 手指在左下外侧边缘
	public static final int LEFTDOWN = 16;
	// 手指在右下外侧边缘
	public static final int RIGHTDOWN = 18;
	// 手指在左方向
	public static final int LEFT = 15;
	// 手指在右方向
	public static final int RIGHT = 11;
	// 手指在上方向
	public static final int UP = 13;
	// 手指在下方向
	public static final int DOWN = 17;
	// 停止发送信号
	public static final int STOP = 19;

	/**
	 * 遥控器视图状态改变监听
	 */
	public static interface onTelecontrollerListerner {
		public void onTelecontroller(int code);
	}

	/**
	 * 视图状态改变监听注册
	 */
	public void setOnTelecontrollerListerner(
			onTelecontrollerListerner listerner) {
		this.listerner = listerner;
	}

	/**
	 * 初始化
	 * */
	private void init(Context context) {
		paint = new Paint();// 初始化画笔
		paint.setAntiAlias(true);// 设置抗锯齿
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);// 设置样式
		paint.setStrokeWidth(3);// 设置宽度

		// The later FILL style and colour replace the earlier settings, so the small circle is
		// drawn as a filled disc.
		paint.setStyle(Paint.Style.FILL);

		paint.setColor(0xff3ff0f6);// 设置颜色
	}

	/**
	 * 主要是对手指按下、移动和离开事件的识别处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// A cancelled gesture (a parent takes the touch, the window loses focus) ends like a lift.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// 手指离开的话，小圆回到圆点
			CENTERFLAG = false;
			smallRadius = Defualtsmallradius;
			Message message = new Message();
			// Dropping queued move messages first keeps a late move from overwriting the return to
			// the centre.
			handler.removeMessages(FINGERMOVE);
			message.what = FINGERDOWN_UP;
			message.arg1 = bigCenterX;
			message.arg2 = bigCenterY;
			handler.sendMessage(message);
			// 手指抬起发送停止信号
			if (listerner != null) {
				listerner.onTelecontroller(STOP);
			}
			Log.i(TAG, "ACTION_UP");
			break;
		case MotionEvent.ACTION_DOWN:
			Log.i(TAG, "ACTION_DOWN");
			CENTERFLAG = false;
			break;
		case MotionEvent.ACTION_MOVE:
			fingerX = (int) event.getX();
			fingerY = (int) event.getY();
			// 1、两点之间的距离判断触点是不是在外侧边缘
			// 可以如此简单的计算：r=(((cx-ox)^2+(cy-oy)^2)^(1/2))
			double absoluteValue = Math.sqrt(Math.pow((fingerX - bigCenterX), 2)
					+ Math.pow((bigCenterY - fingerY), 2));
			// 转角问题
			double cosab = (fingerX - bigCenterX) / absoluteValue;
			double angle;
			// The angle is measured counterclockwise from the right, with screen y flipped, and
			// truncated to whole degrees from 0 to 359; a finger 10 px right of and 10 px above
			// the centre gives 45, and one 10 px straight below gives 360 - 90 = 270.
			if (fingerY <= bigCenterY) {
				angle = (int) (Math.acos(cosab) * 180 / Math.PI);
			} else {
				angle = (360 - (int) (Math.acos(cosab) * 180 / Math.PI)) % 360;
			}
			Log.i(TAG, "angle" + angle);

			// Codes are sent on every move event, not only when the code changes.
			if (absoluteValue < Defualtsmallradius * 2) {
				// CENTERFLAG标识手指是在大圆的中心，发送中间状态
				CENTERFLAG = true;
				if (listerner != null) {
					listerner.onTelecontroller(CENTER);
				}
			} else {
				// 判断是否是在中心
				if (CENTERFLAG) {
					getDirection(angle);
				}
			}

			if (CENTERFLAG) {

				// bigCenterX equals bigRadius, so this test checks that the enlarged small circle
				// still fits inside the big one.
				if (absoluteValue <= bigCenterX - Defualtsmallradius * 2) {
					// 手指在大圆内
					Message message2 = new Message();
					message2.what = FINGERMOVE;
					message2.arg1 = fingerX;
					message2.arg2 = fingerY;
					smallRadius = Defualtsmallradius * 2;
					handler.sendMessage(message2);
				} else {
					// Beyond that limit the small circle is pulled back along the same ray to
					// distance bigRadius - smallRadius; for example, bigRadius 100 gives
					// smallRadius 40, and a finger 200 px right of the centre puts the circle's
					// centre at 160, so its rim touches the edge of the big circle.
					smallRadius = Defualtsmallradius * 2;
					// 手指在大圆外
					// 2、若在外侧边缘，利用相似三角形
					fingerX = (int) (bigCenterX + ((fingerX - bigCenterX) * ((bigRadius - smallRadius) / absoluteValue)));
					fingerY = (int) (bigCenterY + ((fingerY - bigCenterY) * ((bigRadius - smallRadius) / absoluteValue)));

					Message message2 = new Message();
					message2.what = FINGERMOVE;
					message2.arg1 = fingerX;
					message2.arg2 = fingerY;
					handler.sendMessage(message2);
				}
			}
			break;
		}
		// Returning true for every action keeps this view receiving the rest of the gesture.
		return true;
	}

	/**
	 * 
	 * @Description: 根据角度判断移动的方向
	 */
	private void getDirection(double angle) {
		// 按22.5度分段，每个方向占相邻两段，即以该方向为中心的45度
		Log.i("angle---:", angle + "");
		// For example, 45 / 22.5 = 2 gives RIGHTUP and 270 / 22.5 = 12 gives DOWN; angles of 337.5
		// and above fall in segment 15, which maps to RIGHT just as segment 0 does.
		switch ((int) (angle / 22.5)) {
		case 0:
			if (listerner != null) {
				listerner.onTelecontroller(RIGHT);
			}
			break;
		case 1:
			if (listerner != null) {
				listerner.onTelecontroller(RIGHTUP);
			}
			break;
		case 2:
			if (listerner != null) {
				listerner.onTelecontroller(RIGHTUP);
			}
			break;
		case 3:
			if (listerner != null) {
				listerner.onTelecontroller(UP);
			}
			break;
		case 4:
			if (listerner != null) {
				listerner.onTelecontroller(UP);
			}
			break;
		case 5:
			if (listerner != null) {
				listerner.onTelecontroller(LEFTUP);
			}
			break;
		case 6:
			if (listerner != null) {
				listerner.onTelecontroller(LEFTUP);
			}
			break;
		case 7:
			if (listerner != null) {
				listerner.onTelecontroller(LEFT);
			}
			break;
		case 8:
			if (listerner != null) {
				listerner.onTelecontroller(LEFT);
			}
			break;
		case 9:
			if (listerner != null) {
				listerner.onTelecontroller(LEFTDOWN);
			}
			break;
		case 10:
			if (listerner != null) {
				listerner.onTelecontroller(LEFTDOWN);
			}
			break;
		case 11:
			if (listerner != null) {
				listerner.onTelecontroller(DOWN);
			}
			break;
		case 12:
			if (listerner != null) {
				listerner.onTelecontroller(DOWN);
			}
			break;
		case 13:
			if (listerner != null) {
				listerner.onTelecontroller(RIGHTDOWN);
			}
			break;
		case 14:
			if (listerner != null) {
				listerner.onTelecontroller(RIGHTDOWN);
			}
			break;
		case 15:
			if (listerner != null) {
				listerner.onTelecontroller(RIGHT);
			}
			break;
		}

	}

	/**
	 * 设置大圆的半径
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int width = r - l;
		int height = b - t;
		// Both circles are sized from the shorter side and centred at (bigRadius, bigRadius); for
		// example, a 300 by 200 view gives bigRadius 100, Defualtsmallradius 20 and centre (100,
		// 100), at the view's left end.
		if (width <= height) {
			bigRadius = width / 2;
		} else {
			bigRadius = height / 2;
		}
		Defualtsmallradius = bigRadius / 5;
		smallRadius = Defualtsmallradius;
		bigCenterX = bigRadius;
		bigCenterY = bigRadius;
		smallCenterX = bigCenterX;
		smallCenterY = bigCenterY;
	}

	/**
	 * 绘制小圆
	 * 
	 * @param canvas
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(smallCenterX, smallCenterY, smallRadius, paint);
	}

}
