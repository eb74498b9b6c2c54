/*
 * The launcher shows the template list, the toolbox and a pop-up of new resources, and each of
 * them leads to EditActivity. An action that arrives without media stores its request in one of
 * three pending fields and opens the system picker. onActivityResult then reads the picked file
 * off the main thread and replays the stored request on the UI thread with the media. The pop-up
 * is checked on every resume and on each NewResLoadedEvent, and NewResManager's shown flag keeps
 * it to a single showing.
 */
package com.prilaren.xefx.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.prilaren.xefx.activity.edit.TemplatePanel;
import com.prilaren.xefx.activity.edit.ToolboxPanel;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.NewResConfig;
import com.prilaren.xefx.bean.TemplateBean;
import com.prilaren.xefx.bean.ToolboxBean;
import com.prilaren.xefx.dialog.NewPopDialog;
import com.prilaren.xefx.event.CustomEventBus;
import com.prilaren.xefx.event.NewResLoadedEvent;
import com.prilaren.xefx.event.TemplateUpdateEvent;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.resource.NewResManager;
import com.ryzenrise.xefx.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The launcher: the templates, the toolbox and the new resources' pop-up. Each opens the editor. */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    static final int REQUEST_MEDIA = 20;

    private TemplatePanel templatePanel;
    private ToolboxPanel toolboxPanel;
    /**
     * Set at the start of onDestroy, so isClosing already reports true while the panels are being
     * released.
     */
    private boolean closing;
    /** What the picked photo or video is for: a template, a tool, or a new resource to try. */
    private TemplateBean pendingTemplate;
    private ToolboxBean pendingTool;
    private NewResConfig.NewPopRes pendingNewRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        templatePanel = new TemplatePanel(this);
        templatePanel.setListVisible(true);
        toolboxPanel = new ToolboxPanel(this);
        toolboxPanel.setPanelVisible(true);
        // The two subscriber methods below receive events only after this, and onDestroy
        // unregisters the activity again.
        CustomEventBus.get().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        templatePanel.refreshOnResume();
        toolboxPanel.startAll();
        // Checked here as well as on the load event because either one may come after everything
        // is ready; the shown flag stops a second pop-up.
        showNewPop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewResLoaded(NewResLoadedEvent event) {
        showNewPop();
    }

    /** The template config was replaced: the list shows the new one. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTemplateUpdate(TemplateUpdateEvent event) {
        templatePanel.refreshTemplates();
    }

    /** Shows the config's new resources once, when their media and sticker packs are here. */
    private void showNewPop() {
        if (isClosing() || NewResManager.isPopResShown() || !NewResManager.arePopResReady()
                || !NewResManager.areStickersReady()) {
            return;
        }
        // Marked before the dialog is built, so a resume or load event that arrives while the
        // dialog is open returns early instead of opening another one.
        NewResManager.markPopResShown();
        new NewPopDialog(this).setResList(NewResManager.getConfig().popResources)
                .setListener(new NewPopDialog.NewPopListener() {
                    @Override
                    public void onTry(NewResConfig.NewPopRes newPopRes) {
                        // No media is passed, so tryNewRes stores the resource and opens the
                        // picker.
                        tryNewRes(null, newPopRes);
                    }

                    @Override
                    public void onClose(NewResConfig.NewPopRes newPopRes) {
                    }
                }).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        toolboxPanel.pauseAll();
    }

    @Override
    protected void onDestroy() {
        closing = true;
        CustomEventBus.get().unregister(this);
        templatePanel.releaseResources();
        toolboxPanel.releaseAll();
        super.onDestroy();
    }

    public boolean isClosing() {
        return closing || isFinishing() || isDestroyed();
    }

    /** Opens the template in the editor on the given media; with none, the user picks one first. */
    public void editTemplate(TemplateBean template, MediaInfo media) {
        if (media == null) {
            // Only this request is kept and the other two are cleared; otherwise onActivityResult,
            // which checks template first, could replay an older template or tool instead of this
            // one.
            pendingTemplate = template;
            pendingTool = null;
            pendingNewRes = null;
            pickMedia();
            return;
        }
        EditActivity.start(this, media, null, template, null);
    }

    /** Opens the editor on the tool's panel; with no media, the user picks one first. */
    public void openTool(MediaInfo media, ToolboxBean tool) {
        if (media == null) {
            pendingTool = tool;
            pendingTemplate = null;
            pendingNewRes = null;
            pickMedia();
            return;
        }
        EditActivity.start(this, media, tool.type, null, null);
    }

    /** Opens the editor on the new resource's tool, with the resource; with no media, the user picks one first. */
    public void tryNewRes(MediaInfo media, NewResConfig.NewPopRes newRes) {
        if (media == null) {
            pendingNewRes = newRes;
            pendingTemplate = null;
            pendingTool = null;
            pickMedia();
            return;
        }
        EditActivity.start(this, media, newRes.resType, null, newRes);
    }

    /** Shares a template's video when it is on the device, else its name. */
    public void shareTemplate(String thumb) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = thumb == null ? null : new File(thumb);
        if (file != null && file.exists()) {
            intent.setType("video/*");
            // FileProvider only serves files under its configured paths, and the read grant below
            // lets the receiving app open the content Uri.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.ryzenrise.xefx.fileprovider", file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
            // Without a local file, thumb itself is shared as text, even when it is null.
            intent.putExtra(Intent.EXTRA_TEXT, thumb);
        }
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    private void pickMedia() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        startActivityForResult(intent, REQUEST_MEDIA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a cancelled pick or a missing Uri the pending request stays stored, and the next pick
        // replays it.
        if (requestCode != REQUEST_MEDIA || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // localPath may copy the whole stream and probe reads the file's metadata, so both run in
        // the background; only the editor start goes back to the UI thread.
        ThreadUtil.runInBackground(() -> {
            MediaInfo media = EditActivity.probe(localPath(uri));
            // A file that probe reads as neither a photo nor a video is dropped without a message.
            if (media == null) return;
            runOnUiThread(() -> {
                // The media is non-null now, so the chosen method starts the editor instead of
                // opening the picker again.
                if (pendingTemplate != null) {
                    editTemplate(pendingTemplate, media);
                } else if (pendingTool != null) {
                    openTool(media, pendingTool);
                } else if (pendingNewRes != null) {
                    tryNewRes(media, pendingNewRes);
                }
            });
        });
    }

    /** A file Uri's path; other Uris are copied into the cache first. */
    private String localPath(Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // Every pick reuses one cache file, and REPLACE_EXISTING overwrites it; when the copy
        // fails, the path is still returned and probe decides whether the file can be read.
        File copy = new File(getCacheDir(), "picked_media");
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copy.getPath();
    }
}
