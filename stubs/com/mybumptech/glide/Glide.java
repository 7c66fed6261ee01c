// Stand-in for the repackaged Glide (com.mybumptech.glide): hands on to the served Glide (com.bumptech.glide).
package com.mybumptech.glide;

import android.app.Activity;

public final class Glide {
    private Glide() {
    }

    public static RequestManager with(Activity activity) {
        return new RequestManager(com.bumptech.glide.Glide.with(activity));
    }
}
