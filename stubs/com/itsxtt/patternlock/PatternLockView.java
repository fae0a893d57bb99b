// Stand-in for the com.itsxtt pattern lock view: a small 3x3 dot grid. A finger drag selects the
// dots it passes (ids 0..8, row by row) in order; lifting the finger hands the ids to
// OnPatternListener.onComplete. A true answer clears the grid, a false one shows the pattern in
// the error colour until the next touch.
package com.itsxtt.patternlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class PatternLockView extends View {
    public interface OnPatternListener {
        boolean onComplete(ArrayList<Integer> ids);
    }

    private final ArrayList<Integer> selected = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private boolean error;

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    private float centerX(int id) {
        return (id % 3 + 0.5f) * getWidth() / 3f;
    }

    private float centerY(int id) {
        return (id / 3 + 0.5f) * getHeight() / 3f;
    }

    private float cell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selected.clear();
                error = false;
                // fall through: the first touch may already hit a dot
            case MotionEvent.ACTION_MOVE:
                for (int id = 0; id < 9; id++) {
                    if (!selected.contains(id) && Math.hypot(event.getX() - centerX(id),
                            event.getY() - centerY(id)) < cell() / 3f) {
                        selected.add(id);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!selected.isEmpty() && listener != null) {
                    error = !listener.onComplete(new ArrayList<>(selected));
                }
                if (!error) {
                    selected.clear();
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int active = error ? 0xFFE53935 : 0xFF1E88E5;
        paint.setColor(active);
        paint.setStrokeWidth(cell() / 16f);
        for (int i = 1; i < selected.size(); i++) {
            int from = selected.get(i - 1), to = selected.get(i);
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
        }
        for (int id = 0; id < 9; id++) {
            paint.setColor(selected.contains(id) ? active : 0xFF9E9E9E);
            canvas.drawCircle(centerX(id), centerY(id), cell() / 8f, paint);
        }
    }
}
