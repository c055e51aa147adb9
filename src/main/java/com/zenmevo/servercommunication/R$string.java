package com.zenmevo.servercommunication;

/**
 * Each value is the ID of a string resource, not the text itself. Resolve it through the resources
 * to get the string.
 */
public final class R$string  {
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
