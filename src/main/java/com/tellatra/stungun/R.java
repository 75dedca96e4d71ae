package com.tellatra.stungun;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int flash1=0x7f020000;
        public static final int flash2=0x7f020001;
        public static final int hand_bg=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int switch_off=0x7f020004;
        public static final int switch_on=0x7f020005;
        public static final int titlebar_back=0x7f020006;
        public static final int titlebar_feedback=0x7f020007;
        public static final int titlebar_help=0x7f020008;
        public static final int titlebar_share=0x7f020009;
    }
    public static final class raw {
        public static final int sound=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}
