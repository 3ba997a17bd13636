/*
 * KeyboardAwareView calls this once its height shortfall first goes above 100 px.
 */
package com.renlavel.lottedutyfreeChinaBusan;

public interface OnKeyboardShownListener {
    void onKeyboardShown();
}
