/*
 * Shows each dialog on a bare Robolectric activity and drives it with clicks, back presses or
 * seek-bar callbacks, then checks what its listeners got and whether it is still showing. Each
 * test collects callback results in a list and compares the list's toString with an expected
 * string, so both the order and the number of callbacks count. The duration test reads and writes
 * AppSettings, which is shared state, so it first sets the value it starts from.
 */
package com.prilaren.xefx.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilaren.xefx.bean.NewResConfig;
import com.prilaren.xefx.settings.AppSettings;
import com.ryzenrise.xefx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The choices the export and the text panel read back from their dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Every dialog in these tests uses this activity as its context.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs can be shown on
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A new resource of the config that names no tool still pops up. */
    @Test
    public void newResourcePopsUpWithoutAToolType() {
        NewResConfig.NewPopRes res = new NewResConfig.NewPopRes();
        res.popTitle = "New";
        res.showMediaName = "new.png";
        // Only a title and a media name are set and no tool type, which is the case this test
        // covers.
        NewPopDialog dialog = new NewPopDialog(activity).setResList(List.of(res));
        dialog.show();
        assertTrue(dialog.isShowing());
    }

    /** Back runs the cancel listener once on a cancelable dialog, and not on the download dialog, which ignores back. */
    @Test
    public void backRunsTheCancelListenerOnceAndOnlyWhenCancelable() {
        List<String> cancels = new ArrayList<>();
        DialogInterface.OnCancelListener safe = d -> cancels.add("safe");
        DialogInterface.OnCancelListener download = d -> cancels.add("download");
        SafeDialog dialog = new SafeDialog(activity);
        dialog.setOnCancelListener(safe);
        dialog.show();
        // On a cancelable dialog, back cancels it: the listener runs once and the dialog is
        // dismissed.
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        DownloadDialog downloading = new DownloadDialog(activity);
        downloading.setOnCancelListener(download);
        downloading.show();
        // The download dialog stays up and its listener never fires, so the list ends up holding
        // only "safe".
        downloading.onBackPressed();
        assertTrue(downloading.isShowing());
        assertEquals("[safe]", cancels.toString());
    }

    @Test
    public void loadingCancelClosesTheDialog() {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.showWithCancel(true);
        // findViewById only finds the cancel view here because showWithCancel has already built
        // and shown the content.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void saveOptionReportsWallpaperVideoGifAndCloses() {
        List<Integer> types = new ArrayList<>();
        SaveOptionDialog dialog = new SaveOptionDialog(activity);
        // Each option click passes its code to types::add; in the order of ids these are 0 for
        // wallpaper, 1 for video and 2 for gif.
        dialog.setOptionListener(types::add);
        int[] ids = {R.id.tv_set_wallpaper, R.id.tv_save_video, R.id.tv_save_gif};
        for (int id : ids) {
            // The dialog is shown again on every pass because each option click dismisses it.
            dialog.show();
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
        }
        dialog.show();
        // Cancel adds nothing, so types still holds exactly three entries.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertEquals("[0, 1, 2]", types.toString());
    }

    @Test
    public void textInputReturnsTheTextAndAlignmentAndRestoresThem() {
        List<String> results = new ArrayList<>();
        // The text and alignment are set before show, and the asserts below check that show puts
        // them back into the view.
        TextInputDialog dialog = new TextInputDialog(activity).setText("old").setAlignment(2)
                .setCallback(new TextInputDialog.InputCallback() {
                    @Override
                    public void onCancel() {
                        results.add("cancel");
                    }

                    @Override
                    public void onDone(String result, int alignment) {
                        results.add(result + "/" + alignment);
                    }
                });
        dialog.show();
        EditText input = dialog.findViewById(R.id.et_input);
        assertEquals("old", input.getText().toString());
        assertEquals(2, dialog.getAlignment());
        input.setText("Hello");
        // Middle alignment is reported as 1, so onDone receives "Hello/1".
        dialog.findViewById(R.id.iv_middle_align).performClick();
        dialog.findViewById(R.id.iv_done).performClick();
        // Done empties the input field after handing over its text.
        assertEquals("", input.getText().toString());
        dialog.show();
        // Cancelling a reshown dialog runs onCancel instead of onDone, which appends "cancel".
        dialog.findViewById(R.id.iv_cancel).performClick();
        assertEquals("[Hello/1, cancel]", results.toString());
    }

    /** The bar gives tenths of 30 s (16 is 4.8 s), read back to the same place; under 1 s snaps to 1 s. */
    @Test
    public void durationMapsTheBarToSecondsWithAOneSecondFloor() {
        // 15 s is set first, so the bar opens at 50 (50 × 0.3 s = 15 s).
        AppSettings.setImageDuration(15f);
        DurationDialog dialog = new DurationDialog(activity);
        dialog.show();
        SeekBar bar = dialog.findViewById(R.id.sb_duration);
        assertEquals(50, bar.getProgress());
        bar.setProgress(16);
        // The duration is only stored on onStopTrackingTouch, which setProgress does not call, so
        // the test calls it through the shadow.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(4.8f, AppSettings.getImageDuration(), 0f);
        assertEquals("4.8s", ((TextView) dialog.findViewById(R.id.tv_image_duration)).getText().toString());
        dialog.dismiss();
        dialog.show();
        // Reshowing turns the stored 4.8 s back into bar position 16.
        assertEquals(16, bar.getProgress());
        // Position 2 gives 0.6 s, which is under the floor, so 1 s is stored and the bar is moved
        // to 3 (1 / 0.3 is about 3.3).
        bar.setProgress(2);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(1f, AppSettings.getImageDuration(), 0f);
        assertEquals(3, bar.getProgress());
    }
}
