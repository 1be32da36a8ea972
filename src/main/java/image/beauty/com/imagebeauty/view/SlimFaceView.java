package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Shows the slim-face result: the picture drawn through a mesh whose points are pushed aside. */
public class SlimFaceView extends View {
    /** Cells of the mesh along each side. */
    private static final int MESH = 40;
    public Bitmap bitmap;
    public int bitmapWidth;
    public int bitmapHeight;
    /** The pushes made by hand, each {fromX, fromY, toX, toY, radius} in the picture's pixels. */
    public ArrayList<float[]> points = new ArrayList<>();
    private float[] original;
    private float[] verts;
    private boolean auto = true;
    private float downX;
    private float downY;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public SlimFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Forgets the picture, the mesh and the pushes. */
    public void reset() {
        bitmap = null;
        original = null;
        verts = null;
        points = new ArrayList<>();
        auto = true;
        invalidate();
    }

    /** An even mesh over the picture, so that it is first drawn unchanged. */
    public void initMesh(Bitmap bitmap) {
        original = new float[(MESH + 1) * (MESH + 1) * 2];
        for (int row = 0, index = 0; row <= MESH; row++) {
            for (int column = 0; column <= MESH; column++) {
                original[index++] = bitmap.getWidth() * column / (float) MESH;
                original[index++] = bitmap.getHeight() * row / (float) MESH;
            }
        }
        verts = original.clone();
    }

    /** In manual mode a drag on the picture pushes it along. */
    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public boolean isAuto() {
        return auto;
    }

    /** Builds the mesh again: the given pushes, then the ones made by hand. */
    public void applyWarps(List<float[]> warps) {
        verts = original.clone();
        for (float[] warp : warps) {
            warp(warp);
        }
        for (float[] warp : points) {
            warp(warp);
        }
        invalidate();
    }

    /**
     * Moves each mesh point near the push's start along the push, the nearer the further; the
     * points on the picture's edge stay, so that the picture keeps its outline.
     */
    private void warp(float[] push) {
        float moveX = push[2] - push[0];
        float moveY = push[3] - push[1];
        float move = moveX * moveX + moveY * moveY;
        float radiusSquare = push[4] * push[4];
        for (int i = 0; i < verts.length; i += 2) {
            int row = i / 2 / (MESH + 1);
            int column = i / 2 % (MESH + 1);
            if (row == 0 || column == 0 || row == MESH || column == MESH) {
                continue;
            }
            float dx = verts[i] - push[0];
            float dy = verts[i + 1] - push[1];
            float distanceSquare = dx * dx + dy * dy;
            if (distanceSquare < radiusSquare) {
                float ratio = (radiusSquare - distanceSquare) / (radiusSquare - distanceSquare + move);
                ratio *= ratio;
                verts[i] += ratio * moveX;
                verts[i + 1] += ratio * moveY;
            }
        }
    }

    /** The picture as the mesh shows it, at the picture's size. */
    public Bitmap getResultBitmap() {
        Bitmap result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmapMesh(bitmap, MESH, MESH, verts, 0, null, 0, paint);
        return result;
    }

    private Matrix displayMatrix() {
        return BeautyImageView.fitMatrix(bitmapWidth, bitmapHeight, getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null && verts != null) {
            canvas.concat(displayMatrix());
            canvas.drawBitmapMesh(bitmap, MESH, MESH, verts, 0, null, 0, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (auto || verts == null) {
            return super.onTouchEvent(event);
        }
        Matrix inverse = new Matrix();
        displayMatrix().invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = point[0];
            downY = point[1];
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float[] push = {downX, downY, point[0], point[1], Math.min(bitmapWidth, bitmapHeight) / 8f};
            points.add(push);
            warp(push);
            invalidate();
        }
        return true;
    }
}
