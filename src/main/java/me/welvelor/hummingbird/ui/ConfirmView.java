/*
 * Paints the current state with one 8px stroke; animatedWithState() swaps the state and
 * invalidates. While Progressing, onDraw schedules its own redraw every 50 ms, so the arc keeps
 * turning until the state changes.
 */
package me.welvelor.hummingbird.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the state of a config run: a turning blue arc while it runs, a green check on success and
 * a red cross on failure.
 */
public class ConfirmView extends View {
    public enum State { Progressing, Success, Fail }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private State state = State.Progressing;

    public ConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
    }

    public void animatedWithState(State state) {
        this.state = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        switch (state) {
            case Progressing:
                paint.setColor(Color.BLUE);
                // The start angle turns once a second: uptime mod 1000 ms times 0.36 gives 0 to
                // 359.64 degrees, so 2500 ms gives 180; the 270 degree sweep leaves the gap that
                // makes the turn visible.
                canvas.drawArc(8, 8, w - 8, h - 8, SystemClock.uptimeMillis() % 1000 * 0.36f, 270, false, paint);
                postInvalidateDelayed(50);
                break;
            case Success:
                paint.setColor(Color.rgb(0, 160, 0));
                // Points are fractions of the size, so the mark scales: in a 100x100 view the
                // check runs from (25,50) down to (45,70) and then up to (75,30).
                canvas.drawLine(w * 0.25f, h * 0.5f, w * 0.45f, h * 0.7f, paint);
                canvas.drawLine(w * 0.45f, h * 0.7f, w * 0.75f, h * 0.3f, paint);
                break;
            case Fail:
                paint.setColor(Color.RED);
                canvas.drawLine(w * 0.3f, h * 0.3f, w * 0.7f, h * 0.7f, paint);
                canvas.drawLine(w * 0.7f, h * 0.3f, w * 0.3f, h * 0.7f, paint);
                break;
        }
    }
}
