/*
 * Registers a new subscriber account from a form and, on success, logs the user in with the same
 * credentials. register checks the fields in a fixed order and shows a toast for the first check
 * that fails. If all pass, it shows the loading dialog and posts the form asynchronously. The
 * request calls RequestStatus back with the parsed InsertProcessModel, which either logs in or
 * shows an error dialog, then dismisses the loading dialog. cancelRegister leaves through the
 * login flow with no credentials, and showAgreement shows the agreement text in a dialog the user
 * can close.
 */
package com.ixvilor.mobile.android.ebook;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talritra.mobile.android.ebook.R;
import com.ixvilor.mobile.android.epub.bussiness.entity.AsyncHttpRequest;
import com.ixvilor.mobile.android.epub.bussiness.entity.HttpRequestListener;
import com.ixvilor.mobile.android.epub.bussiness.entity.InsertProcessModel;
import com.ixvilor.mobile.android.epub.bussiness.factory.StringFactory;
import com.ixvilor.mobile.android.epub.bussiness.factory.Utility;
import com.ixvilor.mobile.android.epub.entity.Constants;

import roboguice.inject.InjectView;

public class SettingRegisterActivity extends BaseActivity  implements HttpRequestListener{

	@InjectView(R.id.subscriberUserName) EditText subscriberUserName;
	@InjectView(R.id.subscriberEmaail) EditText subscriberEmaail;
	@InjectView(R.id.subscriberPassword) EditText subscriberPassword;
	@InjectView(R.id.subscriberPasswordAgain) EditText subscriberPasswordAgain;
	@InjectView(R.id.subscriberAggrement) CheckBox subscriberAggrement;

	private AsyncHttpRequest<InsertProcessModel> registerRequest;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// These base fields are set before super.onCreate so the base setup can see them;
		// shopTitleText is only used after that call.
		contentViewId = R.layout.activity_setting_register;
		currentActivity = this;
		currentActivityItem = SettingActivity.class;
		super.onCreate(savedInstanceState);
		shopTitleText.setText(R.string.settingRegisterTitle);
	}

	@Override
	public void RequestStatus(Object model) {
		
		// The loading dialog is dismissed after this block whatever model arrives, so it also
		// closes when the callback delivers something other than an InsertProcessModel.
		if(model instanceof InsertProcessModel){
			
			InsertProcessModel insertModel = (InsertProcessModel)model;
			
			if(StringFactory.isNotBlank(insertModel.getResultData()))
			{
				if(insertModel.getSuccess())
				{
					// -99999 marks result data that is not an integer. Data such as "abc" fails to
					// parse, keeps the sentinel and counts as success. Numeric data such as "12"
					// is treated as a result code and shown through
					// Utility.getMessageFromResultCode, unless the string equals
					// Constants.Success.
					int result =-99999;
					try{
						result = Integer.parseInt(insertModel.getResultData());
					}catch(Exception ex){}
					
					if(result == -99999 || insertModel.getResultData().equals(Constants.Success)) //success
					{
						Toast.makeText(this, getString(R.string.registerSuccess), Toast.LENGTH_LONG).show();
						// The credentials are read from the fields before clearRegisterForm
						// empties them, so this call must stay ahead of the clear.
						loginProcess(subscriberUserName.getText().toString(), subscriberPassword.getText().toString());
						clearRegisterForm();
					}
					else{
						super.showErrorDialog(null, Utility.getMessageFromResultCode(insertModel.getResultData()), false);
					}
					
				}
				else
					super.showErrorDialog(null, getString(R.string.unknownExceptionTitle), false);
			}
			else
				super.showErrorDialog(null, getString(R.string.unknownExceptionTitle), false);

		}

		dismissDialog(DIALOG_LOADING_PROGRESS);
	}
	
	public void register(View v)
	{
		boolean isAgreement = subscriberAggrement.isChecked();
		String userName = subscriberUserName.getText().toString(); 
		String email = subscriberEmaail.getText().toString(); 
		String password = subscriberPassword.getText().toString(); 
		String passwordAgain = subscriberPasswordAgain.getText().toString();
		
		// The checks run in this order and stop at the first failure: all four fields filled,
		// passwords equal, at least 6 characters, email format, agreement ticked. For example, a
		// 5-character password that matches its repeat gets the passwordLength toast.
		if(StringFactory.isNotBlank(userName) && StringFactory.isNotBlank(email) && StringFactory.isNotBlank(password)&& StringFactory.isNotBlank(passwordAgain))
		{
			if(password.equals(passwordAgain))
			{
				if(password.length() >= 6)
				{
					if(Utility.isEmailValid(email))
					{
						if(isAgreement)
						{		
							showDialog(DIALOG_LOADING_PROGRESS);
							
							// Each attempt builds a new request object and the field keeps only
							// the latest one. The listener is this activity, so the response comes
							// back through RequestStatus.
							this.registerRequest = new AsyncHttpRequest<InsertProcessModel>(InsertProcessModel.class,null);
							this.registerRequest.putParameter("userName", userName);
							this.registerRequest.putParameter("password", password);
							this.registerRequest.putParameter("email", email);	
							this.registerRequest.putParameter("partnerId", "YOUR_PARTNER_ID");
							this.registerRequest.putParameter("deviceId", getDeviceInfo());
							this.registerRequest.putParameter("city", "1");
							this.registerRequest.listener = this;
							this.registerRequest.currentContext = this;
							this.registerRequest.execute(new String[] {"https://ebookstore.example:8081/Subscriber/Register"});
							
						}
						else{
							Toast.makeText(this, R.string.registerAggreementWarning, Toast.LENGTH_LONG).show();
						}
					}
					else{
						Toast.makeText(this,R.string.inValidEmail, Toast.LENGTH_SHORT).show();
					}
				}
				else{
					Toast.makeText(this,R.string.passwordLength, Toast.LENGTH_SHORT).show();
				}
			}
			else{
				Toast.makeText(this,R.string.registerMatchPasswordWarning, Toast.LENGTH_LONG).show();
			}
		}
		else{
			Toast.makeText(this,R.string.requiredFields, Toast.LENGTH_LONG).show();
		}
	}
		
	public void cancelRegister(View v)
    {
		// Null credentials hand control to the base login flow without registering anything.
		loginProcess(null, null);
    }
	
	public void showAgreement(View v)
    {
		// The dialog can be closed with the back key, because it is cancelable, or with its OK
		// button.
		final Dialog screenDialog = new Dialog(this,R.style.NoTitleHeightDialog);
		screenDialog.setContentView(R.layout.info_dialog);
		screenDialog.setCancelable(true);
		
		TextView textField  = (TextView)screenDialog.findViewById(R.id.infoText);
		
		Button btnScreenDialog_OK = (Button) screenDialog.findViewById(R.id.infoOkButton);
		btnScreenDialog_OK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				screenDialog.dismiss();
			}
		});

		textField.setText(getString(R.string.aggreementText));
		screenDialog.show();

    }

	/**
	 * Clears every input and unticks the agreement so that a repeat registration starts from an
	 * empty form.
	 */
	private void clearRegisterForm()
	{
		subscriberUserName.setText("");
		subscriberEmaail.setText("");;
		subscriberPassword.setText("");
		subscriberPasswordAgain.setText("");
		subscriberAggrement.setChecked(false);;
	}
}
