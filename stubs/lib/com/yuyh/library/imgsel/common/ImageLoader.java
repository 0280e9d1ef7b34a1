// Stand-in for the image selector library com.yuyh.library.imgsel (not served by the registry here): see ISNav.
package com.yuyh.library.imgsel.common;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
