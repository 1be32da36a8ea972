package com.mibenex.blurphoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.image.common.bitmap.BitmapUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Shows one picture and lets the finger paint blur onto it or erase the blur again. The whole picture is
 * blurred once (blurBitmap); cacheBitmap holds the blurred pixels wherever strokes put blur and is clear
 * elsewhere, and it is drawn over the sharp source. Strokes and grid squares are kept in picture coordinates
 * from 0 to 1, so they land in the same place at any bitmap size, including the full-size render for saving.
 * Two fingers zoom and move the picture, which is drawn into clipRect.
 */
public class PaintBlurView extends View {
    /** PATH paints freehand lines; GRID paints whole squares of a grid as wide as the brush. */
    public enum Mode {
        PATH, GRID
    }

    public enum Effect {
        BLUR
    }

    /** Longest side the blur is worked out at. */
    private static final int MAX_BLUR_SIDE = 2048;
    private static final float MAX_ZOOM = 5f;

    /** One freehand stroke: points in picture coordinates, width as a share of the picture's width. */
    public static final class Stroke {
        final boolean blur;
        final float width;
        final int order;
        final ArrayList<PointF> points = new ArrayList<>();

        Stroke(boolean blur, float width, int order) {
            this.blur = blur;
            this.width = width;
            this.order = order;
        }
    }

    /** The squares one grid stroke passed over; cell is the square's side as a share of the picture's width. */
    public static final class GridItem {
        final boolean blur;
        final float cell;
        final int order;
        final ArrayList<Long> cells = new ArrayList<>();

        GridItem(boolean blur, float cell, int order) {
            this.blur = blur;
            this.cell = cell;
            this.order = order;
        }
    }

    public Bitmap sourceBitmap;
    public Bitmap blurBitmap;
    public Bitmap cacheBitmap;
    public int rotationDegree;
    public int imageWidth;
    public int imageHeight;
    public ArrayList<Stroke> paths = new ArrayList<>();
    public ArrayList<GridItem> grids = new ArrayList<>();
    public ArrayList<Stroke> undonePaths;
    public ArrayList<GridItem> undoneGrids;
    public int undonePathCount;
    public int undoneGridCount;
    public Mode mode = Mode.PATH;
    /** True while the blur is being worked out. */
    public boolean busy;
    /** True paints blur, false erases it. */
    public boolean erase = true;
    /** Shows the stroke under way: blue for blur, green for the eraser. */
    public Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int paintWidth = 50;
    public boolean magnifier;
    /** Where the picture is drawn on the canvas. */
    public Rect clipRect = new Rect();
    public Rect savedRect;
    public int captureSize;

    private int blurRadius = 28;
    private int radius = 25;
    private boolean isMove;
    private boolean needDrawCircle = true;
    private Effect effect = Effect.BLUR;
    private BlurTask blurTask;
    private int nextOrder;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect fitRect = new Rect();
    private Stroke currentStroke;
    private GridItem currentGrid;
    private boolean touching;
    private float touchX;
    private float touchY;
    private float startDistance;
    private float startMidX;
    private float startMidY;
    private final Rect startRect = new Rect();

    public PaintBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        brushPaint.setColor(0x2298f2);
        brushPaint.setAlpha(127);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeWidth(paintWidth);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2);
        circlePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
    }

    /** Loads the picture, turned as its EXIF says, forgets what was undone and blurs it anew. */
    public void setSrcPath(String path) {
        undonePaths = null;
        undoneGrids = null;
        undonePathCount = 0;
        undoneGridCount = 0;
        rotationDegree = BitmapUtil.readDegree(path);
        sourceBitmap = BitmapUtil.rotate(rotationDegree, BitmapUtil.decodeFile(path));
        imageWidth = sourceBitmap == null ? 0 : sourceBitmap.getWidth();
        imageHeight = sourceBitmap == null ? 0 : sourceBitmap.getHeight();
        fit();
        setEffect(effect);
        invalidate();
    }

    public void setBlurRadius(int radius) {
        blurRadius = radius;
    }

    /** Works the blur out again from the source in the background; busy until it is done. */
    public void setEffect(Effect effect) {
        this.effect = effect;
        if (blurTask != null) {
            blurTask.cancel(false);
            blurTask = null;
            busy = false;
        }
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        busy = true;
        blurTask = new BlurTask(sourceBitmap, blurRadius);
        blurTask.execute();
    }

    public void setErase(boolean erase) {
        this.erase = erase;
    }

    public void setLinePaintWidth(int width) {
        brushPaint.setStrokeWidth(width);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setIsMove(boolean isMove) {
        this.isMove = isMove;
    }

    public void setStartMagnifier(boolean magnifier) {
        this.magnifier = magnifier;
        invalidate();
    }

    public void setNeedDrawCircle(boolean needDrawCircle) {
        this.needDrawCircle = needDrawCircle;
    }

    public void refreshPaths() {
        refresh();
    }

    public void refreshGrids() {
        refresh();
    }

    /** Clears the cache and lays every stroke and grid item on it again, in the order they were made. */
    private void refresh() {
        if (cacheBitmap == null || cacheBitmap.isRecycled() || blurBitmap == null || blurBitmap.isRecycled()) {
            return;
        }
        cacheBitmap.eraseColor(Color.TRANSPARENT);
        ArrayList<Object> items = new ArrayList<Object>(paths);
        items.addAll(grids);
        Collections.sort(items, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                return Integer.compare(orderOf(a), orderOf(b));
            }
        });
        Canvas canvas = new Canvas(cacheBitmap);
        for (Object item : items) {
            apply(canvas, item);
        }
    }

    private static int orderOf(Object item) {
        return item instanceof Stroke ? ((Stroke) item).order : ((GridItem) item).order;
    }

    /** Lays one stroke or grid item on the cache: blurred pixels for blur, cleared pixels for the eraser. */
    private void apply(Canvas canvas, Object item) {
        int width = cacheBitmap.getWidth();
        int height = cacheBitmap.getHeight();
        boolean blur = item instanceof Stroke ? ((Stroke) item).blur : ((GridItem) item).blur;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (blur) {
            paint.setShader(new BitmapShader(blurBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            paint.setColor(Color.BLACK);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        if (item instanceof Stroke) {
            Stroke stroke = (Stroke) item;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(stroke.width * width);
            canvas.drawPath(pathOf(stroke, 0, 0, width, height), paint);
        } else {
            GridItem grid = (GridItem) item;
            for (Long cell : grid.cells) {
                canvas.drawRect(cellRect(grid, cell, 0, 0, width), paint);
            }
        }
    }

    /** The stroke's line on a picture drawn at (left, top) in width x height. */
    private static Path pathOf(Stroke stroke, float left, float top, float width, float height) {
        Path path = new Path();
        PointF first = stroke.points.get(0);
        path.moveTo(left + first.x * width, top + first.y * height);
        for (PointF point : stroke.points) {
            path.lineTo(left + point.x * width, top + point.y * height);
        }
        if (stroke.points.size() == 1) {
            path.lineTo(left + first.x * width + 0.1f, top + first.y * height);
        }
        return path;
    }

    /** The square of a grid cell on a picture drawn at (left, top) and width wide. */
    private static RectF cellRect(GridItem grid, long cell, float left, float top, float width) {
        float side = grid.cell * width;
        float x = left + (cell >> 32) * side;
        float y = top + (int) cell * side;
        return new RectF(x, y, x + side, y + side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Centres the whole picture in the view. */
    private void fit() {
        if (imageWidth <= 0 || imageHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
        int width = Math.round(imageWidth * scale);
        int height = Math.round(imageHeight * scale);
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        fitRect.set(left, top, left + width, top + height);
        clipRect.set(fitRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap == null || sourceBitmap.isRecycled() || clipRect.isEmpty()) {
            return;
        }
        drawPicture(canvas);
        if (!touching || isMove) {
            return;
        }
        if (needDrawCircle) {
            canvas.drawCircle(touchX, touchY, radius, circlePaint);
        }
        if (magnifier) {
            drawMagnifier(canvas);
        }
    }

    /** The sharp source, the blur laid on it and the stroke under way. */
    private void drawPicture(Canvas canvas) {
        canvas.drawBitmap(sourceBitmap, null, clipRect, bitmapPaint);
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            canvas.drawBitmap(cacheBitmap, null, clipRect, bitmapPaint);
        }
        if (currentStroke != null) {
            canvas.drawPath(pathOf(currentStroke, clipRect.left, clipRect.top, clipRect.width(), clipRect.height()), brushPaint);
        }
        if (currentGrid != null) {
            Paint cellPaint = new Paint(brushPaint);
            cellPaint.setStyle(Paint.Style.FILL);
            for (Long cell : currentGrid.cells) {
                canvas.drawRect(cellRect(currentGrid, cell, clipRect.left, clipRect.top, clipRect.width()), cellPaint);
            }
        }
    }

    /** A square in the corner away from the finger showing the place under it twice as large. */
    private void drawMagnifier(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight()) / 3;
        int left = touchX < getWidth() / 2f && touchY < size * 1.5f ? getWidth() - size : 0;
        Rect frame = new Rect(left, 0, left + size, size);
        canvas.save();
        canvas.clipRect(frame);
        canvas.drawColor(Color.BLACK);
        canvas.translate(frame.centerX(), frame.centerY());
        canvas.scale(2, 2);
        canvas.translate(-touchX, -touchY);
        drawPicture(canvas);
        canvas.restore();
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sourceBitmap == null || clipRect.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                isMove = false;
                touchX = event.getX();
                touchY = event.getY();
                startItem();
                addPoint(touchX, touchY);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // A second finger turns the gesture into zooming and moving; the stroke is dropped.
                    currentStroke = null;
                    currentGrid = null;
                    isMove = true;
                    startDistance = distance(event);
                    startMidX = (event.getX(0) + event.getX(1)) / 2;
                    startMidY = (event.getY(0) + event.getY(1)) / 2;
                    startRect.set(clipRect);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isMove) {
                    if (event.getPointerCount() >= 2) {
                        zoom(event);
                    }
                } else {
                    touchX = event.getX();
                    touchY = event.getY();
                    addPoint(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isMove) {
                    finishItem();
                }
                touching = false;
                isMove = false;
                currentStroke = null;
                currentGrid = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                isMove = false;
                currentStroke = null;
                currentGrid = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** Scales the picture by how far the fingers spread, about the point between them, and moves it with them. */
    private void zoom(MotionEvent event) {
        if (startDistance <= 0 || startRect.isEmpty()) {
            return;
        }
        float scale = distance(event) / startDistance;
        float width = Math.max(fitRect.width(), Math.min(fitRect.width() * MAX_ZOOM, startRect.width() * scale));
        scale = width / startRect.width();
        float midX = (event.getX(0) + event.getX(1)) / 2;
        float midY = (event.getY(0) + event.getY(1)) / 2;
        float left = midX - (startMidX - startRect.left) * scale;
        float top = midY - (startMidY - startRect.top) * scale;
        clipRect.set(Math.round(left), Math.round(top), Math.round(left + width), Math.round(top + startRect.height() * scale));
    }

    private void startItem() {
        float share = (float) paintWidth / clipRect.width();
        if (mode == Mode.GRID) {
            currentGrid = new GridItem(erase, share, nextOrder++);
        } else {
            currentStroke = new Stroke(erase, share, nextOrder++);
        }
    }

    /** Adds the view point (x, y) to the stroke, or the grid square under it to the grid item. */
    private void addPoint(float x, float y) {
        float u = (x - clipRect.left) / clipRect.width();
        float v = (y - clipRect.top) / clipRect.height();
        if (currentStroke != null) {
            currentStroke.points.add(new PointF(u, v));
        } else if (currentGrid != null && u >= 0 && u < 1 && v >= 0 && v < 1) {
            // Squares are counted in picture widths down the picture too, so they stay square.
            long column = (long) (u / currentGrid.cell);
            long row = (long) (v * clipRect.height() / clipRect.width() / currentGrid.cell);
            long cell = column << 32 | row;
            if (!currentGrid.cells.contains(cell)) {
                currentGrid.cells.add(cell);
            }
        }
    }

    /** Keeps the finished stroke or grid item, lays it on the cache and ends what could be redone in its mode. */
    private void finishItem() {
        Object item = null;
        if (currentStroke != null) {
            paths.add(currentStroke);
            undonePaths = null;
            undonePathCount = 0;
            item = currentStroke;
        } else if (currentGrid != null && !currentGrid.cells.isEmpty()) {
            grids.add(currentGrid);
            undoneGrids = null;
            undoneGridCount = 0;
            item = currentGrid;
        }
        if (item != null && cacheBitmap != null && !cacheBitmap.isRecycled() && blurBitmap != null && !blurBitmap.isRecycled()) {
            apply(new Canvas(cacheBitmap), item);
        }
    }

    /** Blurs a copy of the source's pixels off the main thread, then makes blurBitmap and a cache of its size. */
    private final class BlurTask extends AsyncTask<Void, Void, int[]> {
        private final int[] pixels;
        private final int width;
        private final int height;
        private final int radius;

        BlurTask(Bitmap source, int radius) {
            float scale = Math.min(1f, (float) MAX_BLUR_SIDE / Math.max(source.getWidth(), source.getHeight()));
            Bitmap input = scale < 1f ? Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale),
                    Math.round(source.getHeight() * scale), true) : source;
            width = input.getWidth();
            height = input.getHeight();
            pixels = new int[width * height];
            input.getPixels(pixels, 0, width, 0, 0, width, height);
            if (input != source) {
                input.recycle();
            }
            this.radius = radius;
        }

        @Override
        protected int[] doInBackground(Void... params) {
            blur(pixels, width, height, radius);
            return pixels;
        }

        @Override
        protected void onPostExecute(int[] result) {
            if (blurTask != this) {
                return;
            }
            blurTask = null;
            BitmapUtil.recycle(blurBitmap);
            blurBitmap = Bitmap.createBitmap(result, width, height, Bitmap.Config.ARGB_8888);
            if (cacheBitmap == null || cacheBitmap.isRecycled() || cacheBitmap.getWidth() != width || cacheBitmap.getHeight() != height) {
                BitmapUtil.recycle(cacheBitmap);
                cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            refresh();
            busy = false;
            invalidate();
        }
    }

    /** Blurs the pixels in place: three box blurs of half the radius each way, which come close to a Gaussian. */
    static void blur(int[] pixels, int width, int height, int radius) {
        int box = Math.max(1, radius / 2);
        int[] turned = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxRows(pixels, turned, width, height, box);
            boxRows(turned, pixels, height, width, box);
        }
    }

    /** Averages each row of in (width x height) over 2r+1 pixels, edges repeated, and writes it turned into out. */
    private static void boxRows(int[] in, int[] out, int width, int height, int r) {
        int size = 2 * r + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0;
            int red = 0;
            int green = 0;
            int blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(Math.max(i, 0), width - 1)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = (a / size) << 24 | (red / size) << 16 | (green / size) << 8 | blue / size;
                int add = in[row + Math.min(x + r + 1, width - 1)];
                int remove = in[row + Math.max(x - r, 0)];
                a += (add >>> 24) - (remove >>> 24);
                red += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                green += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                blue += (add & 0xff) - (remove & 0xff);
            }
        }
    }
}
