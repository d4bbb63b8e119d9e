package com.lansaren.apushsdk;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int push = 2131231065;
        public static final int push_small = 2131231066;
        public static final int res = 2131231101;

        private drawable() {
        }
    }
}
