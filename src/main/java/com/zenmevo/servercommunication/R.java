package com.zenmevo.servercommunication;

public final class R {
	/**
	 * Each value is a resource ID, not a color. Resolve it through the resources before using it as a
	 * color int.
	 */
	public static final class color {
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

	/**
	 * Each value is a resource ID, not a size in pixels. Resolve it through the resources before use.
	 */
	public static final class dimen {

	    public static final int avatar_shadow_width = 0x7f080001;
	    public static final int border_radius_button = 0x7f080005;
	    public static final int border_radius_card = 0x7f080006;
	    public static final int border_radius_card_big = 0x7f080007;
	    public static final int border_radius_dialog = 0x7f080008;
	    public static final int border_radius_dialog_big = 0x7f080009;
	    public static final int button_strokewidth = 0x7f08000b;
	    public static final int card_elevation = 0x7f08000c;
	    public static final int card_elevation_margin = 0x7f08000d;
	    public static final int card_padding = 0x7f08000e;
	    public static final int card_shadow_height = 0x7f08000f;
	    public static final int cardview_compat_inset_shadow = 0x7f080010;
	    public static final int cardview_default_elevation = 0x7f080011;
	    public static final int cardview_default_radius = 0x7f080012;
	    public static final int default_fullscreen_padding = 0x7f080031;
	    public static final int dialog_container_big_padding_bottom = 0x7f080052;
	    public static final int dialog_container_big_padding_left = 0x7f080053;
	    public static final int dialog_container_big_padding_right = 0x7f080054;
	    public static final int dialog_container_big_padding_top = 0x7f080055;
	    public static final int dialog_container_padding_bottom = 0x7f080056;
	    public static final int dialog_container_padding_left = 0x7f080057;
	    public static final int dialog_container_padding_right = 0x7f080058;
	    public static final int dialog_container_padding_top = 0x7f080059;
	    public static final int text_body1 = 0x7f080043;
	    public static final int text_body2 = 0x7f080044;
	    public static final int text_caption = 0x7f080045;
	    /**
	     * text_display1 (0x7f08005e) lies out of ID order between 0x7f080045 and 0x7f080046, and
	     * avatar_border_width (0x7f080000) comes last. Position here carries no meaning and lookups go
	     * by name.
	     */
	    public static final int text_display1 = 0x7f08005e;
	    public static final int text_display2 = 0x7f080046;
	    public static final int text_headline = 0x7f080047;
	    public static final int text_linespacing_body1 = 0x7f080048;
	    public static final int text_linespacing_body2 = 0x7f080049;
	    public static final int text_smallest = 0x7f08004a;
	    public static final int text_subhead = 0x7f08004b;
	    public static final int text_title = 0x7f08004c;
	    public static final int dialog_elevation = 0x7f08003d;
	    public static final int dialog_elevation_margin = 0x7f08003e;
	    public static final int avatar_border_width = 0x7f080000;

	}

	/**
	 * Each value is a resource ID. Load the drawable through the resources rather than using the int
	 * as an image.
	 */
	public static final class drawable {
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

	/**
	 * Each value is the ID of a string resource, not the text itself. Resolve it through the resources
	 * to get the string.
	 */
	public static final class string {
		/**
		 * These upper-case entries are also just IDs. Their actual string values come only from
		 * resolving them.
		 */
		public static final int ACCOUNT_TYPE = 0x7f0b0000;
		public static final int ACTION_ACCOUNT_AUTHENTICATOR = 0x7f0b0001;
		public static final int ACTION_CHECKIN = 0x7f0b0002;
		public static final int app_name = 0x7f0b0032;
		public static final int auth_client_needs_enabling_title = 0x7f0b0033;
		public static final int auth_client_needs_installation_title = 0x7f0b0034;
		public static final int auth_client_needs_update_title = 0x7f0b0035;
		public static final int auth_client_play_services_err_notification_msg = 0x7f0b0036;
		public static final int auth_client_requested_by_msg = 0x7f0b0037;
		public static final int auth_client_using_bad_version_title = 0x7f0b0038;
		public static final int auth_label_readonly = 0x7f0b0039;
		public static final int auth_label_readwrite = 0x7f0b003a;
		public static final int common_google_play_services_enable_button = 0x7f0b007f;
		public static final int common_google_play_services_enable_text = 0x7f0b0080;
		public static final int common_google_play_services_enable_title = 0x7f0b0081;
		public static final int common_google_play_services_install_button = 0x7f0b0082;
		public static final int common_google_play_services_install_text_phone = 0x7f0b0083;
		public static final int common_google_play_services_install_text_tablet = 0x7f0b0084;
		public static final int common_google_play_services_install_title = 0x7f0b0085;
		public static final int common_google_play_services_invalid_account_text = 0x7f0b0086;
		public static final int common_google_play_services_invalid_account_title = 0x7f0b0087;
		public static final int common_google_play_services_network_error_text = 0x7f0b0088;
		public static final int common_google_play_services_network_error_title = 0x7f0b0089;
		public static final int common_google_play_services_unknown_issue = 0x7f0b008a;
		public static final int common_google_play_services_unsupported_date_text = 0x7f0b008b;
		public static final int common_google_play_services_unsupported_text = 0x7f0b008c;
		public static final int common_google_play_services_unsupported_title = 0x7f0b008d;
		public static final int common_google_play_services_update_button = 0x7f0b008e;
		public static final int common_google_play_services_update_text = 0x7f0b008f;
		public static final int common_google_play_services_update_title = 0x7f0b0090;
		public static final int common_signin_button_text = 0x7f0b0091;
		public static final int common_signin_button_text_long = 0x7f0b0092;
		public static final int contentDesc_ImageView = 0x7f0b0093;
		public static final int dialog_msg_checkout_forced = 0x7f0b009d;
		public static final int dialog_msg_email_address_taken = 0x7f0b00a1;
		public static final int dialog_title_checkout = 0x7f0b00c2;
		/**
		 * The digit entries are not in numeric ID order (zero is 0x7f0b0162, one is 0x7f0b0126), so no
		 * digit can be computed from another by offset.
		 */
		public static final int eight = 0x7f0b00d6;
		public static final int facebook_app_id = 0x7f0b00da;
		public static final int five = 0x7f0b00db;
		public static final int four = 0x7f0b00dc;
		public static final int location_client_powered_by_google = 0x7f0b011a;
		/**
		 * maps_key and facebook_app_id hold resource IDs. The key values themselves are only available
		 * by resolving these IDs.
		 */
		public static final int maps_key = 0x7f0b011b;
		public static final int nine = 0x7f0b0121;
		public static final int one = 0x7f0b0126;
		public static final int seven = 0x7f0b0129;
		public static final int six = 0x7f0b012a;
		public static final int slash = 0x7f0b012b;
		public static final int three = 0x7f0b0147;
		public static final int two = 0x7f0b015c;
		public static final int zero = 0x7f0b0162;
		public static final int toast_cannot_download_receipt = 0x7f0b014b;
		public static final int toast_not_connected = 0x7f0b0153;
		public static final int pin_center_bullet = 0x7f0b0127;

	}
}
