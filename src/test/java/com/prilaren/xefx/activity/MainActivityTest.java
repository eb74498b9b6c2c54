/*
 * Drives the main screen end to end under Robolectric, launching it through Start and then
 * steering it from outside. Taps, shadowed activity results and posted bus events stand in for the
 * user and the system. Work the screen finishes later, such as the template list filling, a photo
 * copy or a download, is waited for with TestApp.await before anything is checked. Tests share
 * files on disk: the CDN tree under TestApp.cdnRoot, the sticker directory and the template
 * config. Each test that needs a particular state of these sets it up itself, and the CDN tree is
 * removed after every test.
 */
package com.prilaren.xefx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.cdn.CdnManager;
import com.prilaren.cdn.PopupFailureListener;
import com.prilaren.utils.FileUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.Start;
import com.prilaren.xefx.TestApp;
import com.prilaren.xefx.dialog.CdnErrorDialog;
import com.prilaren.xefx.dialog.NewPopDialog;
import com.prilaren.xefx.event.CustomEventBus;
import com.prilaren.xefx.event.NewResLoadedEvent;
import com.prilaren.xefx.event.TemplateUpdateEvent;
import com.prilaren.xefx.util.resource.NewResManager;
import com.prilaren.xefx.util.resource.StickerPackManager;
import com.prilaren.xefx.util.resource.TemplateManager;
import com.ryzenrise.xefx.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs after every test, so a zip placed on the CDN by one test cannot let another test's
     * download succeed. aFailedTemplateDownloadShowsTheNetworkError depends on that file being
     * absent.
     */
    @After
    public void clearCdn() {
        FileUtils.deleteRecursively(TestApp.cdnRoot);
    }

    /**
     * The manifest's launcher (with the app's one Context set) lists templates and tools; a tool
     * asks for a photo, then opens the editor on that tool.
     */
    @Test
    public void listsTemplatesAndToolsAndOpensATool() throws Exception {
        // Start.intentFor(null, null) names no activity class, which launches the main screen.
        Activity activity = Start.launch(Start.intentFor(null, null));
        assertEquals(activity.getApplication(), App.context);
        RecyclerView templates = activity.findViewById(R.id.rv_template);
        // The adapter fills in after launch, so the count is polled; assertTrue fails when await
        // reports false.
        assertTrue(TestApp.await(() -> templates.getAdapter().getItemCount() > 0));
        LinearLayout tools = activity.findViewById(R.id.ll_toolbox);
        assertTrue(tools.getChildCount() > 0);

        // The first toolbox child is taken to be a tool button, and clicking it starts a
        // GET_CONTENT picker for a result.
        tools.getChildAt(0).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(EditorTesting.photo())));

        assertTrue(TestApp.await(() -> shadow.peekNextStartedActivity().getComponent() != null));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        // EXTRA_MEDIA and EXTRA_TOOL are only checked for presence, not for their values.
        assertNotNull(editor.getSerializableExtra(EditActivity.EXTRA_MEDIA));
        assertNotNull(editor.getStringExtra(EditActivity.EXTRA_TOOL));
    }

    /** A picked content:// photo is copied into the cache off the main thread, then the editor opens on it. */
    @Test
    public void aPickedContentUriIsCopiedOffTheMainThread() throws Exception {
        Activity activity = Start.launch(Start.intentFor(null, null));
        ((LinearLayout) activity.findViewById(R.id.ll_toolbox)).getChildAt(0).performClick();
        // No file backs this Uri; the shadow content resolver serves the photo's bytes through the
        // supplier registered below.
        Uri uri = Uri.parse("content://media/external/images/media/1");
        byte[] photo = Files.readAllBytes(EditorTesting.photo().toPath());
        AtomicReference<Thread> reader = new AtomicReference<>();
        // The supplier records the thread that opens the stream, which is how the copy's thread is
        // observed.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            reader.set(Thread.currentThread());
            return new ByteArrayInputStream(photo);
        });
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(TestApp.await(() -> shadow.peekNextStartedActivity().getComponent() != null));
        // Fails if the stream was opened on the main looper's thread.
        assertNotEquals(Looper.getMainLooper().getThread(), reader.get());
        assertNotNull(shadow.getNextStartedActivity().getSerializableExtra(EditActivity.EXTRA_MEDIA));
    }

    /** When every CDN has failed, the screen on top offers feedback (App's popup listener). */
    @Test
    public void aFailedCdnOffersFeedbackOnTheTopScreen() throws Exception {
        Start.launch(Start.intentFor(null, null));
        // Reads CdnManager's private popupListener by reflection and calls it directly, so the
        // all-CDNs-failed path runs without any network.
        PopupFailureListener listener = ReflectionHelpers.getField(CdnManager.getInstance(), "popupListener");
        listener.onPopServiceFailedDialog();
        assertTrue(TestApp.await(() -> ShadowDialog.getLatestDialog() instanceof CdnErrorDialog
                && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** A replaced template config (TemplateManager's update event) shows in the list. */
    @Test
    public void anUpdatedTemplateConfigReloadsTheList() throws Exception {
        Activity activity = Start.launch(Start.intentFor(null, null));
        RecyclerView templates = activity.findViewById(R.id.rv_template);
        // the start-up load has put the bundled config in place
        assertTrue(TestApp.await(() -> templates.getAdapter().getItemCount() > 1 && !TemplateManager.needsConfigUpdate()));
        // Overwrites the config with a one-entry list, the Stickers template with effect
        // love/love_1. After the update event the list reloads and holds exactly 1 row.
        FileUtils.writeStringToFile("[{\"url\":\"sample_sticker.mp4\",\"name\":\"Stickers\",\"effectType\":0,\"effects\":[\"love/love_1\"]}]",
                TemplateManager.templateConfigFile.getPath());
        CustomEventBus.get().post(new TemplateUpdateEvent());
        assertTrue(TestApp.await(() -> templates.getAdapter().getItemCount() == 1));
    }

    /**
     * A template whose resources are missing downloads them from the stand-in CDN (the shared set,
     * as the app's start names it) behind the download dialog, then asks for a photo and opens the
     * editor with the template's effects.
     */
    @Test
    public void aTemplateDownloadsItsResourcesThenOpensTheEditor() throws Exception {
        // The zip is laid out under the CDN root at the path the download looks for. Its entry
        // love_1/frame_0.png unpacks to stickersDir/love/love_1/frame_0.png, which is checked
        // below.
        File zip = new File(TestApp.cdnRoot, "intromaker/sticker/stickers/love/love_1.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("love_1/frame_0.png"));
            // One byte is enough, since only the unpacked file's existence is checked.
            out.write(1);
        }
        Activity activity = Start.launch(Start.intentFor(null, null));
        useStickersTemplate(activity);
        ShadowActivity shadow = shadowOf(activity);
        // A started picker means the download has finished, so the unpacked file and the dismissed
        // dialog can be checked right after.
        assertTrue(TestApp.await(() -> shadow.peekNextStartedActivityForResult() != null));
        assertTrue(new File(StickerPackManager.stickersDir, "love/love_1/frame_0.png").exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(EditorTesting.photo())));
        assertTrue(TestApp.await(() -> shadow.peekNextStartedActivity().getComponent() != null));
        Intent editor = shadow.getNextStartedActivity();
        // Type 0 and effect love/love_1 match the Stickers template's effectType and first effect.
        assertEquals(0, editor.getIntExtra(EditActivity.EXTRA_TEMPLATE_TYPE, -1));
        assertEquals("love/love_1", editor.getStringArrayListExtra(EditActivity.EXTRA_TEMPLATE_EFFECTS).get(0));
    }

    /** A template file absent from the CDN: the download dialog tells the network error, and OK closes it. */
    @Test
    public void aFailedTemplateDownloadShowsTheNetworkError() throws Exception {
        // clearCdn has removed every zip, so this download fails.
        Activity activity = Start.launch(Start.intentFor(null, null));
        useStickersTemplate(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView tip = dialog.findViewById(R.id.tv_tip);
        // The error text arrives asynchronously in the dialog's tip view.
        assertTrue(TestApp.await(() -> activity.getString(R.string.network_error).contentEquals(tip.getText())));
        TextView ok = dialog.findViewById(R.id.tv_cancel);
        // On failure the dialog's cancel button reads OK, and clicking it closes the dialog
        // without asking for a photo.
        assertEquals(activity.getString(R.string.ok), ok.getText().toString());
        ok.performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** A template whose video is on the device is shared as a content:// Uri another app can open. */
    @Test
    public void sharingADownloadedTemplateGivesAContentUri() throws Exception {
        MainActivity activity = (MainActivity) Start.launch(Start.intentFor(null, null));
        File video = new File(activity.getFilesDir(), "video/shared.mp4"); // TemplateManager.videoDir of this run's files
        video.getParentFile().mkdirs();
        FileUtils.writeStringToFile("v", video.getPath());
        // The video is only written in this run's files directory and is not downloaded.
        activity.shareTemplate(video.getPath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT, and the shared file's Uri is that
        // inner intent's EXTRA_STREAM.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Reading the single byte "v" written above proves the content Uri resolves to the same
        // file through the resolver.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertEquals('v', in.read());
        }
    }

    /** Clears the Stickers template's sticker, then taps that template's "Use". */
    private static void useStickersTemplate(Activity activity) throws Exception {
        // listFiles returns null when the directory does not exist yet, hence the empty-array
        // fallback. Deleting the files makes the template's resources count as missing, so Use
        // opens the download dialog.
        File[] left = new File(StickerPackManager.stickersDir, "love/love_1").listFiles();
        for (File file : left == null ? new File[0] : left) file.delete();
        RecyclerView templates = activity.findViewById(R.id.rv_template);
        assertTrue(TestApp.await(() -> templates.getAdapter().getItemCount() > 0));
        View stickers = null;
        for (int i = 0; i < templates.getAdapter().getItemCount() && stickers == null; i++) {
            // Each row must be laid out before findViewHolderForAdapterPosition can return its
            // holder, so rows are scrolled into view one at a time until the one named Stickers is
            // found.
            EditorTesting.layout(templates, i);
            View item = templates.findViewHolderForAdapterPosition(i).itemView;
            if ("Stickers".contentEquals(((TextView) item.findViewById(R.id.tv_name)).getText())) stickers = item;
        }
        stickers.findViewById(R.id.tv_use).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The config's new resources, their media here and not shown yet, pop up once on the main
     * screen; "try" asks for a photo, then opens the editor on the resource's tool with the resource.
     */
    @Test
    public void showsTheNewResourcesOnceAndTryOpensTheEditorWithOne() throws Exception {
        // Clears the shown flag so this launch counts as the first and pops the dialog up.
        NewResManager.unmarkPopResShown();
        Activity activity = Start.launch(Start.intentFor(null, null));
        assertTrue(TestApp.await(() -> ShadowDialog.getLatestDialog() instanceof NewPopDialog));
        assertTrue(NewResManager.isPopResShown());
        int shown = ShadowDialog.getShownDialogs().size();
        // Reposting the load event after the pop-up was marked shown must not add a second dialog,
        // so the shown-dialog count has to stay unchanged.
        CustomEventBus.get().post(new NewResLoadedEvent());
        TestApp.await(() -> true);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // tv_done is the dialog's "try" button; it asks for a photo just like a tool does.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(EditorTesting.photo())));
        assertTrue(TestApp.await(() -> shadow.peekNextStartedActivity().getComponent() != null));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals("sky", editor.getStringExtra(EditActivity.EXTRA_TOOL));
        // Launching the editor intent itself checks that the resource it carries is sunset_02.
        assertEquals("sunset_02", ((EditActivity) Start.launch(editor)).newResource.resName);
    }
}
