/*
 * Keeps the image view square by making its height equal to the width it is offered. For example,
 * a 300 by 500 spec measures as 300 by 300.
 */
package com.belrovo.mydoctor.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Class to create a perfect square referring to width.
 */
public class SquareImageView extends ImageView {


    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This constructor exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquareImageView(Context context, AttributeSet attrs,
                           int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only the size of the width spec is used, whatever its mode. super.onMeasure is not
        // called, so the drawable's own size has no effect.
        int size = width;
        setMeasuredDimension(size, size);
    }
}
