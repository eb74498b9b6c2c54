package com.prilaren.xefx.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.Start;
import com.ryzenrise.xefx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The launcher lists templates and tools; a tool asks for a photo, then opens the editor on that tool. */
    @Test
    public void listsTemplatesAndToolsAndOpensATool() throws Exception {
        Activity activity = Start.launch(Start.intentFor(null, null));
        RecyclerView templates = activity.findViewById(R.id.rv_template);
        EditorTesting.waitFor(() -> templates.getAdapter().getItemCount() > 0);
        LinearLayout tools = activity.findViewById(R.id.ll_toolbox);
        assertTrue(tools.getChildCount() > 0);

        tools.getChildAt(0).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(EditorTesting.photo())));

        Intent editor = shadow.getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertNotNull(editor.getSerializableExtra(EditActivity.EXTRA_MEDIA));
        assertNotNull(editor.getStringExtra(EditActivity.EXTRA_TOOL));
    }
}
