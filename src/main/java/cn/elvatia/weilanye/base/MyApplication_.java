/*
 * Subclass that carries out the injection and threading that the annotations on MyApplication ask
 * for. onCreate records the static instance and fills myPrefs, appName and the system services
 * before calling super.onCreate, so these are set when initial starts. The show overloads run on
 * the main thread, posting through a main-looper Handler when needed, and initial and signIn are
 * moved onto BackgroundExecutor.
 */
package cn.elvatia.weilanye.base;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.elvatia.weilanye.R;

import org.androidannotations.api.BackgroundExecutor;

public final class MyApplication_ extends MyApplication {
    /**
     * Static handle for code without a Context; it is null until onCreate runs.
     */
    private static MyApplication INSTANCE_;
    private Handler handler_ = new Handler(Looper.getMainLooper()) ;

    public static MyApplication getInstance() {
        return INSTANCE_;
    }

    /**
     * Replaces the instance that getInstance returns.
     */
    public static void setForTesting(MyApplication application) {
        INSTANCE_ = application;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        myPrefs = new MyPrefs_(this);
        Resources resources_ = this.getResources();
        appName = resources_.getString(R.string.app_name);
        connManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        telManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Override
    public void show(final String text) {
        // Compares the current thread with the main looper's thread to choose between a direct
        // call and a post.
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.show(text);
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    MyApplication_.super.show(text);
                }
            });
        }
    }

    @Override
    public void show(final int resId) {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.show(resId);
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    MyApplication_.super.show(resId);
                }
            });
        }
    }

    @Override
    public void initial() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    // super.initial runs on the executor, so onCreate returns without waiting for
                    // the REST clients.
                    MyApplication_.super.initial();
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught handler instead of being
                    // lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void signIn() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    // Same pattern as initial: the sign-in request runs off the calling thread.
                    MyApplication_.super.signIn();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
