/*
 * Builds a progress dialog from one fixed layout and lets callers change two text labels inside
 * it. The static factory picks the theme from the requested style, installs the layout, centres
 * the window and sets whether the user can cancel it; the two setters then look up their labels in
 * that layout on each call.
 */
package com.example.alsrobot.handle.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import com.example.alsrobot.R;

public class CustomCircleProgress extends Dialog {
    public CustomCircleProgress(Context context) {
        super(context);
    }

    protected CustomCircleProgress(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CustomCircleProgress(Context context, int theme) {
        super(context, theme);
    }
    public enum ProgressStyle {
        DEFAULT,
        LOTTERY_COMMON,
        LOTTERY_OVERLAY
    }

	/**
	 * 创建进度条对话框
	 */
    public static CustomCircleProgress createDialog(Context context, ProgressStyle style) {
        // Dialogs built through this overload can always be cancelled by the user, for example
        // with the back key.
        return createDialog(context, style, true);
    }

	/**
	 * 创建进度条对话框
	 */
    public static CustomCircleProgress createDialog(Context context, ProgressStyle style, boolean isCancel) {
        CustomCircleProgress commProgressDialog;
        // Each lottery style maps to its own theme resource; DEFAULT falls back to the platform's
        // default dialog theme.
        switch (style) {
            case LOTTERY_COMMON:
                commProgressDialog = new CustomCircleProgress(context, R.style.CommProgressDialog);
                break;
            case LOTTERY_OVERLAY:
                commProgressDialog = new CustomCircleProgress(context, R.style.CustomProgressDialog);
                break;
            default:
                commProgressDialog = new CustomCircleProgress(context);
                break;
        }

        commProgressDialog.setContentView(R.layout.ui_custom_progress);
        // Only the gravity field of the window's existing attributes is changed, which centres the
        // dialog on screen.
        commProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        commProgressDialog.setCancelable(isCancel);

        return commProgressDialog;
    }

	/**
	 * 设置加载信息
	 */
    public void setLoadInfo(String loadInfo) {
        // The label is looked up on every call; if the layout has no view with this id, the text
        // is dropped without error.
        TextView loadInfoTxt = (TextView) findViewById(R.id.dialog_load_info);
        if (loadInfoTxt != null) {
        	loadInfoTxt.setText(loadInfo);
        }
    }
	/**
	 * 设置进度
	 */
    public void setProgress(String pro){
    	TextView tvProgress=(TextView)findViewById(R.id.tv_progress);
    	if(tvProgress!=null){
    		tvProgress.setText(pro);
    	}
    }

}
