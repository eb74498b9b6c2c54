/*
 * Builds the wallpaper service through Robolectric, creates an engine, and sends the app's path
 * broadcast. After the main looper runs, the engine's private player field is read by reflection
 * to check the media player's source, looping and playing state. The second test pins SDK_INT at
 * 32 and installs a second package whose broadcast must leave the player unset, while the app's
 * own broadcast still sets it. SDK_INT is restored in a finally block so the pinned value cannot
 * reach later tests.
 */
package com.prilaren.xefx.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Build;
import android.service.wallpaper.WallpaperService;

import com.prilaren.xefx.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live wallpaper plays, muted and looping, the video whose path the app broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class VideoLiveWallpaperTest {

    @Test
    public void engineLoopsTheBroadcastVideo() throws Exception {
        String path = "/sdcard/xefx/export.mp4";
        // Gives the shadow player media info for this path, with 3000 ms duration and 0
        // preparation delay, so the engine can open it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        VideoLiveWallpaper service = Robolectric.buildService(VideoLiveWallpaper.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        // The engine is created with its own surface holder, as the framework would do.
        engine.onCreate(engine.getSurfaceHolder());

        VideoLiveWallpaper.sendPathBroadcast(App.context, path);
        // Delivers the broadcast to its receiver on the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Field field = engine.getClass().getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(engine);
        assertNotNull(player);
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
        assertTrue(player.isLooping());
        assertTrue(player.isPlaying());
        // Releases the engine's player before the test ends.
        engine.onDestroy();
    }

    /** Below API 33 a path broadcast by another installed app does not reach the engine. */
    @Test
    public void anotherAppsBroadcastIsIgnoredBelowApi33() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // S_V2 is API level 32, one below 33.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            PackageInfo other = new PackageInfo();
            other.packageName = "com.example.other";
            other.applicationInfo = new ApplicationInfo();
            other.applicationInfo.packageName = other.packageName;
            // Installing the package lets createPackageContext below resolve it.
            shadowOf(App.context.getPackageManager()).installPackage(other);
            VideoLiveWallpaper service = Robolectric.buildService(VideoLiveWallpaper.class).create().get();
            WallpaperService.Engine engine = service.onCreateEngine();
            engine.onCreate(engine.getSurfaceHolder());

            // A context of the other package, so the broadcast is sent as that app.
            Context sender = App.context.createPackageContext(other.packageName, 0);
            sender.sendBroadcast(new Intent(VideoLiveWallpaper.broadcastAction)
                    .putExtra("what", 100).putExtra("path", "/sdcard/other.mp4"));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Field field = engine.getClass().getDeclaredField("player");
            field.setAccessible(true);
            // No player was created, so the engine ignored the other app's path.
            assertNull(field.get(engine));

            String path = "/sdcard/xefx/export.mp4";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
            VideoLiveWallpaper.sendPathBroadcast(App.context, path);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The engine still accepts the app's own broadcast after ignoring the other one.
            assertEquals(DataSource.toDataSource(path), shadowOf((MediaPlayer) field.get(engine)).getDataSource());
            engine.onDestroy();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
