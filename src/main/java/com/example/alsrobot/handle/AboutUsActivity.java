/*
 * Inflates a fixed layout and ends the activity from its back icon, holding no state of its own.
 */
package com.example.alsrobot.handle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.example.alsrobot.R;

/**
 * Tells what the app does; the back icon closes it.
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		// The lookup works only after setContentView; run earlier, it returns null and this line
		// throws.
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
