/*
 * Hosts the home web page and a search box. The WebView shows only the first page, because every
 * link it would follow is handed to a new WebActivity. Searching opens WebActivity on the search
 * URL with the keyword URI-encoded, and an empty keyword only shows a prompt.
 */
package cn.elvatia.weilanye.tab;

import android.app.Fragment;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import cn.elvatia.weilanye.R;
import cn.elvatia.weilanye.WebActivity_;
import cn.elvatia.weilanye.base.MyApplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_home)
public class HomeFragment extends Fragment {

	@ViewById
	WebView webView;
	@App
	MyApplication app;
	@ViewById
	EditText keyword;
	@ViewById
	ProgressBar progress;

	@AfterViews
	void init() {
		webView.loadUrl("http://m.vendor.example/ZLH/direct/d/home");
		// Rendering is forced onto a software layer and caching is turned off, so every load
		// fetches the page again.
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);

		webView.setWebViewClient(new WebViewClient() {

			// every link is opened in a separate WebActivity
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				WebActivity_.intent(HomeFragment.this).url(url).start();
				// Returning true stops this WebView from loading the URL itself.
				return true;
			}
		});
	}

	@Click
	void btnSearch() {
		if (keyword.getText().length() == 0) {
			app.show("请输入关键字");
		} else {
			WebActivity_
					.intent(this)
					.url("http://m.vendor.example/ZLH/direct/d/index_search?search="
							+ Uri.encode(keyword.getText().toString())).start();
		}
	}
}
