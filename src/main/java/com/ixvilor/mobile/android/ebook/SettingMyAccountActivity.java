/*
 * Shows the logged-in subscriber's username and email on the account screen, reusing the base
 * layout with SettingActivity as its current item. The fields stay empty unless a login is active
 * and currentUser is set.
 */
package com.ixvilor.mobile.android.ebook;

import android.os.Bundle;
import android.widget.EditText;

import com.talritra.mobile.android.ebook.R;

import roboguice.inject.InjectView;

public class SettingMyAccountActivity extends BaseActivity {

	@InjectView(R.id.subscriberUserName)
	EditText subscriberUserName;

	@InjectView(R.id.subscriberEmail)
	EditText subscriberEmaail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		contentViewId = R.layout.activity_setting_myaccount;
		currentActivity = this;
		currentActivityItem = SettingActivity.class;
		super.onCreate(savedInstanceState);
		shopTitleText.setText(R.string.myAccountTitle);
		if (isSubscriberLogin) {
			if (currentUser != null) {
				subscriberUserName.setText(currentUser.getUsername());
				subscriberEmaail.setText(currentUser.geteMail());
			}
		}
	}
}
