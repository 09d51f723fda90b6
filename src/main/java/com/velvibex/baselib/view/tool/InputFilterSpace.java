/*
 * Drops whitespace from each edit before the text view applies it: filter scans the inserted range
 * source[start, end), returns null to accept it unchanged, or returns a copy without whitespace
 * that replaces it.
 */
package com.velvibex.baselib.view.tool;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.SpannableStringBuilder;

/**
 * Input filter that drops whitespace (spaces, tabs, line breaks) from what is typed or pasted.
 */
public class InputFilterSpace implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        boolean hasSpace = false;
        for (int i = start; i < end; i++) {
            if (Character.isWhitespace(source.charAt(i))) {
                hasSpace = true;
                break;
            }
        }
        if (!hasSpace) {
            return null; // keep the input as it is
        }
        if (source instanceof Spanned) {
            SpannableStringBuilder sb = new SpannableStringBuilder(source, start, end);
            // Deleting back to front keeps the indexes still to visit valid; working on a
            // SpannableStringBuilder keeps the source's spans.
            for (int i = sb.length() - 1; i >= 0; i--) {
                if (Character.isWhitespace(sb.charAt(i))) {
                    sb.delete(i, i + 1);
                }
            }
            return sb;
        }
        // Plain text path: "a b\tc" becomes "abc".
        StringBuilder sb = new StringBuilder(end - start);
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (!Character.isWhitespace(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
