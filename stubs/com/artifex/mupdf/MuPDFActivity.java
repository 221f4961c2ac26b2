// Stand-in for MuPDF's viewer Activity (the PDF reader program, not rebuilt here):
// a plain Activity that shows which file it was asked to open.
package com.artifex.mupdf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the intent's data and its "title" extra.
 */
public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("MuPDF: " + getIntent().getStringExtra("title") + "\n" + getIntent().getData());
		setContentView(text);
	}
}
