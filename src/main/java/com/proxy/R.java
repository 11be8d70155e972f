package com.proxy;

public final class R {

    public static final class drawable {
        public static final int speed = 2131099785;

        private drawable() {
        }
    }

    public static final class style {
        public static final int ProxyDialog = 2131493040;

        private style() {
        }
    }

    public static final class string {
        public static final int Running = 2131427328;

        private string() {
        }
    }

    public static final class layout {
        public static final int view_notify_small = 2131296311;

        private layout() {
        }
    }

    public static final class id {
        public static final int custom_song_icon = 2131165288;
        public static final int tv_speed_up = 2131165392;
        public static final int tv_title = 2131165393;

        private id() {
        }
    }

    private R() {
    }
}
