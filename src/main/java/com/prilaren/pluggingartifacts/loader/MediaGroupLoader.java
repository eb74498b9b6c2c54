/*
 * Queries the external MediaStore files table for images and videos through a support
 * LoaderManager cursor loader. Inside ThreadUtil.runInBackground it walks the cursor, groups rows
 * by parent folder name, and drops long videos, zero-duration ".mp4" files and small images.
 * Folders are sorted by kept-item count, largest first, and an "All" group holding every kept item
 * goes in front. The resulting list is passed to OnGroupsLoadedListener from that runnable, not
 * from the loader callback.
 */
package com.prilaren.pluggingartifacts.loader;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.prilaren.pluggingartifacts.util.DebugLog;
import com.prilaren.xefx.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaGroupLoader {
    /**
     * The Files table holds every file type, so the selection filters on media_type to keep only
     * images and videos.
     */
    private static final Uri filesUri = MediaStore.Files.getContentUri("external");
    /**
     * handleLoadFinished looks columns up by their position in this array (indexes 1 to 6), so
     * reordering it moves values into the wrong MediaItem fields; _ID at index 0 is never read.
     */
    private static final String[] projection = new String[] {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Video.Media.DURATION
    };
    /**
     * Binds the two "=?" placeholders of buildSelection in order: image type first, video type
     * second.
     */
    private static final String[] imageAndVideoTypes = new String[] {
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
    };
    private static final String[] imageTypes = new String[] {
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
    };

    /**
     * Supplies the context for CursorLoader and the support loader manager used by loadGroups.
     */
    private FragmentActivity activity;

    public MediaGroupLoader(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Matches groups by folder name only, not full path, so /a/Camera and /b/Camera share one
     * group whose path and cover come from the first row seen. It runs before the skip checks, so
     * a folder whose rows are all skipped still appears, with count 0.
     */
    private MediaGroup findOrCreateGroup(String imgPath, List<MediaGroup> groups) {
        File parentDir = new File(imgPath).getParentFile();

        for (MediaGroup group : groups) {
            if (group.getName().equals(parentDir.getName()))
                return group;
        }
        MediaGroup group = new MediaGroup();
        group.setName(parentDir.getName());
        group.setPath(parentDir.getAbsolutePath());
        group.setCoverPath(imgPath);
        groups.add(group);
        return group;
    }

    /**
     * Orders by count, largest first. Collections.sort is stable, so folders with equal counts
     * keep their first-seen order. For example, counts 3, 7, 7 become 7, 7, 3. getItems never
     * returns null, so the null guard always passes.
     */
    private void sortGroups(List<MediaGroup> groups) {
        Collections.sort(groups, new Comparator<MediaGroup>() {
            @Override
            public int compare(MediaGroup o1, MediaGroup o2) {
                int result = 0;
                if (o1.getItems() != null && o2.getItems() != null) {
                    if (o1.getCount() != o2.getCount()) {
                        result = o1.getCount() < o2.getCount() ? 1 : -1;
                    }
                }
                return result;
            }
        });
    }

    /**
     * With gif false this yields "(media_type=? AND mime_type!='image/gif' OR media_type=? ) AND
     * _size>0". AND binds tighter than OR, so the GIF exclusion applies only to the first
     * placeholder (images), while the size check applies to both.
     */
    private static String buildSelection(boolean gif) {
        return new StringBuilder()
                .append("(")
                .append(MediaStore.Files.FileColumns.MEDIA_TYPE).append("=?")
                .append(gif ? "" : " AND " + MediaStore.Files.FileColumns.MIME_TYPE + "!='"+ "image/gif" +"'")
                .append(" OR ")
                .append(MediaStore.Files.FileColumns.MEDIA_TYPE).append("=? ")
                .append(") AND ")
                .append(MediaStore.Files.FileColumns.SIZE).append(">0")
                .toString();
    }

    /**
     * Uses loader id 0. If a loader with that id already exists, initLoader reuses it and swaps in
     * these callbacks rather than starting a fresh query.
     */
    public void loadGroups(final OnGroupsLoadedListener listener) {
        LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
            // Reads the cursor on another thread after onLoadFinished has returned, while the
            // loader still owns that cursor.
            private void handleLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<MediaGroup> groups = new ArrayList<>();
                            // Receives its name, cover and item list only when at least one row is
                            // kept; otherwise it is never added to groups.
                            MediaGroup allGroup = new MediaGroup();
                            List<MediaItem> allItems = new ArrayList<>();

                            if (cursor != null) {
                                if (cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    try {
                                        do {
                                            // Column indexes are looked up again on every row;
                                            // idColumn is reused for each column in turn.
                                            int idColumn = cursor.getColumnIndexOrThrow(projection[1]);
                                            String path = cursor.getString(idColumn);

                                            idColumn = cursor.getColumnIndexOrThrow(projection[2]);
                                            String mineType = cursor.getString(idColumn);

                                            idColumn = cursor.getColumnIndexOrThrow(projection[3]);
                                            int width = cursor.getInt(idColumn);

                                            idColumn = cursor.getColumnIndexOrThrow(projection[4]);
                                            int height = cursor.getInt(idColumn);

                                            idColumn = cursor.getColumnIndexOrThrow(projection[5]);
                                            String displayName = cursor.getString(idColumn);

                                            idColumn = cursor.getColumnIndexOrThrow(projection[6]);
                                            // The classification below treats any duration of zero
                                            // or less as an image.
                                            int duration = cursor.getInt(idColumn);

                                            MediaItem item = new MediaItem();
                                            item.path = path;
                                            item.duration = duration;
                                            item.width = width;
                                            item.height = height;
                                            item.displayName = displayName;
                                            item.mimeType = mineType;

                                            // Rows lacking a path, parent folder or display name,
                                            // and directories, are counted nowhere.
                                            if (item.path != null && item.path.length() != 0 && item.displayName != null
                                                    && new File(item.path).getParentFile() != null) {
                                                // The group is found or created before the directory
                                                // and skip checks, so skipped rows can still create
                                                // groups.
                                                MediaGroup group = findOrCreateGroup(path, groups);
                                                List<MediaItem> items = group.getItems();
                                                if (new File(item.path).isDirectory()) {
                                                    DebugLog.log("directory: " + item.path);
                                                } else {
                                                    // DURATION is in milliseconds, so videos longer than
                                                    // three minutes are dropped. Inside a do-while,
                                                    // continue jumps to moveToNext, so the walk still
                                                    // advances.
                                                    if (item.duration > 180000L) {
                                                        continue;
                                                    }

                                                    // Any name containing ".mp4" with no positive
                                                    // duration is dropped rather than treated as an
                                                    // image.
                                                    if (item.duration <= 0L && item.displayName != null && item.displayName.contains(".mp4")) {
                                                        continue;
                                                    }
                                                    // Drops items only when both sides are known and
                                                    // under 300 px. For example, 200x250 is skipped, but
                                                    // 200x0 is kept because its height is unknown.
                                                    if (item.width > 0 && item.width < 300 && item.height > 0 && item.height < 300) {
                                                        continue;
                                                    }
                                                    // The type follows the duration, not the MIME type.
                                                    if (item.duration <= 0L) {
                                                        item.type = MediaType.Image;
                                                    } else {
                                                        item.type = MediaType.Video;
                                                    }

                                                    // The same MediaItem object goes into both its
                                                    // folder's list and the All list.
                                                    items.add(item);
                                                    group.setCount(group.getCount() + 1);
                                                    allItems.add(item);
                                                    allGroup.setCount(allGroup.getCount() + 1);
                                                }
                                            }
                                        } while (cursor.moveToNext());
                                    } catch (RuntimeException exception) {
                                        // A stale cursor or a row it cannot read ends the walk
                                        // early; items read so far are still grouped and reported.
                                        exception.printStackTrace();
                                    }

                                    // Folders are sorted before All is inserted, so All stays at
                                    // index 0. Its cover is the first kept row, the newest by _id
                                    // because of the DESC order.
                                    if (allItems.size() > 0) {
                                        sortGroups(groups);
                                        groups.add(0, allGroup);
                                        allGroup.setCoverPath(allItems.get(0).path);
                                        allGroup.setName("All");
                                        allGroup.setItems(allItems);
                                    }
                                }
                                // Also called when the cursor has zero rows, with an empty list.
                                // Not called when the cursor is null.
                                listener.onGroupsLoaded(groups);
                            }
                        } catch (Exception exception) {
                            // Any other failure is only printed, and the listener is not called.
                            exception.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Always excludes GIFs from the image half of the selection.
                String selection = buildSelection(false);
                String[] selections;
                selections = imageAndVideoTypes;

                // "_id DESC" returns the newest inserted rows first, which decides each group's
                // cover and the order of items.
                return new CursorLoader(activity, filesUri, projection, selection,
                        selections, "_id DESC");
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
                handleLoadFinished(loader, cursor);
            }

            // Does nothing on reset, even though the background walk may still be using the
            // cursor.
            @Override
            public void onLoaderReset(@NonNull Loader loader) {

            }
        };

        activity.getSupportLoaderManager().initLoader(0, null, loaderCallbacks);


    }

    public interface OnGroupsLoadedListener {
        void onGroupsLoaded(List<MediaGroup> groups);
    }
}
