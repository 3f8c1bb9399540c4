/*
 * Dims the camera preview outside a plate-sized frame and outlines that frame in green. The frame
 * is taken from EasyPrBiz.getDefRectFrame each time the view draws.
 */
package com.yc.parkcharge2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 摄像头预览遮罩层：暗色背景上画出车牌取景框
 */
public class EasyPRPreViewMaskLayer extends View {

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint();

    public EasyPRPreViewMaskLayer(Context context) {
        this(context, null);
    }

    public EasyPRPreViewMaskLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 0x60 is 96 of 255, so the area outside the frame is covered by black at about 38%
        // opacity.
        maskPaint.setColor(Color.argb(0x60, 0, 0, 0));
        framePaint.setColor(Color.GREEN);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
    }

    public void onStart() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect frame = EasyPrBiz.getDefRectFrame(getContext());
        int width = getWidth();
        int height = getHeight();
        // dim everything outside the frame
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);
        canvas.drawRect(frame, framePaint);
    }
}
