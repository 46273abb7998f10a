package cn.ixsarex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Rounded option button of a single-choice group. setBackGround gives its colours and corner
 * radius once; setClick then marks it chosen or not and fills it with the given colour, and
 * setEnabled(false, color) greys it out.
 */
public class CustomButton extends AppCompatTextView {
    private static final int TEXT_SELECTED = Color.parseColor("#4B8AFE");
    private static final int TEXT_NORMAL = Color.parseColor("#333333");
    private static final int TEXT_DISABLED = Color.parseColor("#999999");

    private final GradientDrawable background = new GradientDrawable();
    private int normalColor = Color.parseColor("#F5F5F5");

    public CustomButton(Context context) {
        this(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    /**
     * @param normalColor   fill when not chosen; also the outline colour
     * @param selectedColor fill when chosen
     * @param radius        corner radius in dp; a radius above half the height gives round ends
     * @param selected      whether the button starts chosen
     */
    public void setBackGround(int normalColor, int selectedColor, int radius, boolean selected) {
        this.normalColor = normalColor;
        background.setCornerRadius(radius * getResources().getDisplayMetrics().density);
        setBackground(background);
        setClick(selected, selected ? selectedColor : normalColor);
    }

    /**
     * Marks the button chosen or not and fills it with color. A chosen button gets a blue
     * outline and blue text.
     */
    public void setClick(boolean selected, int color) {
        setSelected(selected);
        background.setColor(color);
        int stroke = Math.max(1, (int) getResources().getDisplayMetrics().density);
        background.setStroke(stroke, selected ? TEXT_SELECTED : normalColor);
        if (getBackground() != background) {
            setBackground(background);
        }
        if (isEnabled()) {
            setTextColor(selected ? TEXT_SELECTED : TEXT_NORMAL);
        }
    }

    /**
     * Enables or disables the button and fills it with color. A disabled button is never chosen
     * and ignores taps.
     */
    public void setEnabled(boolean enabled, int color) {
        setEnabled(enabled);
        if (!enabled) {
            setSelected(false);
        }
        background.setColor(color);
        background.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density),
                enabled && isSelected() ? TEXT_SELECTED : color);
        if (getBackground() != background) {
            setBackground(background);
        }
        setTextColor(enabled ? (isSelected() ? TEXT_SELECTED : TEXT_NORMAL) : TEXT_DISABLED);
    }
}
