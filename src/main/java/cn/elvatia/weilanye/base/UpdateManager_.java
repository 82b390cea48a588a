/*
 * Subclass of UpdateManager that fills its fields from a Context and moves its two entry points
 * onto the right threads. getInstance_ and rebind both go through init_, which must run before
 * showDialog or start read appName, manager, app or context. showDialog is posted to the main
 * looper, and start runs as a BackgroundExecutor task.
 */
package cn.elvatia.weilanye.base;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.elvatia.weilanye.R;

import org.androidannotations.api.BackgroundExecutor;

public final class UpdateManager_
    extends UpdateManager
{

    private Context context_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private UpdateManager_(Context context) {
        context_ = context;
        init_();
    }

    public static UpdateManager_ getInstance_(Context context) {
        return new UpdateManager_(context);
    }

    private void init_() {
        appName = context_.getResources().getString(R.string.app_name);
        manager = ((NotificationManager) context_.getSystemService(Context.NOTIFICATION_SERVICE));
        app = MyApplication_.getInstance();
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void showDialog(final String url) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                UpdateManager_.super.showDialog(url);
            }

        }
        );
    }

    @Override
    public void start(final boolean toast) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    UpdateManager_.super.start(toast);
                } catch (Throwable e) {
                    // Any Throwable from the parent's start is handed to the process's default
                    // uncaught-exception handler instead of being lost inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
