/*
 * KeyboardAwareView calls this once its height shortfall drops back below 100 px.
 */
package com.renlavel.lottedutyfreeChinaBusan;

public interface OnKeyboardHiddenListener {
    void onKeyboardHidden();
}
