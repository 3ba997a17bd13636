/*
 * Holds the package-specific permission name for receiving C2D messages.
 */
package com.renlavel.lottedutyfreeChinaBusan;

public final class PermissionConstants {

    // 수신 퍼미션
    public static final String C2D_MESSAGE_PERMISSION = "com.renlavel.lottedutyfreeChinaBusan.permission.C2D_MESSAGE";

}
