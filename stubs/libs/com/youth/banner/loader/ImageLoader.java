// Stand-in for com.youth.banner.loader.ImageLoader of com.youth.banner (not served here): the
// caller's way of putting one banner image (path) into its ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
