// Stand-in for youth banner (com.youth.banner.loader.ImageLoader): the app's hook that fills each banner ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
