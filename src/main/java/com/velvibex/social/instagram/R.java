package com.velvibex.social.instagram;

public final class R {
    private R() {}

    public static final class xml {

        private xml() {}

        public static int mts_share_oversea_ins_file_paths = 0x7f120007;
    }
}
