/*
 * Adds one replaceable scroll listener and a top-of-page check to the standard WebView, passing
 * the listener the same four offsets the view receives.
 */
package com.renlavel.lottedutyfreeChinaBusan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports scrolling to one listener and tells whether it shows the top of the page.
 */
public class ScrollWebView extends WebView {
    private OnScrollChangedListener onScrollChangedListener;

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    /** True when nothing is scrolled off above the visible part. */
    public boolean isAtTop() {
        // Uses <= so that a negative, overscrolled offset still counts as the top.
        return getScrollY() <= 0;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first, so the view's own scroll handling finishes before the listener is
        // told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
