package com.prilaren.xefx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.prilaren.AdConfig;
import com.prilaren.AppState;
import com.prilaren.PrilarenSdk;
import com.prilaren.capturer.CrashCapturer;
import com.prilaren.cdn.CdnManager;
import com.prilaren.debug.DebugTrigger;
import com.prilaren.texteditassist.common.HTBaseEvent;
import com.prilaren.texteditassist.photoselect.PhotoSelectManager;
import com.prilaren.xefx.activity.ProActivity;
import com.prilaren.xefx.core.AdManager;
import com.prilaren.xefx.util.ActivityTracker;
import com.prilaren.xefx.util.BillingManager;
import com.prilaren.xefx.util.CrashHandler;
import com.prilaren.xefx.util.FeedbackPrompt;
import com.prilaren.xefx.util.TextPhotoPicker;
import com.prilaren.xefx.util.resource.ConfigManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** The Application named in the manifest: holds the one application Context and starts the parts. */
public class App extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        AdConfig adConfig = AdHelper.getConfig();
        PrilarenSdk.init(this, adConfig);
        // Hidden shaders, images and models are read through it; it needs the Context first.
        com.prilaren.utils.EncryptShaderUtil.instance.init(this);
        AppState.INSTANCE.setContext(this);
        AppState.INSTANCE.loadConfigs(null);
        PhotoSelectManager.getInstance().setSelectPhotoInter(new TextPhotoPicker());
        CrashCapturer.install(throwable -> Log.e("App", "crash", throwable));
        CrashHandler.installHandlers();
        BillingManager.getInstance().init(this);
        AdManager.getInstance().loadAd(adConfig);
        DebugTrigger.init((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0, this);
        // The feedback prompt opens on the screen on top, which the tracker follows.
        ActivityTracker.register(this);
        // The text editor's PRO taps open the store on that screen (onTextEditPro).
        EventBus.getDefault().register(this);
        CdnManager.getInstance().setPopupListener(FeedbackPrompt::schedulePrompt);
        ConfigManager.loadAllConfigsAsync();
    }

    /** A PRO tap in the text editor (type 1 font, 2 animation, 3 unlock) opens the store for text. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextEditPro(HTBaseEvent event) {
        Activity top = ActivityTracker.getTopActivity();
        if (top != null) {
            ProActivity.start(top, 4, null, null);
        }
    }
}
