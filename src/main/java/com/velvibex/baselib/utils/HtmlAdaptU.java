package com.velvibex.baselib.utils;

import java.util.Locale;

/**
 * Makes server HTML (often a bare fragment) fit a WebView: a viewport for the device width,
 * pictures and tables no wider than the screen, long words wrapped.
 */
public final class HtmlAdaptU {

    private static final String HEAD_EXTRA = "<meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">"
            + "<style>body{margin:0;padding:8px;word-wrap:break-word;word-break:break-word;}"
            + "img{max-width:100%;height:auto;}table{max-width:100%;}</style>";

    private HtmlAdaptU() {
    }

    /**
     * @param html     an HTML fragment or document (null is taken as "")
     * @param extraCss more css rules to add, or null
     * @return a whole HTML document: a fragment is wrapped in html/head/body; a document gets the
     * viewport and style in its head
     */
    public static String adapt(String html, String extraCss) {
        String body = html == null ? "" : html;
        String head = HEAD_EXTRA;
        if (extraCss != null && !extraCss.isEmpty()) {
            head += "<style>" + extraCss + "</style>";
        }

        String lower = body.toLowerCase(Locale.ROOT);
        int headStart = lower.indexOf("<head");
        if (headStart >= 0) {
            int headTagEnd = lower.indexOf('>', headStart);
            if (headTagEnd > 0) {
                return body.substring(0, headTagEnd + 1) + head + body.substring(headTagEnd + 1);
            }
        }
        int htmlStart = lower.indexOf("<html");
        if (htmlStart >= 0) {
            int htmlTagEnd = lower.indexOf('>', htmlStart);
            if (htmlTagEnd > 0) {
                return body.substring(0, htmlTagEnd + 1) + "<head>" + head + "</head>"
                        + body.substring(htmlTagEnd + 1);
            }
        }
        return "<!DOCTYPE html><html><head>" + head + "</head><body>" + body + "</body></html>";
    }
}
