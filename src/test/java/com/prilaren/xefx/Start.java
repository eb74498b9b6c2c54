package com.prilaren.xefx;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start command (Robolectric is the Android host here): starts the launcher,
 * or the activity named by -Dscreen with the extras of -Dextras=k=v,k=v (strings; k:int=v for an int),
 * lets the main looper run for 3 s and saves the window as target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** The intent the host would send: the launcher's from the manifest, or the named screen's. */
    public static Intent intentFor(String screen, String extras) {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        Intent intent;
        if (screen == null || screen.isEmpty()) {
            intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        } else {
            intent = new Intent().setComponent(new ComponentName(ctx.getPackageName(), screen));
        }
        if (extras != null && !extras.isEmpty()) {
            for (String pair : extras.split(",")) {
                String[] kv = pair.split("=", 2);
                String value = kv.length > 1 ? kv[1] : "";
                if (kv[0].endsWith(":int")) {
                    intent.putExtra(kv[0].substring(0, kv[0].length() - 4), Integer.parseInt(value));
                } else {
                    intent.putExtra(kv[0], value);
                }
            }
        }
        return intent;
    }

    public static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void start() throws Exception {
        // The feedback chat's server stand-in, at the address setting MessageManager reads.
        String feedbackUrl = new feedbackserver.FeedbackServer(new File("src/test/resources/feedback_server.json")).getUrl();
        RuntimeEnvironment.getApplication().getSharedPreferences("feedback_config", 0).edit().putString("server_url", feedbackUrl).commit();
        Activity activity = launch(intentFor(System.getProperty("screen"), System.getProperty("extras")));
        // As a user looks a moment later: background loads and the looper's timers (3 s) have run.
        TestApp.settle(() -> false, 30);
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Started " + activity.getClass().getName() + ", window saved to " + out);
    }
}
