package com.velvibex.social.facebook;

public final class R {
    private R() {}
}
