/*
 * Holds the integer resource id of a single string-array resource.
 */
package com.renlavel.lottedutyfreeChinaBusan;

public final class ArrayResources {
    public static final int com_kakao_accounts_array = 2131361792;
}
