/*
 * Robolectric tests for the media picker cover three things. MediaGroupLoader builds folder groups
 * from rows served by a ContentProvider registered under MediaStore's authority. PhoneMediaAdapter
 * handles preview, tap-order selection with a cap of 50, and a duration label.
 * VideoFragmentAdapter shows segment end times and handles tap selection. The provider subclasses
 * add one awkward row to the same five base rows: one with a null path, one whose read throws.
 * loadGroups registers a provider, starts the loader on a bare FragmentActivity and idles the main
 * looper until the callback answers. The adapter tests create and bind holders on a plain
 * FrameLayout parent, then click their views.
 */
package com.prilaren.pluggingartifacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.prilaren.pluggingartifacts.loader.MediaGroup;
import com.prilaren.pluggingartifacts.loader.MediaGroupLoader;
import com.prilaren.pluggingartifacts.loader.MediaType;
import com.prilaren.pluggingartifacts.loader.MediaItem;
import com.prilaren.pluggingartifacts.adapter.PhoneMediaAdapter;
import com.prilaren.pluggingartifacts.adapter.VideoFragmentAdapter;
import com.prilaren.pluggingartifacts.bean.VideoSegment;
import com.ryzenrise.xefx.R;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MediaGroupLoaderTest {
    /** A MediaStore stand-in holding a few rows; it refuses a query whose arguments miss a '?'. */
    public static class FakeMediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Counts the '?' placeholders by deleting every other character: "a=? AND b=?" leaves
            // "??", length 2, which must equal the number of arguments.
            assertEquals(selection.replaceAll("[^?]", "").length(), args.length);
            // Columns come from the caller's projection while the values below are positional. A
            // projection without exactly seven columns makes addRow throw
            // IllegalArgumentException.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{1, "/sdcard/DCIM/Camera/a.jpg", "image/jpeg", 1080, 1920, "a.jpg", 0});
            c.addRow(new Object[]{2, "/sdcard/Pictures/b.jpg", "image/jpeg", 1080, 1080, "b.jpg", 0});
            c.addRow(new Object[]{3, "/sdcard/DCIM/Camera/c.mp4", "video/mp4", 1920, 1080, "c.mp4", 5000});
            // icon.png is 128 by 128, and long.mp4's 200000 is 200 s against a three-minute limit
            // of 180000. These are the two rows the grouping test expects to be dropped.
            c.addRow(new Object[]{4, "/sdcard/DCIM/Camera/icon.png", "image/png", 128, 128, "icon.png", 0});
            c.addRow(new Object[]{5, "/sdcard/DCIM/Camera/long.mp4", "video/mp4", 1920, 1080, "long.mp4", 200000});
            return c;
        }

        /**
         * onCreate returns true so Robolectric's provider setup succeeds. The write methods are
         * not used here and return neutral values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void phoneMediaIsGroupedByFolderWithAllFirst() throws Exception {
        // Expected groups: All holds a.jpg, b.jpg and c.mp4 (3), Camera holds a.jpg and c.mp4 (2),
        // and Pictures holds b.jpg. Each group takes the name of the file's parent folder.
        List<MediaGroup> groups = loadGroups(FakeMediaProvider.class);
        assertNotNull(groups);
        assertEquals(3, groups.size());
        assertEquals("All", groups.get(0).getName());
        assertEquals(3, groups.get(0).getCount());
        // Camera keeps a.jpg and c.mp4 (the small icon and the over-3-minute clip are left out).
        assertEquals("Camera", groups.get(1).getName());
        assertEquals(2, groups.get(1).getCount());
        // Index 1 in Camera is c.mp4, so items are expected in cursor row order.
        assertEquals(MediaType.Video, groups.get(1).getItems().get(1).type);
        assertEquals("Pictures", groups.get(2).getName());
    }

    /** The same rows and one more whose data path is null, as MediaStore gives for some entries. */
    public static class NullPathMediaProvider extends FakeMediaProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Calling super keeps the placeholder check and the five base rows, and the null-path
            // row becomes the sixth.
            MatrixCursor c = (MatrixCursor) super.query(uri, projection, selection, args, sortOrder);
            c.addRow(new Object[]{6, null, "image/jpeg", 1080, 1920, "d.jpg", 0});
            return c;
        }
    }

    @Test
    public void aRowWithoutPathIsSkippedAndTheOthersAreStillGrouped() throws Exception {
        List<MediaGroup> groups = loadGroups(NullPathMediaProvider.class);
        assertNotNull(groups);
        // Same counts as the plain provider: the null-path row is dropped without failing the
        // load.
        assertEquals(3, groups.size());
        assertEquals(3, groups.get(0).getCount());
    }

    /** The same rows and one more that the cursor window cannot read, as with a row too large for it. */
    public static class UnreadableRowMediaProvider extends FakeMediaProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor rows = (MatrixCursor) super.query(uri, projection, selection, args, sortOrder);
            // getString throws at position 5, which is the sixth row added below, as a cursor
            // window error would. Only that row is unreadable.
            MatrixCursor c = new MatrixCursor(projection) {
                @Override
                public String getString(int column) {
                    if (getPosition() == 5) throw new IllegalStateException("Couldn't read row 5, col " + column + " from CursorWindow");
                    return super.getString(column);
                }
            };
            // The base rows are copied through getString, so every value arrives as a string. The
            // copying reads the plain base cursor, which never throws.
            for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) row[i] = rows.getString(i);
                c.addRow(row);
            }
            c.addRow(new Object[]{6, "/sdcard/DCIM/Camera/big.jpg", "image/jpeg", 1080, 1920, "big.jpg", 0});
            return c;
        }
    }

    @Test
    public void aRowThatCannotBeReadStillReportsTheGroupsReadBeforeIt() throws Exception {
        List<MediaGroup> groups = loadGroups(UnreadableRowMediaProvider.class);
        assertNotNull(groups);
        // The groups read before the failing row are still reported, with the same counts as the
        // plain provider.
        assertEquals(3, groups.size());
        assertEquals(3, groups.get(0).getCount());
    }

    /** The picker's grouping of what the given media provider holds, once the loader answers. */
    private static List<MediaGroup> loadGroups(Class<? extends ContentProvider> provider) throws Exception {
        // Registering under MediaStore.AUTHORITY routes media queries made through the resolver to
        // the given provider.
        Robolectric.setupContentProvider(provider, MediaStore.AUTHORITY);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<List<MediaGroup>> result = new AtomicReference<>();
        // The callback stores into an AtomicReference because the loader may answer from another
        // thread.
        new MediaGroupLoader(activity).loadGroups(result::set);
        // Up to 500 passes of idle plus 10 ms sleep, about 5 s in all. Idling the main looper
        // delivers results posted to it. Returns null on timeout, which callers reject with
        // assertNotNull.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void phoneMediaSelectionIsNumberedInTapOrderAndCappedAtFifty() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<MediaItem> medias = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            MediaItem item = new MediaItem();
            item.path = "/sdcard/DCIM/p" + i + ".jpg";
            item.type = i == 2 ? MediaType.Video : MediaType.Image;
            // 83600 ms is 83.6 s. Expecting "01:24" means the adapter rounds up, since plain
            // truncation would give 01:23.
            item.duration = 83_600;
            medias.add(item);
        }
        List<Object> previewed = new ArrayList<>();
        PhoneMediaAdapter adapter = new PhoneMediaAdapter(previewed::add, medias);
        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder[] holders = new RecyclerView.ViewHolder[3];
        // All holders use view type 0, since this adapter test needs only one row kind.
        for (int i = 0; i < 3; i++) {
            holders[i] = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holders[i], i);
        }
        TextView duration = holders[2].itemView.findViewById(R.id.duration_label);
        assertEquals("01:24", duration.getText().toString());

        // Tapping the preview icon hands item 1 to the preview callback without selecting it.
        holders[1].itemView.findViewById(R.id.preview_icon).performClick();
        assertEquals(Arrays.asList(medias.get(1)), previewed);
        // Selection keeps tap order: item 2, then item 0.
        holders[2].itemView.performClick();
        holders[0].itemView.performClick();
        assertEquals(Arrays.asList(medias.get(2), medias.get(0)), adapter.getSelectedMedias());
        // Deselecting item 2 moves item 0 up to number 1, which shows only after rebinding, since
        // the mark text is set in onBindViewHolder.
        holders[2].itemView.performClick();
        adapter.onBindViewHolder(holders[0], 0);
        assertEquals("1", ((TextView) holders[0].itemView.findViewById(R.id.selectMarkView)).getText().toString());

        while (adapter.getSelectedMedias().size() < 50) adapter.getSelectedMedias().add(new MediaItem());
        holders[1].itemView.performClick();
        // Idling delivers the refusal toast before ShadowToast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, adapter.getSelectedMedias().size());
        assertEquals(activity.getString(R.string.pulsely_max_photos), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void segmentStripShowsSegmentEndsAndSelectsOnTap() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<MediaItem> items = new ArrayList<>();
        List<VideoSegment> segments = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            MediaItem item = new MediaItem();
            item.path = "/sdcard/DCIM/s" + i + ".jpg";
            items.add(item);
            VideoSegment seg = new VideoSegment();
            // Segment 0 spans 0 to 500000 and segment 1 spans 500000 to 2500000. With 1000000 per
            // second, the labels are the end times: 0.50 and 2.50.
            seg.segBeginTime = i * 500_000L;
            seg.duration = i == 0 ? 500_000 : 2_000_000;
            segments.add(seg);
        }
        List<Integer> clicked = new ArrayList<>();
        VideoFragmentAdapter adapter = new VideoFragmentAdapter(activity, items, clicked::add, segments);
        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder[] rows = new RecyclerView.ViewHolder[2];
        for (int i = 0; i < 2; i++) {
            // View types are asked per position, so each row is created with the kind the adapter
            // reports for it.
            rows[i] = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(rows[i], i);
        }
        assertEquals("0.50", ((TextView) rows[0].itemView.findViewById(R.id.duration_label)).getText().toString());
        assertEquals("2.50", ((TextView) rows[1].itemView.findViewById(R.id.duration_label)).getText().toString());
        // The first tap selects the row; a tap on the selected row is reported.
        rows[1].itemView.performClick();
        // selectedIndex is read as a public field of the adapter.
        assertEquals(1, adapter.selectedIndex);
        assertTrue(clicked.isEmpty());
        rows[1].itemView.performClick();
        assertEquals(Arrays.asList(1), clicked);
    }
}
