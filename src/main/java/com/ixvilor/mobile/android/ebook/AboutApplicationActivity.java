/*
 * Shows the about screen and closes it when its back text is tapped, sliding the screen out toward
 * the bottom.
 */
package com.ixvilor.mobile.android.ebook;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talritra.mobile.android.ebook.R;

public class AboutApplicationActivity extends Activity implements View.OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// On API level 10 and below the title bar is removed; this has to happen before
		// setContentView, which is why it comes first.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		setContentView(R.layout.activity_about_application);
		TextView infoBackButton = ((TextView) findViewById(R.id.infoBackButton));
		infoBackButton.setOnClickListener(this);
        
	}

	@Override
	public void onClick(View arg0) {
		finish();
		// Called right after finish so the closing uses the slide animations instead of the
		// default transition.
		overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
	}

}
