/*
 * Collects a phone number and password, sends them to the login endpoint with the password as its
 * MD5 hex string, and on a "00" status stores the returned profile and VoIP credentials in MyPrefs
 * before opening the business center. The username field is prefilled from the stored phone, so
 * after one login the next visit starts with it filled in.
 */
package cn.elvatia.weilanye;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.elvatia.weilanye.base.MyApplication;
import cn.elvatia.weilanye.base.MyPrefs_;
import cn.elvatia.weilanye.contact.BusinessCenterActivity_;

import com.github.fly2013.common.LogUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FromHtml;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EActivity(R.layout.activity_login)
public class LoginActivity extends Activity {

	@App
	MyApplication app;

	@ViewById
	@FromHtml(R.string.business_login)
	TextView topTitle;

	@ViewById
	EditText username, password;

	@Pref
	MyPrefs_ myPrefs;

	@AfterViews
	void init() {
		// Shows an empty field when no login has stored a phone yet, because the pref defaults to
		// "".
		username.setText(myPrefs.phone().get());
	}

	@Click({ R.id.btn_login, R.id.top_back })
	void myClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.top_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Background
	void login() {
		// Either empty field shows a toast and returns before any network call.
		if (username.getText().length() == 0) {
			app.show("请输入用户名");
			return;
		}
		if (password.getText().length() == 0) {
			app.show("请输入密码");
			return;
		}

		try {
			JSONObject json = app.api.login(username.getText().toString(), app.md5(password.getText().toString()));
			// Any statusCode other than "00", including a missing one, counts as a failure and
			// shows the server's statusMsg.
			if (!"00".equals(json.optString("statusCode"))) {
				app.show(json.optString("statusMsg"));
			} else {
				// mobile goes into both uid and phone, so MyApplication.initial no longer calls
				// signIn on later starts.
				myPrefs.edit().uid().put(json.optString("mobile")).phone().put(json.optString("mobile"))
						.name().put(json.optString("name")).linkId().put(json.optInt("linkId"))
						.linkImage().put(json.optString("link_image")).voipAccount()
						.put(json.optString("voipAccount")).voipPwd().put(json.optString("voipPwd"))
						.subAccountSid().put(json.optString("subAccountSid")).subToken()
						.put(json.optString("subToken")).apply();
				// finish comes first so back from the business center does not return here.
				finish();
				BusinessCenterActivity_.intent(this).start();
			}
		} catch (Exception e) {
			// Network, parsing and response failures all end in the same generic toast.
			LogUtils.e(e.getMessage());
			app.show("登录失败");
		}
	}
}
