package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.face.landmark.FaceLandmarkDetector;

import image.beauty.com.imagebeauty.areas.LandmarkPoint;

import java.util.ArrayList;
import java.util.List;

/** Face detection for the beauty tools. */
final class FaceLandmarks {
    /**
     * The landmarks of the face in the picture file, scaled to the bitmap the tools edit (which
     * may have been decoded smaller); null when no face is found.
     */
    static ArrayList<LandmarkPoint> detect(String imagePath, Bitmap bitmap) {
        List<PointF> found = FaceLandmarkDetector.detect(imagePath);
        if (found == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int fileSide = Math.max(options.outWidth, options.outHeight);
        float scale = fileSide > 0 ? Math.max(bitmap.getWidth(), bitmap.getHeight()) / (float) fileSide : 1;
        ArrayList<LandmarkPoint> points = new ArrayList<>();
        for (PointF point : found) {
            points.add(new LandmarkPoint(point.x * scale, point.y * scale));
        }
        return points;
    }
}
