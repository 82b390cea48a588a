/*
 * Tests the home tab and the web screen. The tab's WebView must start on the home page. A link the
 * page tries to follow must open WebActivity_ with the link as its url extra, instead of loading
 * in place. An empty keyword must give a toast and start nothing, while a keyword must open the
 * search page with the term percent-encoded.
 */
package cn.elvatia.weilanye;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 5: the home page, its links and search, and the web screen they open. */
public class HomeTest extends AppTest {

	@Test
	public void homePageLinksOpenInTheWebScreen() {
		MainActivity_ main = openTab(0);
		WebView web = tab(main, 0).getView().findViewById(R.id.webView);
		assertEquals("http://m.vendor.example/ZLH/direct/d/home", shadowOf(web).getLastLoadedUrl());

		// Calling the WebViewClient directly acts out a tapped link in the page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.vendor.example/ZLH/shop?id=3");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity_.class.getName(), next.getComponent().getClassName());
		assertEquals("http://m.vendor.example/ZLH/shop?id=3", next.getStringExtra("url"));
	}

	@Test
	public void searchOpensTheWebScreenForTheKeyword() {
		MainActivity_ main = openTab(0);
		View page = tab(main, 0).getView();
		page.findViewById(R.id.btnSearch).performClick();
		// waitFor(() -> true) only idles the main looper, so the toast posted by the click is
		// shown before it is read.
		waitFor(() -> true);
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		((EditText) page.findViewById(R.id.keyword)).setText("茶 社");
		page.findViewById(R.id.btnSearch).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// The space must come out as %20 and each character as its UTF-8 bytes; form encoding
		// would turn the space into + and fail this check.
		String url = "http://m.vendor.example/ZLH/direct/d/index_search?search=%E8%8C%B6%20%E7%A4%BE";
		assertEquals(url, next.getStringExtra("url"));

		// Building the screen from the started intent checks that the url extra reaches loadUrl.
		WebActivity_ web = Robolectric.buildActivity(WebActivity_.class, next).setup().get();
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
