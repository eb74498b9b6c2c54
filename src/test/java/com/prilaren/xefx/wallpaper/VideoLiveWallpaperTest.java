package com.prilaren.xefx.wallpaper;

import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;

import com.prilaren.xefx.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live wallpaper plays, muted and looping, the video whose path the app broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class VideoLiveWallpaperTest {

    @Test
    public void engineLoopsTheBroadcastVideo() throws Exception {
        String path = "/sdcard/xefx/export.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        VideoLiveWallpaper service = Robolectric.buildService(VideoLiveWallpaper.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());

        VideoLiveWallpaper.sendPathBroadcast(App.context, path);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Field field = engine.getClass().getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(engine);
        assertNotNull(player);
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
        assertTrue(player.isLooping());
        assertTrue(player.isPlaying());
        engine.onDestroy();
    }
}
