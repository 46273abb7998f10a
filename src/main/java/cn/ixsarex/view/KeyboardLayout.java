package cn.ixsarex.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports when the soft keyboard opens or closes. The keyboard counts as open
 * while the visible part of the window is more than a quarter of the screen shorter than the
 * root view. Only changes are reported: -3 when it opens, -2 when it closes.
 */
public class KeyboardLayout extends RelativeLayout {
    private static final byte KEYBOARD_STATE_INIT = -1;
    private static final byte KEYBOARD_STATE_HIDE = -2;
    private static final byte KEYBOARD_STATE_SHOW = -3;

    private byte state = KEYBOARD_STATE_INIT;
    private onKeyboaddsChangeListener listener;
    private final Rect visibleFrame = new Rect();

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            getWindowVisibleDisplayFrame(visibleFrame);
            int rootHeight = getRootView().getHeight();
            if (rootHeight == 0) {
                return;
            }
            boolean open = rootHeight - visibleFrame.bottom > rootHeight / 4;
            byte newState = open ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE;
            // The first layout only records the state; a closed keyboard is not reported as a
            // change then.
            if (state == KEYBOARD_STATE_INIT) {
                state = newState;
                if (open && listener != null) {
                    listener.onKeyBoardStateChange(newState);
                }
            } else if (newState != state) {
                state = newState;
                if (listener != null) {
                    listener.onKeyBoardStateChange(newState);
                }
            }
        }
    };

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnkbdStateListener(onKeyboaddsChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    public interface onKeyboaddsChangeListener {
        /**
         * @param state -3 when the keyboard has opened, -2 when it has closed
         */
        void onKeyBoardStateChange(byte state);
    }
}
