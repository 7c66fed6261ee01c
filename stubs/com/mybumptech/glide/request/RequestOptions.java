// Stand-in for the repackaged Glide RequestOptions: hands on to com.bumptech.glide.request.RequestOptions.
package com.mybumptech.glide.request;

import com.mybumptech.glide.load.resource.bitmap.RoundedCorners;

public final class RequestOptions {
    private com.bumptech.glide.request.RequestOptions mOptions = new com.bumptech.glide.request.RequestOptions();

    public RequestOptions transform(RoundedCorners corners) {
        mOptions = mOptions.transform(corners.unwrap());
        return this;
    }

    public com.bumptech.glide.request.RequestOptions unwrap() {
        return mOptions;
    }
}
