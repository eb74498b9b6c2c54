/*
 * Opens a URI with ACTION_VIEW in a new task, and when that is skipped or throws, tries an
 * optional fallback URI. Failures are only logged with an empty tag.
 */
package com.prilaren.xefx.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class UriLauncher {

    public static void openUri(Activity activity, Uri uri) {
        if (activity == null) return;

        openUriWithFallback(activity, uri, null);
    }

    public static void openUriWithFallback(Activity activity, Uri uri, Uri fallbackUri) {
        boolean installed = false;
        if (uri != null) {
            try {
                Intent uriIntent = new Intent(Intent.ACTION_VIEW, uri);
                uriIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(uriIntent);
                installed = true;
            } catch (Exception e) {
                Log.e("", "launchUri: " + e.getMessage());
            }
        }
        // The fallback runs when the first URI was null or its start threw, for example when no
        // activity can handle it; openUri passes no fallback.
        if (!installed && fallbackUri != null) {
            try {
                Intent fallbackUriIntent = new Intent(Intent.ACTION_VIEW, fallbackUri);
                fallbackUriIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(fallbackUriIntent);
            } catch (Exception e) {
                Log.e("", "launchUri: " + e.getMessage());
            }
        }
    }
}
