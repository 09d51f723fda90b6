/*
 * Checks the three image-sharing bridge calls. Each shared intent should name its target package
 * and carry a content URI from that target's FileProvider authority. Each call should report 1 or
 * -1 through OnOverseaShareDone, and no intent should leave the app on failure. Native graphics
 * mode makes Bitmap.compress write real PNG bytes for the share code to read.
 */
package com.pelnera.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** Sharing an image to Instagram, Line and Facebook (real image decoding: native graphics). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends GameTestBase {

    /** A screenshot the game saved in dir. */
    private static String image(File dir, String name) throws IOException {
        // Writes a blank 8x8 ARGB image as PNG at quality 100 and returns its path.
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /**
     * Returns the last intent the host sent outside the app; for a chooser, it returns the intent
     * offered inside EXTRA_INTENT, so assertions see the package and stream either way. With no
     * intent started it fails with an index error.
     */
    private Intent lastShared() {
        List<Intent> started = host.externalIntents();
        Intent last = started.get(started.size() - 1);
        return Intent.ACTION_CHOOSER.equals(last.getAction()) ? last.getParcelableExtra(Intent.EXTRA_INTENT) : last;
    }

    @Test
    public void instagramAndLineGetASendIntentWithAContentUriOfTheImage() throws Exception {
        String shot = image(host.gameActivity().getFilesDir(), "shot.png");
        host.exec("MTOverseaShareHelper.shareImgToIG " + shot);
        Intent ig = lastShared();
        assertEquals(Intent.ACTION_SEND, ig.getAction());
        assertEquals("com.instagram.android", ig.getPackage());
        // An image in the files directory maps to the "files" path segment under the ins
        // authority.
        assertEquals(Uri.parse("content://com.pelnera.net.ins.fileprovider/files/shot.png"),
                ig.getParcelableExtra(Intent.EXTRA_STREAM));

        host.exec("MTOverseaShareHelper.shareImgToLine " + image(host.gameActivity().getCacheDir(), "c.png"));
        Intent line = lastShared();
        assertEquals("jp.naver.line.android", line.getPackage());
        // A cache-directory image maps to the "cache" segment under a separate line authority, so
        // each target has its own provider.
        assertEquals(Uri.parse("content://com.pelnera.net.line.fileprovider/cache/c.png"),
                line.getParcelableExtra(Intent.EXTRA_STREAM));
        // One success code per share, in call order.
        assertEquals(List.of("1", "1"), sent("OnOverseaShareDone"));
    }

    @Test
    public void facebookSharesOnlyThroughTheInstalledFacebookApp() throws Exception {
        String shot = image(host.gameActivity().getFilesDir(), "shot.png");
        host.exec("MTOverseaShareHelper.shareImgToFB " + shot);
        // Without that package installed the call reports -1. After install adds it, the same call
        // succeeds and the intent is addressed to that package.
        assertEquals(List.of("-1"), sent("OnOverseaShareDone"));

        host.exec("install com.facebook.katana");
        host.exec("MTOverseaShareHelper.shareImgToFB " + shot);
        assertEquals(List.of("-1", "1"), sent("OnOverseaShareDone"));
        assertEquals("com.facebook.katana", lastShared().getPackage());
    }

    @Test
    public void aBadPathOrFileFailsWithMinusOne() throws Exception {
        // For each of the first two targets there are three failing paths: an empty string, a file
        // that does not exist, and a real image in an app directory other than files or cache.
        // That makes six calls.
        File other = host.gameActivity().getDir("shots", 0);
        String outside = image(other, "outside.png");
        String missing = new File(host.gameActivity().getFilesDir(), "missing.png").getPath();
        for (String share : new String[]{"shareImgToIG", "shareImgToLine"}) {
            for (String path : new String[]{"\"\"", missing, outside}) {
                host.exec("MTOverseaShareHelper." + share + " " + path);
            }
        }
        host.exec("install com.facebook.katana");
        // A file named .png that holds text, shared with the Facebook app installed, must fail as
        // well. Together with the empty path that makes two more calls, eight in all.
        File text = new File(host.gameActivity().getFilesDir(), "notes.png");
        java.nio.file.Files.writeString(text.toPath(), "not an image");
        host.exec("MTOverseaShareHelper.shareImgToFB \"\"");
        host.exec("MTOverseaShareHelper.shareImgToFB " + text.getPath());
        assertEquals(8, sent("OnOverseaShareDone").size());
        assertTrue(sent("OnOverseaShareDone").stream().allMatch("-1"::equals));
        // No failing call may start any outside activity.
        assertTrue(host.externalIntents().isEmpty());
    }
}
