/*
 * Holds sixteen int constants used as layout ids, running one by one from 2130903040 to 2130903055
 * in declaration order. TutorialPagerAdapter inflates tutorial1 and tutorial2 from here. As static
 * final constants they are copied into callers at compile time, so a changed value reaches only
 * recompiled users.
 */
package com.renlavel.lottedutyfreeChinaBusan;

public final class LayoutIds {
    public static final int activity_input_barcode = 2130903040;
    public static final int capture = 2130903041;
    public static final int dialog_scroll = 2130903042;
    public static final int kakao_internal_login_activity = 2130903043;
    public static final int kakao_login_layout = 2130903044;
    public static final int locationterm_activity = 2130903045;
    public static final int main = 2130903046;
    public static final int messagelist_activity = 2130903047;
    public static final int popup = 2130903048;
    public static final int popup_msgbox = 2130903049;
    public static final int push = 2130903050;
    public static final int setting_activity = 2130903051;
    public static final int tutorial1 = 2130903052;
    public static final int tutorial2 = 2130903053;
    public static final int tutorial_activity = 2130903054;
    public static final int webview_activity = 2130903055;
}
