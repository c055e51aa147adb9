package com.zenmevo.servercommunication;

/**
 * Each value is a resource ID, not a color. Resolve it through the resources before using it as a
 * color int.
 */
public final class R$color {
	public static final int cardview_dark_background = 0x7f070000;
	public static final int cardview_light_background = 0x7f070001;
	public static final int cardview_shadow_end_color = 0x7f070002;
	public static final int cardview_shadow_start_color = 0x7f070003;
	/**
	 * IDs jump from 0x7f070003 to 0x7f07000f, so never derive one entry from another by offset.
	 */
	public static final int common_action_bar_splitter = 0x7f07000f;
	public static final int common_signin_btn_dark_text_default = 0x7f070010;
	public static final int common_signin_btn_dark_text_disabled = 0x7f070011;
	public static final int common_signin_btn_dark_text_focused = 0x7f070012;
	public static final int common_signin_btn_dark_text_pressed = 0x7f070013;
	public static final int common_signin_btn_default_background = 0x7f070014;
	public static final int common_signin_btn_light_text_default = 0x7f070015;
	public static final int common_signin_btn_light_text_disabled = 0x7f070016;
	public static final int common_signin_btn_light_text_focused = 0x7f070017;
	public static final int common_signin_btn_light_text_pressed = 0x7f070018;
	/**
	 * These two entries sit out of ID order (0x7f07004d, 0x7f07004e), so list position says
	 * nothing about the ID.
	 */
	public static final int common_signin_btn_text_dark = 0x7f07004d;
	public static final int common_signin_btn_text_light = 0x7f07004e;
	public static final int lighter_gray = 0x7f070022;
	public static final int paij_anthracite = 0x7f070023;
	public static final int paij_anthracite_20 = 0x7f070024;
	public static final int paij_anthracite_40 = 0x7f070025;
	public static final int paij_anthracite_60 = 0x7f070026;
	public static final int paij_black = 0x7f070027;
	public static final int paij_blue = 0x7f070028;
	public static final int paij_blue_40 = 0x7f070029;
	public static final int paij_darkblue = 0x7f07002a;
	public static final int paij_darkblue_40 = 0x7f07002b;
	public static final int paij_gray = 0x7f07002c;
	public static final int paij_gray2 = 0x7f07002d;
	public static final int paij_gray3 = 0x7f07002e;
	public static final int paij_gray3_40 = 0x7f07002f;
	public static final int paij_gray3_blue = 0x7f070030;
	public static final int paij_green = 0x7f070031;
	public static final int paij_marineblue = 0x7f070032;
	public static final int paij_oceanblue = 0x7f070033;
	public static final int paij_oceanblue_40 = 0x7f070034;
	public static final int paij_pink = 0x7f070035;
	public static final int paij_transparent = 0x7f070036;
	public static final int paij_turquoise = 0x7f070037;
	public static final int paij_turquoise_20 = 0x7f070038;
	public static final int paij_white = 0x7f070039;
	public static final int paij_white_10 = 0x7f07003a;
	public static final int paij_white_40 = 0x7f07003b;
	public static final int paij_white_60 = 0x7f07003c;
	public static final int paij_white_80 = 0x7f07003d;
	public static final int paij_white_95 = 0x7f07003e;
	public static final int paij_white_blue = 0x7f07003f;
}
