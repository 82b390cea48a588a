/*
 * Declares the keys of the private MyPrefs preference file; each method becomes one stored value,
 * read and written through MyPrefs_.
 */
package cn.elvatia.weilanye.base;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface MyPrefs {

	String uid();

	String phone();

	String name();

	int linkId();

	String linkImage();
	
	String voipAccount();

	String voipPwd();
	
	String subAccountSid();

	String subToken();

}
