// Stand-in for the image selector library com.yuyh.library.imgsel (not served by the registry here): the called
// members only. toListActivity opens a picker of the pictures on the device (the shared Pictures folder and the
// app's own); picking one returns RESULT_OK with the chosen paths in the "result" string-list extra.
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Intent;

import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISListConfig;
import com.yuyh.library.imgsel.ui.ISListActivity;

public class ISNav {
    private static final ISNav INSTANCE = new ISNav();
    private ImageLoader imageLoader;

    public static ISNav getInstance() {
        return INSTANCE;
    }

    public void init(ImageLoader loader) {
        imageLoader = loader;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void toListActivity(Object source, ISListConfig config, int requestCode) {
        Activity activity = (Activity) source;
        Intent intent = new Intent(activity, ISListActivity.class).putExtra(ISListActivity.CONFIG, config);
        activity.startActivityForResult(intent, requestCode);
    }
}
