// Stand-in for com.facebook.share.model.ShareContent (Facebook Android SDK, facebook-share); a small
// stand-in: the base of what a ShareDialog can show.
package com.facebook.share.model;

public abstract class ShareContent {
}
