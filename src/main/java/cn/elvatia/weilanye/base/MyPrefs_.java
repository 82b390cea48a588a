/*
 * Wraps the private SharedPreferences file named MyPrefs. Each getter returns a field bound to one
 * key with its default, "" for strings and 0 for linkId. edit() returns an editor whose setters
 * chain, so several keys can be written in one apply(). Reader and editor use the same key
 * strings, which must stay in step.
 */
package cn.elvatia.weilanye.base;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class MyPrefs_ extends SharedPreferencesHelper {
    public MyPrefs_(Context context) {
        super(context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE));
    }

    public MyPrefsEditor_ edit() {
        // Each call makes a new editor, and nothing is written until apply.
        return new MyPrefsEditor_(getSharedPreferences());
    }

    public StringPrefField uid() {
        return stringField("uid", "");
    }

    public StringPrefField phone() {
        return stringField("phone", "");
    }

    public StringPrefField name() {
        return stringField("name", "");
    }

    public IntPrefField linkId() {
        // Returns 0 until a login stores linkId.
        return intField("linkId", 0);
    }

    public StringPrefField linkImage() {
        // The key is linkImage even though login fills it from the response field link_image.
        return stringField("linkImage", "");
    }

    public StringPrefField voipAccount() {
        return stringField("voipAccount", "");
    }

    public StringPrefField voipPwd() {
        return stringField("voipPwd", "");
    }

    public StringPrefField subAccountSid() {
        return stringField("subAccountSid", "");
    }

    public StringPrefField subToken() {
        return stringField("subToken", "");
    }

    public static final class MyPrefsEditor_ extends EditorHelper<MyPrefsEditor_> {
        /**
         * Package-private, so code outside this package gets editors through edit().
         */
        MyPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<MyPrefsEditor_> uid() {
            return stringField("uid");
        }

        public StringPrefEditorField<MyPrefsEditor_> phone() {
            return stringField("phone");
        }

        public StringPrefEditorField<MyPrefsEditor_> name() {
            return stringField("name");
        }

        public IntPrefEditorField<MyPrefsEditor_> linkId() {
            return intField("linkId");
        }

        public StringPrefEditorField<MyPrefsEditor_> linkImage() {
            return stringField("linkImage");
        }

        public StringPrefEditorField<MyPrefsEditor_> voipAccount() {
            return stringField("voipAccount");
        }

        public StringPrefEditorField<MyPrefsEditor_> voipPwd() {
            return stringField("voipPwd");
        }

        public StringPrefEditorField<MyPrefsEditor_> subAccountSid() {
            return stringField("subAccountSid");
        }

        public StringPrefEditorField<MyPrefsEditor_> subToken() {
            return stringField("subToken");
        }
    }
}
