package image.beauty.com.imagebeauty.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.areas.LandmarkPoint;

import java.util.ArrayList;

/** A panel whose tool works on the detected face, in auto mode, or where the user touches, in manual mode. */
public abstract class FaceToolFragment extends ToolPanelFragment {
    /** The picture as it was when the panel opened. */
    Bitmap backupBitmap;
    Dialog progressDialog;
    TextView noFaceText;
    ImageView autoManualIcon;
    TextView autoManualText;
    LinearLayout autoManualLayout;
    SeekBar sizeSeekBar;
    FaceDetectTask detectTask;

    /**
     * What the menu does for a face already detected, done once detection ends: no face hides the
     * slider and shows the no-face text; a face measures what the tool needs from it.
     */
    abstract void setUpFace();

    abstract void updateModeView();

    /** Shows auto or manual mode; the switch is offered only with a face. */
    void showAutoManual(boolean auto, boolean face) {
        autoManualIcon.setImageResource(auto ? R.drawable.beauty_ic_auto : R.drawable.beauty_ic_manual);
        autoManualText.setText(auto ? R.string.beauty_auto : R.string.beauty_manual);
        autoManualLayout.setVisibility(face ? View.VISIBLE : View.GONE);
    }

    /**
     * Detects the face of the picture file given to execute, away from the main thread; then keeps
     * the result in the activity, closes the progress dialog and sets the panel up and opens it.
     */
    class FaceDetectTask extends AsyncTask<String, Void, ArrayList<LandmarkPoint>> {
        private final Bitmap bitmap = activity.sourceBitmap;

        @Override
        protected ArrayList<LandmarkPoint> doInBackground(String... paths) {
            return FaceLandmarks.detect(paths[0], bitmap);
        }

        @Override
        protected void onPostExecute(ArrayList<LandmarkPoint> points) {
            activity.facePoints = points;
            activity.hasFace = points != null;
            progressDialog.dismiss();
            if (!activity.isFinishing()) {
                setUpFace();
                updateModeView();
                showPanel();
            }
        }
    }
}
