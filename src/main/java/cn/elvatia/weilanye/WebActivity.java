/*
 * Loads the address given in the url extra into a WebView with JavaScript enabled.
 */
package cn.elvatia.weilanye;

import android.app.Activity;
import android.webkit.WebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_web)
public class WebActivity extends Activity {

	@Extra
	String url;
	@ViewById
	WebView webView;

	/**
	 * Runs only after the views are bound; before that, webView is still null.
	 */
	@AfterViews
	void init() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}
}
