/*
 * Draws CustomRoundAngleImageView into a bitmap, with a red drawable stretched over the whole
 * view. It checks that corner pixels turn transparent only when the view is larger than the
 * rounding.
 */
package com.evredex.autologin;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomRoundAngleImageViewTest {

    @Test
    public void clipsTheCornersOnlyWhenLargerThanThem() {
        Bitmap large = draw(100, 50);
        assertEquals(Color.TRANSPARENT, large.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, large.getPixel(99, 49));
        assertEquals(Color.RED, large.getPixel(50, 25));
        // (12, 0) lies on the top edge past the rounded corner, so it stays red, while (0, 0) is
        // cut.
        assertEquals(Color.RED, large.getPixel(12, 0));

        // A 10 by 10 view is not larger than the corners, so its corner pixel is left unclipped.
        assertEquals(Color.RED, draw(10, 10).getPixel(0, 0));
    }

    private static Bitmap draw(int width, int height) {
        CustomRoundAngleImageView view = new CustomRoundAngleImageView(RuntimeEnvironment.getApplication());
        view.setImageDrawable(new ColorDrawable(Color.RED));
        view.setScaleType(CustomRoundAngleImageView.ScaleType.FIT_XY);
        // Measuring with EXACTLY specs and laying out to the same box gives the view exactly width
        // by height pixels before it draws.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
