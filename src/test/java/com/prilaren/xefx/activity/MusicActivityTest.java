/*
 * Opens the music library screen and taps two rows. A locked track sends the user to the pro
 * screen and leaves the library open. A free track already on the device finishes the screen with
 * RESULT_OK and returns that track under EXTRA_MUSIC.
 */
package com.prilaren.xefx.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.Start;
import com.prilaren.xefx.TestApp;
import com.prilaren.xefx.bean.LibMusic;
import com.prilaren.xefx.util.resource.MusicManager;
import com.ryzenrise.xefx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

    /** A free track that is on the device is returned under "music"; a locked one opens the pro screen. */
    @Test
    public void returnsAFreeTrackAndSendsALockedOneToPro() throws Exception {
        Activity activity = Start.launch(Start.intentFor(MusicActivity.class.getName(), null));
        RecyclerView musics = activity.findViewById(R.id.rv_musics);
        // The count must exceed 1 because rows 0 and 1 are both tapped below.
        assertTrue(TestApp.await(() -> musics.getAdapter().getItemCount() > 1));
        LibMusic free = MusicManager.loadCategories().get(0).musics.get(0);
        // Creating an empty file at the first track's path is what makes MusicManager treat it as
        // already on the device.
        MusicManager.getMusicFile(free).getParentFile().mkdirs();
        MusicManager.getMusicFile(free).createNewFile();

        // Row 1 is locked, so tapping it only starts ProActivity.
        EditorTesting.tapRow(musics, 1);
        ShadowActivity shadow = shadowOf(activity);
        Intent started = shadow.getNextStartedActivity();
        assertEquals(ProActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // Row 0 is the first category's first track, the one given a file above.
        EditorTesting.tapRow(musics, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        LibMusic picked = shadow.getResultIntent().getParcelableExtra(MusicActivity.EXTRA_MUSIC);
        assertEquals(free.filename, picked.filename);
    }
}
