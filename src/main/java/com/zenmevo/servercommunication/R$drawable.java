package com.zenmevo.servercommunication;

/**
 * Each value is a resource ID. Load the drawable through the resources rather than using the int
 * as an image.
 */
public final class R$drawable {
	public static final int bg_application = 0x7f020000;
	/**
	 * IDs jump from 0x7f020000 to 0x7f020007, and further gaps follow. Never step through
	 * drawables by incrementing an ID.
	 */
	public static final int bg_button_translucent_whiteoutline = 0x7f020007;
	public static final int bg_button_translucent_whiteoutline_default = 0x7f020008;
	public static final int bg_button_translucent_whiteoutline_disabled = 0x7f020009;
	public static final int bg_button_translucent_whiteoutline_pressed = 0x7f02000a;
	public static final int bg_button_translucent_whiteoutline_text = 0x7f02000b;
	public static final int bg_button_white = 0x7f02000c;
	public static final int bg_button_white_blueoutline = 0x7f02000d;
	public static final int bg_button_white_blueoutline_default = 0x7f02000e;
	public static final int bg_button_white_blueoutline_disabled = 0x7f02000f;
	public static final int bg_button_white_blueoutline_pressed = 0x7f020010;
	public static final int bg_button_white_blueoutline_text = 0x7f020011;
	public static final int bg_button_white_default = 0x7f020012;
	public static final int bg_button_white_disabled = 0x7f020013;
	public static final int bg_button_white_pressed = 0x7f020014;
	public static final int bg_button_white_text = 0x7f020015;
	public static final int bg_dialog_bottom_white = 0x7f020017;
	public static final int bg_dialog_bottom_white_blue = 0x7f020018;
	public static final int bg_dialog_pink = 0x7f020019;
	public static final int bg_dialog_top_white = 0x7f02001a;
	public static final int bg_dialog_top_white_blue = 0x7f02001b;
	public static final int bg_dialog_white = 0x7f02001c;
	public static final int bg_dialog_white_95 = 0x7f02001d;
	public static final int bg_edittext_cursor_turquoise = 0x7f02001e;
	public static final int bg_edittext_turquoise = 0x7f02001f;
	public static final int bg_textfield_activated = 0x7f020024;
	public static final int bg_textfield_default = 0x7f020025;
	public static final int bg_textfield_disabled = 0x7f020026;
	public static final int bg_textfield_disabled_focused = 0x7f020027;
	public static final int bg_textfield_focused = 0x7f020028;
	/**
	 * Names run in grouped sets with state suffixes. The IDs follow the alphabetical order of
	 * names, not any state order, so pick entries by name only.
	 */
	public static final int common_signin_btn_icon_dark = 0x7f020059;
	public static final int common_signin_btn_icon_disabled_dark = 0x7f02005a;
	public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f02005b;
	public static final int common_signin_btn_icon_disabled_focus_light = 0x7f02005c;
	public static final int common_signin_btn_icon_disabled_light = 0x7f02005d;
	public static final int common_signin_btn_icon_focus_dark = 0x7f02005e;
	public static final int common_signin_btn_icon_focus_light = 0x7f02005f;
	public static final int common_signin_btn_icon_light = 0x7f020060;
	public static final int common_signin_btn_icon_normal_dark = 0x7f020061;
	public static final int common_signin_btn_icon_normal_light = 0x7f020062;
	public static final int common_signin_btn_icon_pressed_dark = 0x7f020063;
	public static final int common_signin_btn_icon_pressed_light = 0x7f020064;
	public static final int common_signin_btn_text_dark = 0x7f020065;
	public static final int common_signin_btn_text_disabled_dark = 0x7f020066;
	public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020067;
	public static final int common_signin_btn_text_disabled_focus_light = 0x7f020068;
	public static final int common_signin_btn_text_disabled_light = 0x7f020069;
	public static final int common_signin_btn_text_focus_dark = 0x7f02006a;
	public static final int common_signin_btn_text_focus_light = 0x7f02006b;
	public static final int common_signin_btn_text_light = 0x7f02006c;
	public static final int common_signin_btn_text_normal_dark = 0x7f02006d;
	public static final int common_signin_btn_text_normal_light = 0x7f02006e;
	public static final int common_signin_btn_text_pressed_dark = 0x7f02006f;
	public static final int common_signin_btn_text_pressed_light = 0x7f020070;
	public static final int ic_action_notification = 0x7f020078;
	public static final int ic_authenticator = 0x7f02007a;
	public static final int ic_default_merchant = 0x7f020084;
	public static final int ic_default_store = 0x7f020085;
	public static final int ic_default_user = 0x7f020086;
	public static final int ic_default_user_gray = 0x7f020087;
	public static final int ic_plusone_medium_off_client = 0x7f0200ae;
	public static final int ic_plusone_small_off_client = 0x7f0200af;
	public static final int ic_plusone_standard_off_client = 0x7f0200b0;
	public static final int ic_plusone_tall_off_client = 0x7f0200b1;
}
