/*
 * Opens the payment page for one publication in a web view and shows its load progress on a
 * horizontal bar. The item id, session key and partner id are passed in the page's query string.
 * The page reports a finished payment through a JavaScript object registered as "Android". Its
 * payContentSuccess sets RESULT_OK and closes the screen, so the launching activity learns of the
 * payment through its activity result.
 */
package com.ixvilor.mobile.android.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talritra.mobile.android.ebook.R;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class PaymentActivity extends Activity {

	@InjectView(R.id.paymentWebView)
	WebView paymentWebView;
	@InjectExtra("sessionKey")
	String sessionKey;
	@InjectExtra("publicationItemId")
	int publicationItemId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		
		final ProgressBar loadingProgressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
		WebView paymentWebView = (WebView) findViewById(R.id.paymentWebView);
		// Registered before any page loads, so script on the payment page can call window.Android.
		paymentWebView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
		
		WebSettings webSettings = paymentWebView.getSettings();
		
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		
		Bundle extras = getIntent().getExtras();
		
		//Get the parameters.
		if(extras != null){
			// Both values come from the launching intent; they are formatted into the page address
			// below.
			sessionKey = extras.getString("sessionKey");
			publicationItemId =  extras.getInt("publicationItemId");
		}
		
		// %d takes the item id and the two %s take the session key and the partner id, in that
		// order.
		String payPalUrl = String.format("http://ebookshop.example/payment/payment.aspx?ItemId=%d&SessionKey=%s&PartnerId=%s", publicationItemId, sessionKey, "YOUR_PARTNER_ID");
		
		paymentWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// ilerleme durumunu yüzde (%) olarak ProgressBar üzerinde gösteriyoruz.
				loadingProgressBar.setProgress(progress);
				
				// At 100 percent the bar hides; the next page load shows it again on its first
				// progress step below 100.
				if(progress == 100){
					//Gone sets GONE from this view's visibility
					loadingProgressBar.setVisibility(View.GONE);
				}
				else{
					//Set the visibility state of this view.
					loadingProgressBar.setVisibility(View.VISIBLE);
				}
			}
		});
		
		paymentWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{

			}
			
		});
		
		paymentWebView.loadUrl(payPalUrl);
		
	}
	
	public class JavaScriptInterface {
	
	    Context mContext;
	
	    JavaScriptInterface(Context c) {
	        mContext = c;
	    }
	    
	    /**
	     * On API 17 and above, only methods carrying this annotation can be called from page
	     * script.
	     */
	    @JavascriptInterface
	    public void payContentSuccess() {
	        Intent mIntent = new Intent();
	        PaymentActivity.this.setResult(RESULT_OK, mIntent);
	        finish();
	    }

	}

}
