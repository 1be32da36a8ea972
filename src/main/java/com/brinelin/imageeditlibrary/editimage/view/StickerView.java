/*
 * Keeps the placed stickers in insertion order and draws them in that order, so the newest lies on
 * top. It frames the chosen one with a red delete handle at its first corner and a green scale
 * handle at its third. A press picks the delete handle, the scale handle or the topmost sticker
 * under the finger, and later moves either translate that sticker's matrix or scale and turn it.
 * Other code reads the stickers back through getBank, for example to draw them into the picture.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Shows the placed stickers over the picture. A finger on a sticker moves it; the chosen sticker has a
 * handle at its bottom-right corner that scales and turns it and one at its top-left corner that removes it.
 */
public class StickerView extends View {
    private static final int TOUCH_NONE = 0, TOUCH_MOVE = 1, TOUCH_SCALE = 2;

    /**
     * Keys come from nextId, so the first sticker is 1 and ids are not reused after a removal.
     */
    private final LinkedHashMap<Integer, StickerItem> bank = new LinkedHashMap<>();
    private int nextId;
    private StickerItem current;
    private int touchMode = TOUCH_NONE;
    private float lastX, lastY;
    private final float handleRadius;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp in pixels: the touch reach of both handles, their drawn size, and the nearest the
        // finger may come to a sticker's middle while scaling.
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
    }

    /** Places the sticker in the middle of the view and chooses it. */
    public void addBitImage(Bitmap bitmap) {
        // Sizes and centres the sticker from the view's current width and height, so it needs the
        // view laid out; with a zero size the scale is zero.
        current = new StickerItem(bitmap, getWidth(), getHeight());
        bank.put(++nextId, current);
        invalidate();
    }

    /** The placed stickers by id, in the order they were placed (the last one on top). */
    public LinkedHashMap<Integer, StickerItem> getBank() {
        return bank;
    }

    public void clear() {
        bank.clear();
        current = null;
        touchMode = TOUCH_NONE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : bank.values()) {
            canvas.drawBitmap(item.bitmap, item.matrix, bitmapPaint);
        }
        if (current == null) {
            return;
        }
        float[] corners = current.corners();
        Path frame = new Path();
        frame.moveTo(corners[0], corners[1]);
        for (int i = 2; i < 8; i += 2) {
            frame.lineTo(corners[i], corners[i + 1]);
        }
        frame.close();
        canvas.drawPath(frame, framePaint);
        handlePaint.setColor(0xffe53935);
        canvas.drawCircle(corners[0], corners[1], handleRadius, handlePaint);
        // The two crossing lines draw an X on the delete handle.
        canvas.drawLine(corners[0] - handleRadius / 2, corners[1] - handleRadius / 2, corners[0] + handleRadius / 2, corners[1] + handleRadius / 2, framePaint);
        canvas.drawLine(corners[0] - handleRadius / 2, corners[1] + handleRadius / 2, corners[0] + handleRadius / 2, corners[1] - handleRadius / 2, framePaint);
        handlePaint.setColor(0xff22cc9a);
        canvas.drawCircle(corners[4], corners[5], handleRadius, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = TOUCH_NONE;
                // The delete handle is checked first, so it wins when a tiny sticker's handles
                // overlap.
                if (current != null && current.nearCorner(0, x, y, handleRadius)) {
                    // Removes the map entry whose value is the chosen sticker; that press then
                    // ends with no drag mode.
                    bank.values().remove(current);
                    current = null;
                    invalidate();
                    return true;
                }
                if (current != null && current.nearCorner(2, x, y, handleRadius)) {
                    touchMode = TOUCH_SCALE;
                } else {
                    // A press away from every sticker sets current to null, which drops the frame,
                    // and the false return below stops the rest of this gesture reaching the view.
                    current = topItemAt(x, y);
                    touchMode = current == null ? TOUCH_NONE : TOUCH_MOVE;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return current != null;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_MOVE) {
                    current.matrix.postTranslate(x - lastX, y - lastY);
                } else if (touchMode == TOUCH_SCALE) {
                    scaleAndTurn(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = TOUCH_NONE;
                return true;
            default:
                return true;
        }
    }

    /**
     * Walks back from the last-placed sticker, matching the draw order so the sticker seen on top
     * is the one hit.
     */
    private StickerItem topItemAt(float x, float y) {
        List<StickerItem> items = new ArrayList<>(bank.values());
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).contains(x, y)) {
                return items.get(i);
            }
        }
        return null;
    }

    /** Scales and turns the chosen sticker about its middle as the handle goes from (lastX, lastY) to (x, y). */
    private void scaleAndTurn(float x, float y) {
        float[] center = current.center();
        double lastDistance = Math.hypot(lastX - center[0], lastY - center[1]);
        double distance = Math.hypot(x - center[0], y - center[1]);
        // Skips steps that would divide by almost nothing or let the finger reach the middle.
        // Example: middle (100, 100), handle from (150, 100) to (100, 150): distances 50 and 50
        // give scale 1, and angles 0° and 90° give a 90° turn.
        if (lastDistance < 1 || distance < handleRadius) {
            return;
        }
        float scale = (float) (distance / lastDistance);
        double turn = Math.atan2(y - center[1], x - center[0]) - Math.atan2(lastY - center[1], lastX - center[0]);
        current.matrix.postScale(scale, scale, center[0], center[1]);
        current.matrix.postRotate((float) Math.toDegrees(turn), center[0], center[1]);
    }
}
