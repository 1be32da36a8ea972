/*
 * Runs the tilt-shift blur step of the image editor. onActivityCreated borrows the panel, touch
 * area, hint, seek bar and TiltShiftImageView from the host EditImageActivity and wires them, so
 * editImageActivity must be assigned before that callback. The two mode buttons switch the image
 * view between radial and linear modes, and the seek bar sets the blur radius when released. The
 * image view's callbacks hide or show the panel. BlurMergeTask draws the view's blurred overlay
 * over a source bitmap off the main thread and applies the result, and resetTiltShift returns the
 * activity to mode 0 whether the merge succeeded or not.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.TiltShiftImageView;

public class TiltShiftFragment extends BaseEditFragment implements
        View.OnClickListener {
    public static final String TAG = TiltShiftFragment.class.getName();

    public EditImageActivity editImageActivity;

    private View rootView;
    public LinearLayout tiltShiftPanel;
    LinearLayout radialButton;
    private LinearLayout linearButton;
    public FrameLayout touchArea;
    public TextView blurHint;
    public SeekBar blurSeekBar;
    private ImageView radialIcon, linearIcon;
    private TextView radialText, linearText;
    private TiltShiftImageView tiltShiftImageView;

    public static TiltShiftFragment newInstance() {
        TiltShiftFragment fragment = new TiltShiftFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated once and returned again on later view creations, so the buttons looked up in
        // onActivityCreated stay the same objects.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_tilt_shift, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no host activity nothing is wired, and the buttons and seek bar get no listeners.
        if (editImageActivity != null) {
            tiltShiftPanel = editImageActivity.tiltShiftPanel;
            touchArea = editImageActivity.touchArea;
            blurHint = editImageActivity.blurHint;
            blurSeekBar = editImageActivity.blurSeekBar;
            tiltShiftImageView = editImageActivity.tiltShiftImageView;
            tiltShiftImageView.setActivity(editImageActivity);
            radialButton = (LinearLayout) rootView.findViewById(R.id.tiltshift_radial);
            linearButton = (LinearLayout) rootView.findViewById(R.id.tiltshift_linear);
            radialIcon = (ImageView) rootView.findViewById(R.id.radial_image);
            radialText = (TextView) rootView.findViewById(R.id.radial_text);
            linearIcon = (ImageView) rootView.findViewById(R.id.linear_image);
            linearText = (TextView) rootView.findViewById(R.id.linear_text);
            radialButton.setOnClickListener(this);
            linearButton.setOnClickListener(this);
            blurSeekBar.setOnSeekBarChangeListener(new BlurSeekListener());
            // Forwards touches on the surrounding area to the seek bar, pinned to its vertical center
            touchArea.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Rect seekBarRect = new Rect();
                    blurSeekBar.getHitRect(seekBarRect);
                    // The touch is mapped onto the seek bar. y is pinned to the bar's vertical
                    // middle using integer half height, so top 100 and height 41 give 120. x is
                    // measured from the bar's left edge and clamped to 0 through width. With left
                    // 40 and width 600, a touch at 20 becomes 0 and one at 700 becomes 600, so
                    // drags past either end hold the minimum or the maximum.
                    float seekBarCenterHeight = seekBarRect.top + seekBarRect.height() / 2;
                    float x = event.getX() - seekBarRect.left;
                    if (x < 0) {
                        x = 0f;
                    } else if (x > seekBarRect.width()) {
                        x = seekBarRect.width();
                    }
                    // The copied event keeps the original times, action and meta state, so the
                    // seek bar sees an ordinary touch sequence and reports progress changes as
                    // fromUser.
                    MotionEvent mockEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, seekBarCenterHeight, event.getMetaState());
                    return blurSeekBar.onTouchEvent(mockEvent);
                }
            });
            // The image view gets these two callbacks; each changes visibility only when the panel
            // is in the opposite state.
            tiltShiftImageView.setTiltShiftImageViewTouchListener(new TiltShiftImageView.TiltShiftTouchListener() {
                @Override
                public void hidePanel() {
                    if (tiltShiftPanel != null && tiltShiftPanel.getVisibility() == View.VISIBLE) {
                        tiltShiftPanel.setVisibility(View.GONE);
                    }
                }

                @Override
                public void showPanel() {
                    if (tiltShiftPanel != null && tiltShiftPanel.getVisibility() == View.GONE) {
                        tiltShiftPanel.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The chosen button gets its selected icon and the accent text colour, and the other gets
        // its plain icon and white text.
        if (v == radialButton) {
            radialIcon.setImageResource(R.drawable.tiltshift_radial_select_icon);
            radialText.setTextColor(0xff22cc9a);
            linearIcon.setImageResource(R.drawable.tiltshift_linear_icon);
            linearText.setTextColor(0xffffffff);
            tiltShiftImageView.setRadialMode();
        } else if (v == linearButton) {
            radialIcon.setImageResource(R.drawable.tiltshift_radial_icon);
            radialText.setTextColor(0xffffffff);
            linearIcon.setImageResource(R.drawable.tiltshift_linear_select_icon);
            linearText.setTextColor(0xff22cc9a);
            // Linear mode goes through modeController, which may be null; in that case only the
            // button look changes.
            if (tiltShiftImageView.modeController != null) {
                tiltShiftImageView.modeController.switchMode(1);
            }
        } else {
            return;
        }
        // The bottom bar appears only after one of the two mode buttons is pressed; clicks from
        // any other view return before this.
        editImageActivity.bottomBar.setVisibility(View.VISIBLE);
    }

    final class BlurSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the hint; programmatic progress changes are ignored.
            if (!fromUser) {
                return;
            }
            // Cancels a pending hide so the hint is not hidden by an earlier drag's task.
            blurHint.removeCallbacks(hideHintTask);
            if (blurHint.getVisibility() == View.GONE) {
                blurHint.setVisibility(View.VISIBLE);
            }
            blurHint.setText(String.valueOf(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The blur radius is a tenth of the progress, truncated: progress 57 gives 5, and
            // anything under 10 gives 0. It is applied once on release, not during the drag.
            tiltShiftImageView.setBlurRadius((int) (seekBar.getProgress() * 0.1f));
            // The hint fades 500 ms after release unless a new drag cancels the task first.
            blurHint.postDelayed(hideHintTask, 500);
        }
    }

    /**
     * Starts a 500 ms fade and sets the hint GONE in the same step; onProgressChanged makes it
     * visible again.
     */
    private Runnable hideHintTask = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
            alphaAnimation.setDuration(500);
            blurHint.startAnimation(alphaAnimation);
            blurHint.setVisibility(View.GONE);
        }
    };

    /**
     * Every step sits in one try block that ignores exceptions. If a view was not wired by
     * onActivityCreated, the reset stops at the first failing step and the later steps are
     * skipped.
     */
    public final void resetTiltShift() {
        try {
            // editMode 0 and pager page 0 return the activity to its main panel. The image view is
            // reset and hidden, and both mode buttons go back to their unselected look.
            editImageActivity.editMode = 0;
            editImageActivity.viewPager.setCurrentItem(0);
            editImageActivity.mainPanel.setVisibility(View.VISIBLE);
            if (tiltShiftImageView != null) {
                tiltShiftImageView.reset();
                tiltShiftImageView.mode = 5;
                tiltShiftImageView.clearState();
                tiltShiftImageView.setVisibility(View.GONE);
            }
            editImageActivity.effectPanel.setVisibility(View.GONE);
            editImageActivity.hintText.setText("");
            radialIcon.setImageResource(R.drawable.tiltshift_radial_icon);
            radialText.setTextColor(0xffffffff);
            linearIcon.setImageResource(R.drawable.tiltshift_linear_icon);
            linearText.setTextColor(0xffffffff);
            editImageActivity.bottomBar.setVisibility(View.GONE);
            tiltShiftPanel.setVisibility(View.GONE);
            blurHint.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Started with the source bitmap as its only argument; params[0] is read and any further
     * bitmaps are ignored.
     */
    public final class BlurMergeTask extends AsyncTask<Bitmap, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // getTiltShiftBitmap is called here on the background thread, not the main thread.
            Bitmap tiltshiftBitmap = tiltShiftImageView.getTiltShiftBitmap();
            Bitmap srcBitmap = params[0];
            // A null or recycled bitmap on either side yields null, which onPostExecute turns into
            // restoring the original.
            if (tiltshiftBitmap != null && !tiltshiftBitmap.isRecycled() && srcBitmap != null && !srcBitmap.isRecycled()) {
                int srcWidth = srcBitmap.getWidth(), srcHeight = srcBitmap.getHeight();
                // The merge is sized to the source and uses ARGB_4444, which takes two bytes per
                // pixel with four bits per channel.
                Bitmap mergedBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(mergedBitmap);
                canvas.drawBitmap(srcBitmap, 0, 0, null);
                // The overlay is stretched over the whole source and drawn after it, so it lies on
                // top. For example, a 750x500 overlay on a 3000x2000 source is scaled by 4 in both
                // directions.
                canvas.drawBitmap(tiltshiftBitmap, null, new Rect(0, 0, srcWidth, srcHeight), null);
                return mergedBitmap;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // On failure the original bitmap is restored, the step is reset and a toast is shown.
            // On success the merge is applied and the step is reset, so the activity leaves
            // tilt-shift mode either way.
            if(result==null){
                editImageActivity.applyBitmap(editImageActivity.originalBitmap);
                resetTiltShift();
                if (getActivity() != null) {
                    try {
                        ToastUtil.makeText(getActivity(),"Edit error").show();
                    } catch (Exception e) {}
                }
                return;
            }
            editImageActivity.applyBitmap(result);
            resetTiltShift();
        }

        /**
         * Cancellation only runs the default handlers, so a cancelled task applies nothing and
         * does not reset the mode.
         */
        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
    }
