// Stand-in for TwinklingRefreshLayout's bottom view (com.lcodecore.tkrefreshlayout.footer.BallPulseView), not served on Maven Central.
package com.lcodecore.tkrefreshlayout.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** Load-more footer: three balls in a row, shown by the layout while it loads more. */
public class BallPulseView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public BallPulseView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.GRAY);
    }

    /** Colour of the balls. */
    public void setAnimatingColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (50 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 4 * density;
        float gap = 12 * density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int i = -1; i <= 1; i++) {
            canvas.drawCircle(cx + i * gap, cy, radius, paint);
        }
    }
}
