package com.velvibex.social.line;

public final class R {
    private R() {}

    public static final class xml {

        private xml() {}

        public static int mts_share_oversea_line_file_paths = 0x7f120008;
    }
}
