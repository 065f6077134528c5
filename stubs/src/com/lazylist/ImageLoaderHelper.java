// Stand-in for ImageLoaderHelper of the "lazylist" image loader (com.lazylist), written for this
// project from the calls its code makes; not that code. Hands every load on to Picasso, which
// fetches, caches and sets the image.
package com.lazylist;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageLoaderHelper {
    private final Context context;

    public ImageLoaderHelper(Context context) {
        this.context = context;
    }

    /** Loads the image at url into imageView. */
    public void DisplayImage(String url, ImageView imageView) {
        Picasso.with(context).load(url).into(imageView);
    }
}
