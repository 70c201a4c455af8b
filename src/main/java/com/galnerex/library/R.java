package com.galnerex.library;

public final class R {
    public static final class id {
        public static final int BaseQuickAdapter_dragging_support=0x7f100000;
        public static final int BaseQuickAdapter_swiping_support=0x7f100001;
        public static final int BaseQuickAdapter_viewholder_support=0x7f100002;
        public static final int loading_view=0x7f100349;
        public static final int loading_progress=0x7f10034a;
        public static final int loading_text=0x7f10034b;
    }
    public static final class string {
        public static final int app_name=0x7f090097;
        public static final int loading=0x7f090028;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0b0022;
        public static final int activity_vertical_margin=0x7f0b0055;
        public static final int avatarSize=0x7f0b005f;
        public static final int def_height=0x7f0b0074;
        public static final int dp_066=0x7f0b00a2;
        public static final int dp_10=0x7f0b00a3;
        public static final int dp_14=0x7f0b00a4;
        public static final int dp_22=0x7f0b00a5;
        public static final int dp_36=0x7f0b00a6;
        public static final int dp_4=0x7f0b00a7;
        public static final int dp_40=0x7f0b00a8;
        public static final int dp_60=0x7f0b00a9;
        public static final int dp_72=0x7f0b00aa;
        public static final int smallSpace=0x7f0b00d8;
        public static final int sp_12=0x7f0b00d9;
        public static final int sp_14=0x7f0b00da;
        public static final int sp_16=0x7f0b00db;
    }
    public static final class drawable {
        public static final int sample_footer_loading=0x7f020624;
        public static final int sample_footer_loading_progress=0x7f020625;
    }
    public static final class layout {
        public static final int def_loading=0x7f04009b;
    }
}
