/*
 * Contract for a pluggable photo picker: one call starts selection, another takes the result
 * Intent.
 */
package com.prilaren.texteditassist.photoselect;

import android.app.Activity;
import android.content.Intent;

public interface PhotoSelectInterface {
    void selectPhoto(Activity activity, int maxCount, int startRequestCode, PhotoSelectManager.SelectCallback callback);

    void handleResult(Intent data);
}
