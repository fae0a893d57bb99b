// Stand-in for the com.willy rating bar: a small bar of five stars. A touch sets the rating to the
// star under the finger; every change of the rating is reported to OnRatingChangeListener
// (fromUser is true for a touch, false for setRating).
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BaseRatingBar extends View {
    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    /**
     * Fixed at five in this stub, which ignores all XML attributes, unlike the library, whose star
     * count and step size can be set.
     */
    private static final int NUM_STARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private OnRatingChangeListener listener;
    private float rating;

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        setRating(rating, false);
    }

    private void setRating(float rating, boolean fromUser) {
        rating = Math.max(0, Math.min(NUM_STARS, rating));
        if (rating == this.rating) {
            return;
        }
        this.rating = rating;
        invalidate();
        if (listener != null) {
            listener.onRatingChange(this, rating, fromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (NUM_STARS * 40 * density), widthMeasureSpec),
                resolveSize((int) (40 * density), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return false;
        }
        // Each touch maps straight to a whole star, e.g. a touch at 0.3 of the width gives
        // ceil(1.5) = 2, with no step size or indicator setting honoured.
        setRating((float) Math.ceil(event.getX() * NUM_STARS / getWidth()), true);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = getWidth() / (float) NUM_STARS;
        float outer = Math.min(slot, getHeight()) * 0.45f;
        for (int i = 0; i < NUM_STARS; i++) {
            star.reset();
            for (int k = 0; k < 10; k++) {
                double angle = -Math.PI / 2 + k * Math.PI / 5;
                float radius = k % 2 == 0 ? outer : outer * 0.4f;
                float x = (i + 0.5f) * slot + (float) (radius * Math.cos(angle));
                float y = getHeight() / 2f + (float) (radius * Math.sin(angle));
                if (k == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            paint.setColor(i < rating ? 0xFFFFC107 : 0xFFBDBDBD);
            canvas.drawPath(star, paint);
        }
    }
}
