/*
 * Holds one compile-time int constant, copied into callers when they compile.
 */
package com.renlavel.lottedutyfreeChinaBusan;

public final class GooglePlayVersion {
    public static final int google_play_services_version = 2131230720;
}
