/*
 * Acts as a splash screen: about two seconds after injection it configures ShareSDK on the UI
 * thread, opens MainActivity and finishes itself so back does not return to it.
 */
package cn.elvatia.weilanye;

import android.app.Activity;

import cn.sharesdk.framework.ShareSDK;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity(R.layout.activity_start)
public class StartActivity extends Activity {

	@AfterInject
	@UiThread(delay = 2000, propagation = UiThread.Propagation.REUSE)
	void init() {
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(20000);
		ShareSDK.setReadTimeout(20000);
		MainActivity_.intent(this).start();
		finish();

	}
}
