/*
 * Integer constants exposed as public static final fields of this class; two of them are assigned
 * in a static block instead of inline.
 */
package com.facebook.a;

public final class b {

    public static final int com_facebook_blue;
    public static final int com_facebook_loginview_text_color;
    public static final int com_facebook_picker_search_bar_background = 2131361792;
    public static final int com_facebook_picker_search_bar_text = 2131361793;
    public static final int com_facebook_usersettingsfragment_connected_shadow_color = 2131361796;
    public static final int com_facebook_usersettingsfragment_connected_text_color = 2131361795;
    public static final int com_facebook_usersettingsfragment_not_connected_text_color = 2131361797;

    static {
        // Because these two are assigned here and not in their declarations, they are not
        // compile-time constants, so other classes read them when they run instead of having the
        // number copied into their own code.
        com_facebook_blue = 2131361794;
        com_facebook_loginview_text_color = 2131361798;
    }
}
