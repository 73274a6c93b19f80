/*
 * Starts an endless blink each time the view is attached to a window. The three constructors only
 * pass their arguments on to TextView.
 */
package com.example.alsrobot.gravity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * A TextView that blinks: its alpha fades and comes back for as long as it is shown.
 */
public class FlashTextView extends TextView {

    public FlashTextView(Context context) {
        super(context);
    }

    public FlashTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Alpha falls from fully opaque to 0.2 over 800 ms, and REVERSE then plays it back up, so
        // one full blink takes 1.6 s and repeats without end.
        Animation flash = new AlphaAnimation(1f, 0.2f);
        flash.setDuration(800);
        flash.setRepeatCount(Animation.INFINITE);
        flash.setRepeatMode(Animation.REVERSE);
        startAnimation(flash);
    }
}
