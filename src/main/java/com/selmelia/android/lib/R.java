package com.selmelia.android.lib;

public final class R {
	public static final class attr {
		public static final int auto_select_effect = 2130772488;
		public static final int circleBackground = 2130772340;
		public static final int dividerColor = 2130772543;
		public static final int gravity = 2130772490;
		public static final int lineSpacingMultiplier = 2130772544;
		public static final int max_select = 2130772489;
		public static final int pTextColor = 2130772343;
		public static final int pTextSize = 2130772342;
		public static final int radius = 2130772339;
		public static final int ringColor = 2130772341;
		public static final int ringWidth = 2130772167;
		public static final int textColorCenter = 2130772542;
		public static final int textColorOut = 2130772541;
		public static final int textSize = 2130772540;
		public static final int wheelGravity = 2130772539;
	}
	public static final class bool {
		public static final int pickerview_customTextSize = 2131361800;
	}
	public static final class color {
		public static final int bgColor_overlay = 2131689495;
		public static final int pickerview_bg_topbar = 2131690110;
		public static final int pickerview_timebtn_nor = 2131690111;
		public static final int pickerview_timebtn_pre = 2131690112;
		public static final int pickerview_topbar_title = 2131690113;
		public static final int pickerview_wheelview_textcolor_center = 2131690114;
		public static final int pickerview_wheelview_textcolor_divider = 2131690115;
		public static final int pickerview_wheelview_textcolor_out = 2131690116;
	}
	public static final class dimen {
		public static final int att_cal_row_height = 2131427421;
		public static final int att_cal_text = 2131427422;
		public static final int pickerview_textsize = 2131427537;
		public static final int pickerview_topbar_btn_textsize = 2131427538;
		public static final int pickerview_topbar_height = 2131427539;
		public static final int pickerview_topbar_paddingleft = 2131427540;
		public static final int pickerview_topbar_paddingright = 2131427541;
		public static final int pickerview_topbar_title_textsize = 2131427542;
		public static final int wheelview_center_offset = 2131427555;
	}
	public static final class id {
		public static final int center = 2131755069;
		public static final int left = 2131755074;
		public static final int right = 2131755075;
	}
	public static final class string {
		public static final int app_name = 2131296407;
		public static final int gravity_center = 2131296592;
		public static final int gravity_left = 2131296593;
		public static final int gravity_right = 2131296594;
	}
	public static final class styleable {
		public static final int[] PercentageRing = { 2130772167, 2130772339,
				2130772340, 2130772341, 2130772342, 2130772343 };
		public static final int PercentageRing_circleBackground = 2;
		public static final int PercentageRing_pTextColor = 5;
		public static final int PercentageRing_pTextSize = 4;
		public static final int PercentageRing_radius = 1;
		public static final int PercentageRing_ringColor = 3;
		public static final int PercentageRing_ringWidth = 0;
		public static final int[] TagFlowLayout = { 2130772488, 2130772489,
				2130772490 };
		public static final int TagFlowLayout_auto_select_effect = 0;
		public static final int TagFlowLayout_gravity = 2;
		public static final int TagFlowLayout_max_select = 1;
		public static final int[] wheelview = { 2130772539, 2130772540,
				2130772541, 2130772542, 2130772543, 2130772544 };
		public static final int wheelview_dividerColor = 4;
		public static final int wheelview_lineSpacingMultiplier = 5;
		public static final int wheelview_textColorCenter = 3;
		public static final int wheelview_textColorOut = 2;
		public static final int wheelview_textSize = 1;
		public static final int wheelview_wheelGravity = 0;
	}
}
