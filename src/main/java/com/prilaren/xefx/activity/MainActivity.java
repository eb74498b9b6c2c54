package com.prilaren.xefx.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prilaren.xefx.activity.edit.TemplatePanel;
import com.prilaren.xefx.activity.edit.ToolboxPanel;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.TemplateBean;
import com.prilaren.xefx.bean.ToolboxBean;
import com.ryzenrise.xefx.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The launcher: the templates and the toolbox. A template or a tool opens the editor. */
public class MainActivity extends AppCompatActivity {
    static final int REQUEST_MEDIA = 20;

    private TemplatePanel templatePanel;
    private ToolboxPanel toolboxPanel;
    private boolean closing;
    /** What the picked photo or video is for: a template, or a tool. */
    private TemplateBean pendingTemplate;
    private ToolboxBean pendingTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        templatePanel = new TemplatePanel(this);
        templatePanel.setListVisible(true);
        toolboxPanel = new ToolboxPanel(this);
        toolboxPanel.setPanelVisible(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        templatePanel.refreshOnResume();
        toolboxPanel.startAll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        toolboxPanel.pauseAll();
    }

    @Override
    protected void onDestroy() {
        closing = true;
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
            pendingTemplate = template;
            pendingTool = null;
            pickMedia();
            return;
        }
        EditActivity.start(this, media, null, template);
    }

    /** Opens the editor on the tool's panel; with no media, the user picks one first. */
    public void openTool(MediaInfo media, ToolboxBean tool) {
        if (media == null) {
            pendingTool = tool;
            pendingTemplate = null;
            pickMedia();
            return;
        }
        EditActivity.start(this, media, tool.type, null);
    }

    /** Shares a template's video when it is on the device, else its name. */
    public void shareTemplate(String thumb) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = thumb == null ? null : new File(thumb);
        if (file != null && file.exists()) {
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        } else {
            intent.setType("text/plain");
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
        if (requestCode != REQUEST_MEDIA || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        MediaInfo media = EditActivity.probe(localPath(data.getData()));
        if (media == null) return;
        if (pendingTemplate != null) {
            editTemplate(pendingTemplate, media);
        } else if (pendingTool != null) {
            openTool(media, pendingTool);
        }
    }

    /** A file Uri's path; other Uris are copied into the cache first. */
    private String localPath(Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        File copy = new File(getCacheDir(), "picked_media");
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copy.getPath();
    }
}
