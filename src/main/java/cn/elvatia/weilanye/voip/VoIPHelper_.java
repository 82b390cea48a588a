/*
 * Holds the single VoIPHelper instance for the process and fills its injected fields the first
 * time it is requested.
 */
package cn.elvatia.weilanye.voip;

import android.content.Context;

import cn.elvatia.weilanye.base.MyApplication_;
import cn.elvatia.weilanye.base.MyPrefs_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VoIPHelper_
    extends VoIPHelper
{

    private static VoIPHelper_ instance_;
    private Context context_;

    private VoIPHelper_(Context context) {
        context_ = context;
    }

    public static VoIPHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is removed during creation and restored afterwards,
            // so the new bean is not tied to any view being set up.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Only the application context is kept, so the long-lived instance holds no activity.
            instance_ = new VoIPHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        myPrefs = new MyPrefs_(context_);
        app = MyApplication_.getInstance();
        context = context_;
    }

}
