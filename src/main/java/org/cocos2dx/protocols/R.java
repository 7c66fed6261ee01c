package org.cocos2dx.protocols;

public final class R {
    private R() {}
}
