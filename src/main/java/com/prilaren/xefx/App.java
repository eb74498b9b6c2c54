package com.prilaren.xefx;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.prilaren.capturer.CrashCapturer;
import com.prilaren.utils.AppContext;

/** The Application named in the manifest: holds the one application Context and starts the parts. */
public class App extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        AppContext.context = this;
        CrashCapturer.install(throwable -> Log.e("App", "crash", throwable));
    }
}
