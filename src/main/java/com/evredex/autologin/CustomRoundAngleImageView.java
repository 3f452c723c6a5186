/*
 * An ImageView that clips its drawing to a rectangle with rounded corners of radius 12 pixels.
 * onLayout caches the view's size in width and height, and onDraw builds the rounded path from
 * those cached values, clips the canvas to it, and only then lets ImageView draw the image. On
 * releases before API 18 the view switches to a software layer so that the clip takes effect.
 */
package com.evredex.autologin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class CustomRoundAngleImageView extends ImageView {
    /***
     * 弧度
     */
    private static final float RADIUS = 12;

    /***
     * 控件宽
     */
     float width ;
    /***
     * 控件高
     */
     float height;

    public CustomRoundAngleImageView(Context context) {
        this(context, null);
        init(context, null);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /***
     * 初始化操作
     */
    private void init(Context context, AttributeSet attrs) {
        // Hardware-accelerated canvases do not support clipPath before API 18, so older devices
        // render this view in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // onDraw reads these cached sizes instead of calling getWidth and getHeight, so no
        // clipping happens until a layout pass has run.
        width = getWidth();
        height = getHeight();
    }

    /***
     * 用圆角路径裁剪画布后再绘制图片
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Before layout both sizes are 0, so the image draws unclipped, and views smaller than the
        // radius are also left square. For a 100 by 50 view, the path runs along the edges from
        // (12,0) to (88,0). Each quadratic curve uses the actual corner, such as (100,0), as its
        // control point, which rounds the corner.
        if (width >= RADIUS && height > RADIUS) {
            Path path = new Path();
            path.moveTo(RADIUS, 0);
            path.lineTo(width - RADIUS, 0);
            path.quadTo(width, 0, width, RADIUS);
            path.lineTo(width, height - RADIUS);
            path.quadTo(width, height, width - RADIUS, height);
            path.lineTo(RADIUS, height);
            path.quadTo(0, height, 0, height - RADIUS);
            path.lineTo(0, RADIUS);
            path.quadTo(0, 0, RADIUS, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
