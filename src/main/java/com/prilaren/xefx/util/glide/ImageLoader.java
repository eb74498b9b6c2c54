/*
 * Collects Glide request options in a small builder, then starts the load in into, tied to the
 * view's lifecycle through Glide.with(view).
 */
package com.prilaren.xefx.util.glide;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

/** Loads an image (file path or URL) into a view through Glide. */
public class ImageLoader {

    private final String source;
    private RequestOptions options = new RequestOptions();

    private ImageLoader(String source) {
        this.source = source;
    }

    public static ImageLoader load(String source) {
        return new ImageLoader(source);
    }

    public ImageLoader apply(RequestOptions requestOptions) {
        // The options merge: a later call overrides earlier settings of the same kind and keeps
        // the rest.
        options = options.apply(requestOptions);
        return this;
    }

    public ImageLoader lowPriority(boolean low) {
        // false leaves any earlier priority as it is.
        if (low) options = options.priority(Priority.LOW);
        return this;
    }

    public void into(ImageView view) {
        Glide.with(view).load(source).apply(options).into(view);
    }
}
