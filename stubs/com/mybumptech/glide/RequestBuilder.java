// Stand-in for the repackaged Glide RequestBuilder: hands on to com.bumptech.glide.RequestBuilder.
package com.mybumptech.glide;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.mybumptech.glide.request.RequestOptions;

public final class RequestBuilder {
    private com.bumptech.glide.RequestBuilder<Drawable> mBuilder;

    RequestBuilder(com.bumptech.glide.RequestBuilder<Drawable> builder) {
        mBuilder = builder;
    }

    public RequestBuilder apply(RequestOptions options) {
        mBuilder = mBuilder.apply(options.unwrap());
        return this;
    }

    public void into(ImageView view) {
        mBuilder.into(view);
    }
}
