// Stand-in for the repackaged Glide RequestManager: hands on to com.bumptech.glide.RequestManager.
package com.mybumptech.glide;

public final class RequestManager {
    private final com.bumptech.glide.RequestManager mManager;

    RequestManager(com.bumptech.glide.RequestManager manager) {
        mManager = manager;
    }

    public RequestBuilder load(Integer resourceId) {
        return new RequestBuilder(mManager.load(resourceId));
    }
}
