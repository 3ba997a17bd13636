/*
 * Holds integer resource ids for three dimension values used for padding, margin and text sizing.
 */
package com.renlavel.lottedutyfreeChinaBusan;

public final class DimenResources {
    public static final int com_kakao_padding = 2131296258;
    public static final int com_kakao_profile_property_margin = 2131296256;
    public static final int com_kakao_profile_property_text = 2131296257;
}
