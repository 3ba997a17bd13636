/*
 * Holds constant integer ids for the app's animation resources, with one field per named
 * animation. The values are resource-table ids that are looked up at runtime.
 */
package com.renlavel.lottedutyfreeChinaBusan;

/**
 * A value only resolves to an animation if it matches the resources packaged with the app, so the
 * ids and names must stay in step with those resources.
 */
public final class AnimResources {
    public static final int bottom_down = 2130968576;
    public static final int bottom_up = 2130968577;
    public static final int end_enter = 2130968578;
    public static final int end_exit = 2130968579;
    public static final int left_in = 2130968580;
    public static final int left_out = 2130968581;
    public static final int right_out = 2130968582;
    public static final int start_enter = 2130968583;
    public static final int start_exit = 2130968584;
    public static final int top_down = 2130968585;
    public static final int top_up = 2130968586;
    public static final int tutorial_left_in = 2130968587;
    public static final int tutorial_left_out = 2130968588;
    public static final int tutorial_right_in = 2130968589;
    public static final int tutorial_right_out = 2130968590;
}
