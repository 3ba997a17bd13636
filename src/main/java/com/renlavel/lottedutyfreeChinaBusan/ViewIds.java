/*
 * Holds 136 int constants used as view ids. The values fill the range 2131427328 to 2131427463
 * with each value used once, but the fields are declared in name order, not value order. As static
 * final compile-time constants they are copied into every class that uses them, so a changed value
 * reaches only callers that are recompiled. The class is final and holds only static fields.
 */
package com.renlavel.lottedutyfreeChinaBusan;

public final class ViewIds {
    /**
     * auto_focus has the lowest value in the range.
     */
    public static final int auto_focus = 2131427328;
    public static final int book_now = 2131427352;
    /**
     * The border numbers do not follow their values: border1 is 2131427436, border3 is 2131427451
     * and border4 is 2131427459, so no code should reach one border by adding to another's id.
     */
    public static final int border1 = 2131427436;
    public static final int border2 = 2131427438;
    public static final int border3 = 2131427451;
    public static final int border4 = 2131427459;
    public static final int border5 = 2131427455;
    public static final int border6 = 2131427462;
    public static final int border7 = 2131427441;
    public static final int border8 = 2131427444;
    public static final int border9 = 2131427447;
    /**
     * bottom_frame values are also out of name order, e.g. bottom_frame_5 (2131427439) is lower
     * than bottom_frame_1 (2131427448).
     */
    public static final int bottom_frame_1 = 2131427448;
    public static final int bottom_frame_2 = 2131427456;
    public static final int bottom_frame_3 = 2131427452;
    public static final int bottom_frame_4 = 2131427460;
    public static final int bottom_frame_5 = 2131427439;
    public static final int bottom_frame_6 = 2131427442;
    public static final int bottom_frame_7 = 2131427445;
    public static final int bottom_menu = 2131427413;
    public static final int buyButton = 2131427348;
    public static final int buy_now = 2131427353;
    public static final int buy_with_google = 2131427354;
    public static final int classic = 2131427355;
    public static final int close = 2131427362;
    public static final int confirm_button = 2131427408;
    /**
     * customerBadge is one above customerButton; interstProductBadge and todayProductBadge follow
     * their buttons in the same way.
     */
    public static final int customerBadge = 2131427450;
    public static final int customerButton = 2131427449;
    public static final int decode = 2131427329;
    public static final int decode_failed = 2131427330;
    public static final int decode_succeeded = 2131427331;
    public static final int eventView = 2131427363;
    public static final int flash_check = 2131427366;
    public static final int grayscale = 2131427356;
    public static final int holo_dark = 2131427343;
    public static final int holo_light = 2131427344;
    public static final int homeButton = 2131427446;
    public static final int hybrid = 2131427338;
    public static final int input_barcode = 2131427367;
    public static final int instructions_view = 2131427369;
    public static final int interstProductBadge = 2131427454;
    public static final int interstProductButton = 2131427453;
    public static final int kakao_login_activity_progress_bar = 2131427371;
    public static final int launch_product_query = 2131427332;
    public static final int layout_dim = 2131427412;
    public static final int line1 = 2131427419;
    public static final int line2 = 2131427423;
    public static final int line3 = 2131427427;
    public static final int line4 = 2131427431;
    public static final int ll_text_bottom = 2131427388;
    public static final int ll_text_bottom_img = 2131427389;
    public static final int ll_text_middle = 2131427385;
    public static final int ll_text_top = 2131427382;
    public static final int ll_text_top_img = 2131427383;
    public static final int location = 2131427405;
    public static final int location_arrow = 2131427407;
    public static final int location_title = 2131427406;
    public static final int login = 2131427394;
    /**
     * This int is not the "login_check" preference key; SettingClickListener writes that key as a
     * separate string literal.
     */
    public static final int login_check = 2131427397;
    public static final int login_info = 2131427396;
    public static final int login_title = 2131427395;
    /**
     * match_parent and wrap_content here are ordinary ids in this range, not the
     * ViewGroup.LayoutParams size constants -1 and -2.
     */
    public static final int match_parent = 2131427350;
    public static final int message_webview = 2131427375;
    public static final int monochrome = 2131427357;
    /**
     * moreButton has the highest value in the range.
     */
    public static final int moreButton = 2131427463;
    /**
     * Each more_ item is followed by its _icon and _text ids at the next two values, e.g.
     * more_guide 2131427424, more_guide_icon 2131427425, more_guide_text 2131427426.
     */
    public static final int more_guide = 2131427424;
    public static final int more_guide_icon = 2131427425;
    public static final int more_guide_text = 2131427426;
    public static final int more_message = 2131427428;
    public static final int more_message_icon = 2131427429;
    public static final int more_message_text = 2131427430;
    public static final int more_orderlist = 2131427420;
    public static final int more_orderlist_icon = 2131427421;
    public static final int more_orderlist_text = 2131427422;
    public static final int more_ordertime = 2131427416;
    public static final int more_ordertime_icon = 2131427417;
    public static final int more_ordertime_text = 2131427418;
    public static final int more_setting = 2131427432;
    public static final int more_setting_icon = 2131427433;
    public static final int more_setting_text = 2131427434;
    public static final int myLotteButton = 2131427461;
    public static final int nextButton = 2131427443;
    public static final int none = 2131427339;
    public static final int normal = 2131427340;
    public static final int pager = 2131427409;
    public static final int popup_bottom = 2131427435;
    public static final int popup_top = 2131427414;
    public static final int preview_view = 2131427359;
    public static final int previousButton = 2131427440;
    public static final int production = 2131427345;
    public static final int progress_horizontal = 2131427411;
    /**
     * ViewIds.push and LayoutIds.push share a name but not a value, so each must be qualified by
     * its class, and using one in place of the other gives a different resource.
     */
    public static final int push = 2131427398;
    public static final int push_check = 2131427400;
    public static final int push_icon = 2131427391;
    public static final int push_info = 2131427399;
    public static final int push_message = 2131427393;
    public static final int push_title = 2131427392;
    public static final int quit = 2131427333;
    public static final int restart_preview = 2131427334;
    public static final int return_scan_result = 2131427335;
    public static final int sandbox = 2131427346;
    public static final int satellite = 2131427341;
    public static final int scroll = 2131427415;
    public static final int search_book_contents_failed = 2131427336;
    public static final int search_book_contents_succeeded = 2131427337;
    public static final int selectionDetails = 2131427349;
    public static final int store = 2131427401;
    public static final int store_check = 2131427404;
    public static final int store_info = 2131427403;
    public static final int store_title = 2131427402;
    public static final int strict_sandbox = 2131427347;
    public static final int systemMenuLayout = 2131427437;
    public static final int terrain = 2131427342;
    public static final int textView1 = 2131427365;
    public static final int title = 2131427372;
    public static final int title_back = 2131427373;
    public static final int title_text = 2131427361;
    public static final int todayProductBadge = 2131427458;
    public static final int todayProductButton = 2131427457;
    public static final int top_layout = 2131427360;
    public static final int type_image = 2131427376;
    public static final int type_image_close = 2131427379;
    public static final int type_image_content = 2131427380;
    public static final int type_image_header_img = 2131427378;
    public static final int type_image_header_layout = 2131427377;
    public static final int type_text = 2131427381;
    public static final int type_text_close = 2131427384;
    public static final int type_text_content_main = 2131427386;
    public static final int type_text_content_sub = 2131427387;
    public static final int type_text_go = 2131427390;
    public static final int updatetext = 2131427370;
    public static final int updateview = 2131427368;
    public static final int version_info = 2131427374;
    public static final int viewfinder_view = 2131427364;
    /**
     * webView (2131427358) and webview (2131427410) differ only in letter case; Java keeps them as
     * separate fields, so the case decides which id is used.
     */
    public static final int webView = 2131427358;
    public static final int webview = 2131427410;
    public static final int wrap_content = 2131427351;
}
