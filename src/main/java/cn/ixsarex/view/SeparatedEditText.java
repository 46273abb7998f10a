package cn.ixsarex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.taldavo.tsa.R;

/**
 * Verification-code input drawn as separate underlined boxes, one character per box. The number of
 * boxes is the layout's android:maxLength, 6 when none is given, and no more characters can be
 * typed. The text itself is the normal EditText text, so getText() returns the whole code.
 */
public class SeparatedEditText extends AppCompatEditText {
    private static final int DEFAULT_COUNT = 6;
    private static final long BLINK_MILLIS = 500;

    private int count = DEFAULT_COUNT;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lineColor;
    private int activeLineColor;
    private boolean cursorShown;
    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            cursorShown = !cursorShown;
            invalidate();
            postDelayed(this, BLINK_MILLIS);
        }
    };

    public SeparatedEditText(Context context) {
        this(context, null);
    }

    public SeparatedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SeparatedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        for (InputFilter filter : getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                count = ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        if (count <= 0 || count > 12) {
            count = DEFAULT_COUNT;
        }
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
        setSingleLine(true);
        // The boxes replace the normal background, text and cursor.
        setBackground(null);
        setCursorVisible(false);
        setLongClickable(false);
        lineColor = ContextCompat.getColor(context, R.color.grey25);
        activeLineColor = ContextCompat.getColor(context, R.color.primary_blue);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Characters are always typed or deleted at the end, box after box.
        int end = getText() == null ? 0 : getText().length();
        if (selStart != end || selEnd != end) {
            setSelection(end);
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        removeCallbacks(blink);
        cursorShown = focused;
        if (focused) {
            postDelayed(blink, BLINK_MILLIS);
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(blink);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int width = getWidth() - left - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        float density = getResources().getDisplayMetrics().density;
        float gap = 10 * density;
        float boxWidth = (width - gap * (count - 1)) / count;
        CharSequence text = getText() == null ? "" : getText();

        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextSize(getTextSize());
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = (getPaddingTop() + bottom) / 2f - (metrics.ascent + metrics.descent) / 2f;

        for (int i = 0; i < count; i++) {
            float boxLeft = left + i * (boxWidth + gap);
            float centerX = boxLeft + boxWidth / 2;
            boolean current = i == text.length() && isFocused();
            linePaint.setColor(i < text.length() || current ? activeLineColor : lineColor);
            canvas.drawLine(boxLeft, bottom - linePaint.getStrokeWidth() / 2,
                    boxLeft + boxWidth, bottom - linePaint.getStrokeWidth() / 2, linePaint);
            if (i < text.length()) {
                canvas.drawText(text, i, i + 1, centerX, baseline, textPaint);
            } else if (current && cursorShown) {
                linePaint.setColor(activeLineColor);
                float half = getTextSize() / 2;
                float middle = (getPaddingTop() + bottom) / 2f;
                canvas.drawLine(centerX, middle - half, centerX, middle + half, linePaint);
            }
        }
    }
}
