// Stand-in for FBReader's reader Activity (the e-book reader program, not rebuilt here):
// a plain Activity that shows which book it was asked to open.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the path given in the "BookPath" extra.
 */
public class FBReader extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("FBReader: " + getIntent().getStringExtra("BookPath"));
		setContentView(text);
	}
}
