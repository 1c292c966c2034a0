/*
 * Draws a rating bar as a row of star images, with a separate drawable for each position, in place
 * of the base drawing. onDraw works out one square star size from the view's width and height and
 * centers the row horizontally. Positions up to the whole part of the rating get the active image
 * and the rest the inactive one. Each image is turned into a bitmap by drawableToBitmap and scaled
 * before it is drawn.
 */
package com.belrovo.mydoctor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatRatingBar;
import android.util.AttributeSet;

import com.belrovo.mydoctor.R;

/**
 * Showing star rating bars with numbers
 */
public class NumberRatingBar extends android.support.v7.widget.AppCompatRatingBar {

    /**
     * Indexed by star position, so with five entries getNumStars() must not exceed five. The same
     * holds for the inactive images.
     */
    private int[] imagesActive = {R.drawable.star1_active,
            R.drawable.star2_active,
            R.drawable.star3_active,
            R.drawable.star4_active,
            R.drawable.star5_active };

    private int[] imagesInactive = {R.drawable.star1_inactive,
            R.drawable.star2_inactive,
            R.drawable.star3_inactive,
            R.drawable.star4_inactive,
            R.drawable.star5_inactive };

    public NumberRatingBar(Context context) {
        super(context);

    }

    public NumberRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public NumberRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Renders the drawable at its intrinsic size into a new ARGB bitmap. The drawable must report
     * a positive intrinsic width and height.
     */
    private Bitmap drawableToBitmap (Context mcontext,int drawableId) {

        Drawable drawable = ContextCompat.getDrawable(mcontext, drawableId);

        if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.LOLLIPOP){
            drawable = (DrawableCompat.wrap(drawable)).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {

        int i, numStars = getNumStars();
        float spaceSize;

        float rating = getRating();
        getResources();
        Paint mPaint = new Paint();

        int w = getWidth();
        int h = getHeight();

        // Example: w=500, h=100, 5 stars gives 500/5-32=68, which is below h-16=84, so
        // imageSize=68.
        int initialImageSize = ((w / numStars) - 32);
        int halfPadding = 16;

        int tempWidth = (h - halfPadding);

        final int imageSize;
        imageSize = initialImageSize > tempWidth ? tempWidth : initialImageSize;

        // Centers the stars vertically: (100/2)-(68/2)=16 in the example.
        int initialPaddingHeight = ((h / 2) - (imageSize / 2));
        // The step between star origins is spaceSize/numStars, using the larger side. In the
        // example that is 500/5=100.
        spaceSize = (h > w) ? h : w;


        int lefTemp = imageSize + ((numStars - 1) * ((int) spaceSize / numStars));
        // The row spans 68+4*100=468, so the offset is (500-468)/2=16, giving stars at x=16, 116,
        // …, 416. The division is in integers before the result becomes a float.
        float initialOffset = ((w - lefTemp) / 2) ;
        final  float left;

        left = initialOffset;

        for (i = 0; i < numStars; i++) {
            final Bitmap bitmap ;


            // (int) truncates the rating, so 3.5 makes positions 0 to 2 active and the rest
            // inactive.
            if ((int)rating-1 >= i){
                bitmap  = drawableToBitmap(getContext(),imagesActive[i]);

            }else{
                bitmap  = drawableToBitmap( getContext(),imagesInactive[i]);
            }

            // Each star is decoded and scaled again on every draw.
            Bitmap image = Bitmap.createScaledBitmap(bitmap, imageSize, imageSize, true);
            canvas.drawBitmap(image, (left + (i * ((int) spaceSize / numStars))), initialPaddingHeight, mPaint);
            canvas.save();
        }
    }
}
