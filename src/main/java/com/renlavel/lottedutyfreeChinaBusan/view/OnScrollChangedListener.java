/*
 * Callback that receives the new and previous scroll offsets in pixels.
 */
package com.renlavel.lottedutyfreeChinaBusan.view;

/**
 * Told by ScrollWebView each time its content scrolls.
 */
public interface OnScrollChangedListener {
    void onScrollChanged(int scx, int scy, int oldx, int oldy);
}
