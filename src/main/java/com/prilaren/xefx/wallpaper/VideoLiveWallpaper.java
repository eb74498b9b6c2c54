package com.prilaren.xefx.wallpaper;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.prilaren.xefx.App;
import com.prilaren.xefx.media.geometry.UriPathUtil;

/**
 * 视频动态壁纸
 */
public class VideoLiveWallpaper extends WallpaperService {
    /**
     * Read when the class loads, so App.context must already be set.
     */
    public static final String broadcastAction = App.context.getPackageName();
    /**
     * Static, so a newly created engine can replay the last path when it becomes visible.
     */
    private static String currentPath;

    public static void openWallpaperPicker(Context context) {
        try {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            ComponentName componentName = new ComponentName(context, VideoLiveWallpaper.class);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendPathBroadcast(Context context, String path) {
        Intent intent = new Intent(broadcastAction);
        // Limits delivery to this app. The "what" value 100 marks a path message; other values are
        // ignored by the receiver.
        intent.setPackage(context.getPackageName());
        intent.putExtra("what", 100);
        intent.putExtra("path", path);
        context.sendBroadcast(intent);
    }

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    class WallpaperEngine extends Engine {
        private MediaPlayer player;
        private boolean prepared;

        private final BroadcastReceiver pathReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int what = intent.getIntExtra("what", -1);
                if (what == 100) {
                    String path = intent.getStringExtra("path");
                    loadVideo(path);
                }
            }
        };

        private static void startPlayback(MediaPlayer player) {
            try {
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void loadVideo(String path) {
            if (path == null) {
                return;
            }

            // Avoids restarting the same video on a repeated broadcast.
            if (isVideoPlaying() && path.equals(currentPath) ) {
                // 正在播放这个视频壁纸
                return;
            }
            try {
                prepared = false;
                if (player == null) {
                    player = new MediaPlayer();
                } else {
                    // reset returns the reused player to idle so a new data source can be set.
                    player.reset();
                }
                player.setLooping(true);
                player.setScreenOnWhilePlaying(false);
                player.setSurface(getSurfaceHolder().getSurface());
                player.setVolume(0, 0);
                if (UriPathUtil.isLocalUri(path)) {
                    player.setDataSource(getApplicationContext(), Uri.parse(path));
                } else {
                    player.setDataSource(path);
                }
                // Kept in its own try so a failure here does not abort loading the video.
                try {
                    player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                player.setOnPreparedListener(mediaPlayer -> {
                    prepared = true;
                    startPlayback(mediaPlayer);
                });
                // Playback starts only once preparation finishes, through the prepared listener.
                player.prepareAsync();
                // Set before preparation completes, so it records the path even if preparing later
                // fails.
                currentPath = path;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void updatePlayback(boolean visible) {
            try {
                if (visible) {
                    if (player == null) {
                        // A null currentPath makes loadVideo return without doing anything.
                        loadVideo(currentPath);
                    } else if (prepared && !player.isPlaying()) {
                        player.start();
                    }
                } else if (player != null) {
                    player.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private boolean isVideoPlaying() {
            return player != null && player.isPlaying();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(broadcastAction);
            // The RECEIVER_NOT_EXPORTED flag only exists from API 33; below it the receiver takes
            // only senders holding the app's signature permission (declared in the manifest).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(pathReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(pathReceiver, intentFilter,
                        getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            unregisterReceiver(pathReceiver);
            if (player != null) {
                player.release();
                player = null;
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            updatePlayback(visible);
        }
    }
}
