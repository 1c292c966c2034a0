/*
 * Keeps the image view square by making its width equal to the height it is offered. A 300 by 500
 * spec measures as 500 by 500.
 */
package com.belrovo.mydoctor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Class to create a perfect square referring to height.
 */
public class SquareImageViewHeight extends ImageView {

    public SquareImageViewHeight(Context context) {
        super(context);
    }

    public SquareImageViewHeight(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public SquareImageViewHeight(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The height spec size is taken whatever its mode, and super.onMeasure is skipped, so the
        // image content does not affect the size.
        int size = height;
        setMeasuredDimension(size, size);
    }
}
