package com.renlavel.lottedutyfreeChinaBusan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Reports the soft keyboard opening and closing from size changes. Its context must be an
 * Activity, or the cast below throws.
 */
public class KeyboardAwareView extends View {
    private boolean keyboardShown;
    private OnKeyboardHiddenListener onHiddenListener;
    private OnKeyboardShownListener onShownListener;

    public KeyboardAwareView(Context context) {
        this(context, null);
    }

    public KeyboardAwareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void notifyKeyboardHidden() {
        if (this.onHiddenListener != null) {
            this.onHiddenListener.onKeyboardHidden();
        }
    }

    public void notifyKeyboardShown() {
        if (this.onShownListener != null) {
            this.onShownListener.onKeyboardShown();
        }
    }

    @Override // android.view.View
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // For example, a display height of 1920, a status bar of 50 and h of 1200 give a
        // heightDiff of 670, which counts as shown.
        Activity context = (Activity) getContext();
        int maxHeight = context.getWindowManager().getDefaultDisplay().getHeight();
        Rect rect = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        // A loss of more than 100px against the display height is taken as the soft keyboard being open
        int heightDiff = (maxHeight - statusBarHeight) - h;
        // keyboardShown lets each listener fire once per change. A difference of exactly 100
        // changes nothing.
        if (heightDiff > 100 && !this.keyboardShown) {
            this.keyboardShown = true;
            notifyKeyboardShown();
        } else if (heightDiff < 100 && this.keyboardShown) {
            this.keyboardShown = false;
            notifyKeyboardHidden();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * A null listener is allowed and simply receives nothing.
     */
    public void setOnHiddenKeyboard(OnKeyboardHiddenListener lis) {
        this.onHiddenListener = lis;
    }

    public void setOnShownKeyboard(OnKeyboardShownListener lis) {
        this.onShownListener = lis;
    }
}
