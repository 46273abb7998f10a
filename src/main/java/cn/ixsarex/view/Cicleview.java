/*
 * Custom view that fills a solid circle in a fixed blue, centred in its bounds with a radius of
 * half its width, drawn over whatever the base View draws.
 */
package cn.ixsarex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class Cicleview extends View {
     Paint paint;

    public Cicleview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        paint= new Paint();
        paint.setColor(Color.parseColor("#3988fe"));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(8);
        // The radius uses only the width, so a view 100 wide and 60 tall gets a radius of 50,
        // which reaches beyond its top and bottom edges.
        canvas.drawCircle(getWidth()/2,getHeight()/2,getWidth()/2,paint);

    }
}
