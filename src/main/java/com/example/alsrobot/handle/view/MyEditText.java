/*
 * Draws a horizontal rule under each line of text in an editable text field, using a colour and
 * stroke width that come from the defaults, the constructor or the setters.
 */
package com.example.alsrobot.handle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditText extends EditText {
	// 自定义画笔颜色
	private int lineColor = 0xff3ff0f6;
	// 自定义画笔宽度
	private float lineWidth = 1;

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditText(Context context, int lineColor, float lineWidth,
			AttributeSet attrs) {
		super(context, attrs);
		this.lineColor = lineColor;
		this.lineWidth = lineWidth;
	}

	/** 重写这个方法就可以在EditText的每行文字底部添加线 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		// 设置画笔宽度
		paint.setStrokeWidth(lineWidth);
		// 画笔样式
		paint.setStyle(Paint.Style.FILL);
		// 画笔颜色
		paint.setColor(lineColor);
		int leftPadding = getPaddingLeft();
		int rightPadding = getPaddingRight();
		int topPadding = getPaddingTop();
		// 取得线条数目
		int count = getLineCount();
		// 文字大小
		float height = getTextSize();
		// Rule i sits at topPadding plus a sixth of the text size plus i line heights; for
		// example, padding 10, text size 30 and line height 40 put the first rule at y = 55 and
		// the second at y = 95.
		for (int i = 1; i <= count; i++) {
			// 在此处设置每个线的长度，左右都缩进了一个padding值。
			canvas.drawLine(leftPadding, topPadding + height/6 + i
					* getLineHeight(), this.getWidth() - rightPadding, topPadding + height/6 + i
					* getLineHeight(), paint);
		}
	}

	public int getLineColor() {
		return lineColor;
	}

	/**
	 * Neither setter redraws the view, so a new colour or width only shows on the next draw.
	 */
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}
}
