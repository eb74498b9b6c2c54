/*
 * Builds a two-level picker: a horizontal strip of categories and a vertical track list. The
 * favourites always sit at index 0, followed by the library categories from MusicManager, and the
 * track list shows whichever category selectedCategory points to. Both adapters are inner classes
 * that read the activity's categories and selectedCategory directly, so selectCategory refreshes
 * both after changing the index. A tapped track goes through pick, which opens ProActivity,
 * returns at once, or starts a download and returns when it succeeds. A result from
 * PhoneSoundActivity is passed straight through to this activity's caller.
 */
package com.prilaren.xefx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.LibMusic;
import com.prilaren.xefx.bean.LibMusicCategory;
import com.prilaren.xefx.databinding.ActivityMusicBinding;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.http.DownloadStatus;
import com.prilaren.xefx.util.resource.MusicManager;
import com.ryzenrise.xefx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The music library by category, with the favourites first, and the way to the phone's own
 * tracks. The chosen track (downloaded first when needed) is returned as a LibMusic under "music".
 * A locked track opens ProActivity instead.
 */
public class MusicActivity extends AppCompatActivity {
    public static final String EXTRA_MUSIC = "music";
    /**
     * onActivityResult compares against this code so that it forwards only the phone-sound result.
     */
    static final int REQUEST_PHONE_SOUND = 11;

    private ActivityMusicBinding binding;
    private final List<LibMusicCategory> categories = new ArrayList<>();
    /**
     * An index into categories that both adapters read on every bind; it comes from an adapter
     * position, so it stays within the list.
     */
    private int selectedCategory;
    private final MusicListAdapter musicAdapter = new MusicListAdapter();
    private final CategoryAdapter categoryAdapter = new CategoryAdapter();
    /**
     * The track whose download was started last. A finished download closes the screen only if it
     * is still this track, so tapping another track mid-download makes the earlier callback do
     * nothing.
     */
    private LibMusic downloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMusicBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.backButton.setOnClickListener(v -> finish());
        binding.importMusicLayout.setOnClickListener(v ->
                startActivityForResult(new Intent(this, PhoneSoundActivity.class), REQUEST_PHONE_SOUND));

        // A null is replaced by an empty category with the localized favourites title, so index 0
        // always exists and the strip always has a favourites tab.
        LibMusicCategory favorites = MusicManager.loadFavoriteCategory();
        if (favorites == null) {
            favorites = new LibMusicCategory();
            favorites.category = getString(R.string.music_favorites);
        }
        categories.add(favorites);
        categories.addAll(MusicManager.loadCategories());
        // The favourites open only when they hold tracks.
        selectedCategory = categories.size() > 1 && isEmpty(favorites) ? 1 : 0;

        binding.categoriesRecyclerView.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.categoriesRecyclerView.setAdapter(categoryAdapter);
        binding.musicsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.musicsRecyclerView.setAdapter(musicAdapter);
        // This runs after both adapters are attached, so the no-favourites panel and both lists
        // are drawn for the starting index.
        selectCategory(selectedCategory);
    }

    private static boolean isEmpty(LibMusicCategory category) {
        // A null list counts as empty, so callers need no separate null check on musics.
        return category.musics == null || category.musics.isEmpty();
    }

    /**
     * Both adapters are refreshed in full: the strip so that the old and new tabs swap colours,
     * and the list so that it reads the new category.
     */
    void selectCategory(int index) {
        selectedCategory = index;
        categoryAdapter.notifyDataSetChanged();
        boolean empty = isEmpty(categories.get(index));
        // The panel appears only for an empty favourites tab; any other empty category just shows
        // a blank list.
        binding.noFavoritesLayout.setVisibility(index == 0 && empty ? View.VISIBLE : View.GONE);
        musicAdapter.notifyDataSetChanged();
    }

    /** Returns a free (or unlocked) track once its file is here; a locked one opens ProActivity. */
    void pick(LibMusic music) {
        // The lock is tested before the download state, so a locked track is never downloaded from
        // here. ProActivity gets source 0 and no events, and this screen stays open.
        if (!music.free && !ProManager.isFeatureUnlocked()) {
            ProActivity.start(this, 0, null, null);
            return;
        }
        if (MusicManager.getDownloadState(music) == DownloadStatus.SUCCESS) {
            finishWith(music);
            return;
        }
        // This is set before the download starts so the callback can tell whether it is still the
        // wanted track.
        downloading = music;
        MusicManager.download(music, (path, read, length, status) -> {
            // Only SUCCESS acts; other statuses and progress reports are ignored, and the
            // finishing step is posted to the UI thread.
            if (status == DownloadStatus.SUCCESS) {
                runOnUiThread(() -> {
                    // This is skipped if another track was picked since or the screen is already
                    // closing, so a late download can neither return the wrong track nor finish
                    // twice.
                    if (downloading == music && !isFinishing()) finishWith(music);
                });
            }
        });
    }

    private void finishWith(LibMusic music) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_MUSIC, music));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or data-less result leaves this screen open. A chosen phone track's Intent,
        // which already holds EXTRA_MUSIC, becomes this activity's result unchanged.
        if (requestCode == REQUEST_PHONE_SOUND && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private static View inflate(ViewGroup parent, int layout) {
        // With attachToRoot false, RecyclerView attaches the item itself, while the parent still
        // supplies the layout params.
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    private class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(inflate(parent, R.layout.item_libmusic_category)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView name = (TextView) holder.itemView;
            name.setText(categories.get(position).category);
            name.setSelected(position == selectedCategory);
            name.setTextColor(getResources().getColor(position == selectedCategory ? R.color.p6_accent : R.color.p6_text_dim));
            // The position is read at click time, not captured at bind, so the tap uses the
            // holder's current place.
            name.setOnClickListener(v -> selectCategory(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

    private class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<LibMusic> musics() {
            // A fresh empty list stands in when there are no categories or the chosen one has null
            // or no musics, so counting and binding never touch null.
            if (categories.isEmpty() || isEmpty(categories.get(selectedCategory))) return new ArrayList<>();
            return categories.get(selectedCategory).musics;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(inflate(parent, R.layout.item_libmusic)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LibMusic music = musics().get(position);
            View item = holder.itemView;
            ((TextView) item.findViewById(R.id.tv_name)).setText(music.showName);
            // The duration is truncated to whole seconds and shown as m:ss. For example, 125.7
            // becomes 125, shown as 2:05.
            int seconds = (int) music.duration;
            ((TextView) item.findViewById(R.id.tv_duration)).setText(String.format("%d:%02d", seconds / 60, seconds % 60));
            // The badge uses the same lock test as pick, so a track marked VIP is exactly one that
            // would open ProActivity.
            item.findViewById(R.id.tv_vip).setVisibility(!music.free && !ProManager.isFeatureUnlocked() ? View.VISIBLE : View.GONE);
            item.setOnClickListener(v -> pick(music));
        }

        @Override
        public int getItemCount() {
            return musics().size();
        }
    }
}
