package image.beauty.com.imagebeauty.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.AsyncTask;

import com.face.landmark.FaceLandmarkDetector;

import image.beauty.com.imagebeauty.BeautyActivity;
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

    /**
     * Detects the face of the picture file given to execute, away from the main thread; then keeps
     * the result in the activity, closes the progress dialog and lets the tool set itself up.
     */
    abstract static class Task extends AsyncTask<String, Void, ArrayList<LandmarkPoint>> {
        private final BeautyActivity activity;
        private final Dialog progressDialog;
        private final Bitmap bitmap;

        Task(BeautyActivity activity, Dialog progressDialog) {
            this.activity = activity;
            this.progressDialog = progressDialog;
            bitmap = activity.sourceBitmap;
        }

        @Override
        protected ArrayList<LandmarkPoint> doInBackground(String... paths) {
            return detect(paths[0], bitmap);
        }

        @Override
        protected void onPostExecute(ArrayList<LandmarkPoint> points) {
            activity.facePoints = points;
            activity.hasFace = points != null;
            progressDialog.dismiss();
            if (!activity.isFinishing()) {
                onDetected();
            }
        }

        /** Sets the tool up for the face found, or for none, and opens its panel. */
        abstract void onDetected();
    }
}
