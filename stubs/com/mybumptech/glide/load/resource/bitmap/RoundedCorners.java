// Stand-in for the repackaged Glide RoundedCorners: hands on to com.bumptech.glide.load.resource.bitmap.RoundedCorners.
package com.mybumptech.glide.load.resource.bitmap;

public final class RoundedCorners {
    private final com.bumptech.glide.load.resource.bitmap.RoundedCorners mCorners;

    public RoundedCorners(int roundingRadius) {
        mCorners = new com.bumptech.glide.load.resource.bitmap.RoundedCorners(roundingRadius);
    }

    public com.bumptech.glide.load.resource.bitmap.RoundedCorners unwrap() {
        return mCorners;
    }
}
