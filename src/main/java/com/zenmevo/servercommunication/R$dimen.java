package com.zenmevo.servercommunication;

/**
 * Each value is a resource ID, not a size in pixels. Resolve it through the resources before use.
 */
public final class R$dimen {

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
