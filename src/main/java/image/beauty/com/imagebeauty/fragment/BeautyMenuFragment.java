/*
 * Shows the beauty tool menu of the editor and turns each tapped item into a change of the host
 * activity's pager page, panel, edit mode and title. Each click first resets the main image
 * display. Most items then send a local "fragment_name" broadcast carrying the item's title
 * string, and either ask another panel fragment to show itself or prepare that fragment's views
 * and a copy of the bitmap directly, logging an analytics event along the way. On resume, one-shot
 * preference flags written elsewhere jump straight into the lipstick, hair colour or a makeup
 * panel after a short delay. During the first runs an intro slides the item row in; it is counted
 * in shared AppFlags state and switched off for good by a stored preference after the third
 * showing.
 */
package image.beauty.com.imagebeauty.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.utils.AppFlags;
import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;
import com.image.common.bitmap.BitmapUtil;
import com.umeng.analytics.MobclickAgent;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.view.BigEyesView;
import image.beauty.com.imagebeauty.view.HairAndLipColorView;
import image.beauty.com.imagebeauty.view.SlimFaceView;

import java.util.ArrayList;

/** The main fragment that displays edit choices. */
public final class BeautyMenuFragment extends BaseFragment implements View.OnClickListener {
    /** The activity. */
    public BeautyActivity activity;
    /** The root view. */
    private View rootView;
    /** The main layout. */
    private LinearLayout itemLayout;
    /** 图片美化. */
    private LinearLayout retouchLayout;
    /** 美颜滤镜. */
    private LinearLayout beautyFilterLayout;
    /** 美肤. */
    private LinearLayout smootherLayout;
    /** 提亮肤色. */
    private LinearLayout brightSkinLayout;
    /** 肤色. */
    private LinearLayout skinColorLayout;
    /** 发色. */
    private LinearLayout hairColorLayout;
    /** 口红. */
    private LinearLayout lipColorLayout;
    /** 牙齿美白. */
    private LinearLayout teethWhiteLayout;
    /** 大眼. */
    private LinearLayout bigEyesLayout;
    /** 瘦脸. */
    private LinearLayout slimFaceLayout;
    /** 眼神光. */
    private LinearLayout brightEyesLayout;
    /** 腹肌. */
    private LinearLayout absLayout;
    /** 胸肌. */
    private LinearLayout pecsLayout;
    /** 胳膊. */
    private LinearLayout armLayout;
    /** 眉毛. */
    private LinearLayout eyeBrowLayout;
    /** 睫毛. */
    private LinearLayout eyeLashLayout;
    /** 眼影. */
    private LinearLayout eyeShadowLayout;
    /** 美瞳. */
    private LinearLayout contactsLayout;
    /** 腮红. */
    private LinearLayout blushLayout;
    /** The go edit layout. */
    private LinearLayout gotoEditLayout;
    /** The back up bitmap. */
    private Bitmap backupBitmap;
    /** translation animator. */
    private ObjectAnimator translationAnimator;
    /** alpha animator. */
    private ObjectAnimator alphaAnimator;
    /** animatinSet. */
    private AnimatorSet introAnimatorSet;
    /** slide-in animator set. */
    private AnimatorSet teethAnimatorSet;
    /** animation delay. */
    private long animDelay;

    /**
     * New instance.
     *
     * @return the fragment
     */
    public static BeautyMenuFragment newInstance () {
        // Takes no arguments and sets no state. The public activity field stays null until
        // something outside this class assigns it, yet the click and resume handlers dereference
        // it.
        return new BeautyMenuFragment();
    }

    /**
     * Inflates the layout only once and returns the same cached root view on later calls, so the
     * lookups and listeners bound in onActivityCreated stay attached to it. The inflate passes no
     * parent, so the root's own layout parameters are not resolved against the container. The
     * cache lasts until onDestroy clears it.
     */
    @Override
    @Nullable
    public final View onCreateView (final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.main_fragment, null);
        }
        return rootView;
    }

    @Override
    public final void onActivityCreated (@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // itemLayout is the row that the intro animators move. Nothing in this class gives it a
        // click listener.
        itemLayout = (LinearLayout) rootView.findViewById(R.id.item_layout);
        retouchLayout = (LinearLayout) rootView.findViewById(R.id.ll_retouch);
        // Every item below uses this fragment as its listener, and onClick tells them apart by
        // comparing the clicked view with these stored fields. A field must stay bound to its view
        // for its branch to be reachable.
        retouchLayout.setOnClickListener(this);
        beautyFilterLayout = (LinearLayout) rootView.findViewById(R.id.ll_beauty_filter);
        beautyFilterLayout.setOnClickListener(this);
        smootherLayout = (LinearLayout) rootView.findViewById(R.id.ll_smoother);
        smootherLayout.setOnClickListener(this);
        brightSkinLayout = (LinearLayout) rootView.findViewById(R.id.ll_bright_skin);
        brightSkinLayout.setOnClickListener(this);
        skinColorLayout = (LinearLayout) rootView.findViewById(R.id.ll_skin_color);
        skinColorLayout.setOnClickListener(this);
        hairColorLayout = (LinearLayout) rootView.findViewById(R.id.ll_hair_color);
        hairColorLayout.setOnClickListener(this);
        lipColorLayout = (LinearLayout) rootView.findViewById(R.id.ll_lip_color);
        lipColorLayout.setOnClickListener(this);
        teethWhiteLayout = (LinearLayout) rootView.findViewById(R.id.ll_teeth_white);
        teethWhiteLayout.setOnClickListener(this);
        bigEyesLayout = (LinearLayout) rootView.findViewById(R.id.ll_big_eyes);
        bigEyesLayout.setOnClickListener(this);
        slimFaceLayout = (LinearLayout) rootView.findViewById(R.id.ll_slim_face);
        slimFaceLayout.setOnClickListener(this);
        brightEyesLayout = (LinearLayout) rootView.findViewById(R.id.ll_bright_eyes);
        brightEyesLayout.setOnClickListener(this);
        absLayout = (LinearLayout) rootView.findViewById(R.id.ll_abs);
        absLayout.setOnClickListener(this);
        pecsLayout = (LinearLayout) rootView.findViewById(R.id.ll_pecs);
        pecsLayout.setOnClickListener(this);
        armLayout = (LinearLayout) rootView.findViewById(R.id.ll_arm);
        armLayout.setOnClickListener(this);
        eyeBrowLayout = (LinearLayout) rootView.findViewById(R.id.ll_eye_brow);
        eyeBrowLayout.setOnClickListener(this);
        eyeLashLayout = (LinearLayout) rootView.findViewById(R.id.ll_eye_lash);
        eyeLashLayout.setOnClickListener(this);
        eyeShadowLayout = (LinearLayout) rootView.findViewById(R.id.ll_eye_shadow);
        eyeShadowLayout.setOnClickListener(this);
        contactsLayout = (LinearLayout) rootView.findViewById(R.id.ll_contacts);
        contactsLayout.setOnClickListener(this);
        blushLayout = (LinearLayout) rootView.findViewById(R.id.ll_blush);
        blushLayout.setOnClickListener(this);
        gotoEditLayout = (LinearLayout) rootView.findViewById(R.id.goto_edit);
        gotoEditLayout.setOnClickListener(this);

        //检测显示动画
        if (AppFlags.needBeautyAnim && getContext() != null) {
            // Two guards stop the intro: the in-memory count reaching 3, or the stored flag
            // already written by an earlier run. Example: on the third showing the count goes from
            // 2 to 3 below, the next check writes the flag, and later process starts skip the
            // intro even though a new process reinitialises the static count.
            if (AppFlags.beautyAnimCount < 3 && !PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_beauty_anim_three_times", false)) {
                introAnimatorSet = new AnimatorSet();
                teethAnimatorSet = new AnimatorSet();
                // The first set runs with zero duration. It moves the row 600 pixels to the left
                // and sets its alpha to 0 at once, so the row starts hidden and out of place
                // before the visible slide.
                translationAnimator = ObjectAnimator.ofFloat(itemLayout, "translationX", 0.0F, -600.0F);
                alphaAnimator = ObjectAnimator.ofFloat(itemLayout, "alpha", 0.0F, 0.0F);
                introAnimatorSet.setDuration(0);
                introAnimatorSet.play(translationAnimator).with(alphaAnimator);
                introAnimatorSet.start();
                // When the instant set ends, fresh animators replace both fields. The second set
                // then slides the row from -600 back to 0 over 1000 ms after a 200 ms delay, with
                // alpha held at 1 so the row stays visible for the whole slide.
                introAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        super.onAnimationEnd(animation);
                        translationAnimator = ObjectAnimator.ofFloat(itemLayout, "translationX", -600.0F, 0.0F);
                        alphaAnimator = ObjectAnimator.ofFloat(itemLayout, "alpha", 1.0F, 1.0F);
                        teethAnimatorSet.setStartDelay(200);
                        teethAnimatorSet.setDuration(1000);
                        teethAnimatorSet.play(translationAnimator).with(alphaAnimator);
                        teethAnimatorSet.start();
                    }
                });
                // The count goes up once for each intro that is set up, not for each intro that
                // finishes.
                AppFlags.beautyAnimCount++;
            }
            // This check sits outside the guard above, so the flag is written on any pass where
            // the count is exactly 3, including passes that skipped the intro. commit() writes the
            // change synchronously on this thread.
            if (AppFlags.beautyAnimCount == 3) {
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("is_beauty_anim_three_times", true).commit();
            }
            AppFlags.needBeautyAnim = false;
        }
    }

    /**
     * Picks a delay, then posts one runnable that checks the one-shot jump flags in a fixed order:
     * lipstick, hair colour, eye shadow, eyelash, eyebrow, blush. Only the first flag found set is
     * handled and cleared on a given resume. Any others stay set and are picked up by later
     * resumes, one per resume.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // The delay is 200 ms once the intro is permanently off, and 1000 ms otherwise. The longer
        // delay covers the case in which onActivityCreated may still have started the row slide.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_beauty_anim_three_times", false)) {
            animDelay = 200;
        } else {
            animDelay = 1000;
        }
        // A Handler built without a Looper argument binds to the calling thread's looper, here the
        // main thread, so the runnable runs where the views can be touched.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // The runnable may fire after the fragment has lost its context during the delay.
                // In that case the whole jump is skipped and the flag stays set for a later
                // resume.
                if (getContext() != null) {
                    //是否进入口红面板
                    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("beauty_lipstick", false)) {
                        // The flag is cleared before the panel opens, so a failure in the try
                        // below does not retry the jump on the next resume. apply() writes to disk
                        // in the background but updates the in-memory value at once.
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("beauty_lipstick", false).apply();
                        try {
                            // The main image is reset before the panel opens, as onClick does
                            // first. The whole jump sits in a try whose failures are dropped, so a
                            // null activity simply ends it.
                            if (activity.mainImage != null) {
                                activity.mainImage.resetDisplay();
                            }
                            //发送广播，更换BottomBar标头
                            Intent intent = new Intent("fragment_name");
                            intent.putExtra("fragment_name", getContext().getResources().getString(R.string.lipstick));
                            // LocalBroadcastManager keeps this title broadcast inside the app's
                            // own process.
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            showLipstickMenu();
                        } catch (Exception e) {
                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("beauty_haircolor", false)) {
                        //是否进入发色面板
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("beauty_haircolor", false).apply();
                        try {
                            if (activity.mainImage != null) {
                                activity.mainImage.resetDisplay();
                            }
                            //发送广播，更换BottomBar标头
                            Intent intent = new Intent("fragment_name");
                            intent.putExtra("fragment_name", getContext().getResources().getString(R.string.hair_color));
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            // showHairColorMenu also calls prepareEdit, which the lipstick jump
                            // above does not.
                            showHairColorMenu();
                        } catch (Exception e) {
                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("beauty_shadow", false)) {
                        //是否进入眼影面板
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("beauty_shadow", false).apply();
                        try {
                            if (activity.mainImage != null) {
                                activity.mainImage.resetDisplay();
                            }
                            //发送广播，更换BottomBar标头
                            Intent intent = new Intent("fragment_name");
                            intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_eye_shadow));
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            // Page 11 with makeupType 5 is the same target that switchToolPanel
                            // picks for the eye shadow item. This jump and a tap on that item
                            // therefore open the panel the same way, except that only the tap logs
                            // an analytics event.
                            if (activity.menuPager != null) {
                                activity.menuPager.setCurrentItem(11);
                            }
                            if (activity.makeupFragment != null) {
                                activity.makeupFragment.makeupType = 5;
                                activity.makeupFragment.showPanel();
                            }
                        } catch (Exception e) {
                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("beauty_eyelash", false)) {
                        //是否进入睫毛面板
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("beauty_eyelash", false).apply();
                        try {
                            if (activity.mainImage != null) {
                                activity.mainImage.resetDisplay();
                            }
                            //发送广播，更换BottomBar标头
                            Intent intent = new Intent("fragment_name");
                            intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_eye_lash));
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            if (activity.menuPager != null) {
                                activity.menuPager.setCurrentItem(11);
                            }
                            if (activity.makeupFragment != null) {
                                // makeupType is set before showPanel is called, the same order
                                // switchToolPanel keeps. The eyebrow and blush branches below use
                                // 7 and 8, which also match their items in switchToolPanel.
                                activity.makeupFragment.makeupType = 4;
                                activity.makeupFragment.showPanel();
                            }
                        } catch (Exception e) {
                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("beauty_eyebrow", false)) {
                        //是否进入眉毛面板
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("beauty_eyebrow", false).apply();
                        try {
                            if (activity.mainImage != null) {
                                activity.mainImage.resetDisplay();
                            }
                            //发送广播，更换BottomBar标头
                            Intent intent = new Intent("fragment_name");
                            intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_eye_brow));
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            if (activity.menuPager != null) {
                                activity.menuPager.setCurrentItem(11);
                            }
                            if (activity.makeupFragment != null) {
                                activity.makeupFragment.makeupType = 7;
                                activity.makeupFragment.showPanel();
                            }
                        } catch (Exception e) {
                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("beauty_blush", false)) {
                        //是否进入腮红面板
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("beauty_blush", false).apply();
                        try {
                            if (activity.mainImage != null) {
                                activity.mainImage.resetDisplay();
                            }
                            //发送广播，更换BottomBar标头
                            Intent intent = new Intent("fragment_name");
                            intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_blush));
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            if (activity.menuPager != null) {
                                activity.menuPager.setCurrentItem(11);
                            }
                            if (activity.makeupFragment != null) {
                                activity.makeupFragment.makeupType = 8;
                                activity.makeupFragment.showPanel();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }, animDelay);
    }

    /**
     * Dispatches on the clicked view by equality against the stored item fields, in a fixed chain.
     * A view that matches none of them gets only the display reset. The reset runs first for every
     * click, including the edit shortcut, and its own failure is ignored so the chosen branch
     * still runs.
     */
    @Override
    public final void onClick(final View v) {
        try {
            if (activity.mainImage != null) {
                activity.mainImage.resetDisplay();
            }
        } catch (Exception e) {
        }
        // Each branch catches and drops its own exceptions, and a branch that copies the picture
        // its memory errors too. If a panel switch fails partway, the title broadcast may already
        // have gone out.
        if (v.equals(retouchLayout)) {
            //图片美化
            try {
                //发送广播，更换BottomBar标头
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.retouch));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                if (activity.menuPager != null) {
                    // The page is switched first. The retouch fragment is then prepared directly:
                    // it gets a backup copy of the source bitmap, edit mode 8 is set on the
                    // activity, the header, undo and redo views are hidden, and the confirm bar
                    // appears.
                    activity.menuPager.setCurrentItem(7);
                }
                if (activity.retouchFragment != null) {
                    RetouchFragment retouchMenu = activity.retouchFragment;
                    // copy(config, true) builds a new mutable bitmap of the same config and full
                    // size. For a large picture this can throw OutOfMemoryError, which is caught
                    // together with the exceptions.
                    retouchMenu.backupBitmap = retouchMenu.activity.sourceBitmap.copy(retouchMenu.activity.sourceBitmap.getConfig(), true);
                    // currentMode is shared activity state that each tool branch overwrites: 8
                    // here, 5 for skin colour, 3 for teeth, 6 for big eyes and 10 for slim face.
                    retouchMenu.activity.currentMode = 8;
                    retouchMenu.activity.headerView.setVisibility(View.GONE);
                    retouchMenu.activity.undoView.setVisibility(View.GONE);
                    retouchMenu.activity.redoView.setVisibility(View.GONE);
                    retouchMenu.activity.confirmBar.setVisibility(View.VISIBLE);
                }
            } catch (Exception | OutOfMemoryError e) {
            }
        } else if (v.equals(beautyFilterLayout)) {
            //美颜滤镜
            try {
                //发送广播，更换BottomBar标头
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_filter));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                if (activity.menuPager != null) {
                    activity.menuPager.setCurrentItem(8);
                }
                if (activity.beautyFilterFragment != null) {
                    activity.beautyFilterFragment.showPanel();
                }
                // The filter event is logged only after the page switch and showPanel return
                // normally. A throw before this line skips the event.
                MobclickAgent.onEvent(activity, "beauty_click_filter");
            } catch (Exception e) {
            }
        } else if (v.equals(smootherLayout)) {
            //美肤
            try {
                // Smoothing and brightening both depend on PhotoProcessing.isSupported(). When it
                // returns false there is no broadcast or page switch, only the unsupported toast.
                if (PhotoProcessing.isSupported()) {
                    //发送广播，更换BottomBar标头
                    Intent intent = new Intent("fragment_name");
                    intent.putExtra("fragment_name", getContext().getResources().getString(R.string.smoother));
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    if (activity.menuPager != null) {
                        activity.menuPager.setCurrentItem(6);
                    }
                    if (activity.smootherFragment != null) {
                        activity.smootherFragment.showPanel();
                    }
                    MobclickAgent.onEvent(activity, "beauty_click_smoother");
                } else {
                    ToastUtil.makeText(getContext(), R.string.unsupport).show();
                }
            } catch (Exception | OutOfMemoryError e) {
            }
        } else if (v.equals(brightSkinLayout)) {
            //提亮肤色
            try {
                if (PhotoProcessing.isSupported()) {
                    //发送广播，更换BottomBar标头
                    Intent intent = new Intent("fragment_name");
                    intent.putExtra("fragment_name", getContext().getResources().getString(R.string.bright_color));
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    if (activity.menuPager != null) {
                        activity.menuPager.setCurrentItem(3);
                    }
                    if (activity.brightSkinFragment != null) {
                        activity.brightSkinFragment.showPanel();
                    }
                    MobclickAgent.onEvent(activity, "beauty_click_brighten");
                } else {
                    ToastUtil.makeText(getContext(), R.string.unsupport).show();
                }
            } catch (Exception | OutOfMemoryError e) {
            }
        } else if (v.equals(skinColorLayout)) {
            //肤色
            try {
                //发送广播，更换BottomBar标头
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.skin_color));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                if (activity.menuPager != null) {
                    activity.menuPager.setCurrentItem(4);
                }
                // Prepares the skin tone fragment in place: mode 5 is set, the header, undo and
                // redo views are hidden when present, the confirm bar is shown and the slider is
                // centred at 50.
                if (activity.skinToneFragment != null) {
                    SkinToneFragment skinToneMenu = activity.skinToneFragment;
                    skinToneMenu.activity.currentMode = 5;
                    if (skinToneMenu.activity.headerView != null) {
                        skinToneMenu.activity.headerView.setVisibility(View.GONE);
                    }
                    if (skinToneMenu.activity.undoView != null) {
                        skinToneMenu.activity.undoView.setVisibility(View.GONE);
                    }
                    if (skinToneMenu.activity.redoView != null) {
                        skinToneMenu.activity.redoView.setVisibility(View.GONE);
                    }
                    skinToneMenu.activity.confirmBar.setVisibility(View.VISIBLE);
                    if (skinToneMenu.seekBar != null) {
                        skinToneMenu.seekBar.setProgress(50);
                    }
                    // The pixel buffers are sized from the current source bitmap, and only when it
                    // is live; for a null or recycled bitmap both array fields keep their earlier
                    // values. Example: a 1200 by 900 picture gives 1,080,000 pixels, so each of
                    // the two int arrays takes about 4.3 MB, and either allocation may raise the
                    // OutOfMemoryError caught below.
                    if (skinToneMenu.activity.sourceBitmap != null && !skinToneMenu.activity.sourceBitmap.isRecycled()) {
                        skinToneMenu.bitmapWidth = skinToneMenu.activity.sourceBitmap.getWidth();
                        skinToneMenu.bitmapHeight = skinToneMenu.activity.sourceBitmap.getHeight();
                        int pixelCount = skinToneMenu.bitmapWidth * skinToneMenu.bitmapHeight;
                        skinToneMenu.srcPixels = new int[pixelCount];
                        skinToneMenu.dstPixels = new int[pixelCount];
                        // getPixels with offset 0 and stride equal to the width fills srcPixels
                        // row by row, so pixel (x, y) lands at index y * width + x. dstPixels is
                        // only allocated here and stays zero-filled.
                        skinToneMenu.activity.sourceBitmap.getPixels(skinToneMenu.srcPixels, 0, skinToneMenu.bitmapWidth, 0, 0, skinToneMenu.bitmapWidth, skinToneMenu.bitmapHeight);
                    }
                    // The compare listener is installed after the buffer step, so it is set even
                    // when the bitmap was not live.
                    skinToneMenu.activity.compareView.setOnCompareTouchListener(new SkinToneCompareTouchListener(skinToneMenu));
                }
                MobclickAgent.onEvent(activity, "beauty_click_skintone");
            } catch (Exception | OutOfMemoryError e) {
            }
        } else if (v.equals(hairColorLayout)) {
            //发色
            try {
                //发送广播，更换BottomBar标头
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.hair_color));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                showHairColorMenu();
                MobclickAgent.onEvent(activity, "beauty_click_haircolor");
            } catch (Exception e) {
            }
        } else if (v.equals(lipColorLayout)) {
            //口红
            try {
                //发送广播，更换BottomBar标头
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.lipstick));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                showLipstickMenu();
                MobclickAgent.onEvent(activity, "beauty_click_lipstick");
            } catch (Exception e) {
            }
        } else if (v.equals(teethWhiteLayout)) {
            //牙齿美白
            try {
                //发送广播，更换BottomBar标头
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.teeth_white));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                // Teeth whitening has no panel fragment in this flow. This fragment drives the
                // activity's colour brush view itself, using mode 3 and its own backupBitmap
                // field, which onDestroy recycles.
                activity.currentMode = 3;
                activity.prepareEdit();
                // a failed setup still reports the click event below
                teethSetup:
                {
                    // Copies the source so the brush works on a separate mutable bitmap. When the
                    // source is null or recycled no copy is made, and backupBitmap keeps whatever
                    // an earlier tap left in it, possibly null.
                    if (activity.sourceBitmap != null && !activity.sourceBitmap.isRecycled()) {
                        try {
                            backupBitmap = activity.sourceBitmap.copy(activity.sourceBitmap.getConfig(), true);
                        } catch (Exception | OutOfMemoryError e) {
                            // On a failed copy the menu pager comes back, the brush panel and
                            // colour view are reset and hidden, the backup is recycled and the
                            // activity returns to its menu. The break then skips the rest of the
                            // setup.
                            if (activity != null) {
                                activity.menuPager.setVisibility(View.VISIBLE);
                                activity.brushPanel.setVisibility(View.GONE);
                                activity.colorView.reset();
                                activity.colorView.setVisibility(View.GONE);
                                BitmapUtil.recycle(backupBitmap);
                                activity.backToMenu();
                            }
                            break teethSetup;
                        }
                    }
                    // The first finger touch on the colour view reveals the compare, undo and redo
                    // controls, which stay hidden until then. Later touches do nothing, because
                    // compareView is already shown.
                    activity.colorView.setOnFingerTouchListener(new HairAndLipColorView.OnCompareTouchListener() {
                        @Override
                        public void onFingerTouch() {
                            if (!activity.compareView.isShown()) {
                                activity.compareView.setVisibility(View.VISIBLE);
                                activity.undoView.setVisibility(View.VISIBLE);
                                activity.redoView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    // Here this is the menu fragment itself. The labelled block is plain code
                    // inside onClick, not inside the anonymous listener above.
                    activity.compareView.setOnCompareTouchListener(new TeethCompareTouchListener(this));
                    // The slider position and the paint width are both set to 15, so the slider
                    // shows the brush width that is actually in use.
                    activity.brushSizeSeekBar.setProgress(15);
                    activity.colorView.setPaintWidth(15);
                    activity.colorView.setRadius(7);
                    activity.brushIcon.setImageResource(R.drawable.ic_edit_seclect);
                    activity.eraserIcon.setImageResource(R.drawable.ic_eraser_beauty);
                    activity.brushText.setText(R.string.text_brush);
                    // Old strokes are cleared and the touch mode is set before the view becomes
                    // visible, so paths from an earlier session are not shown.
                    activity.colorView.clearPaths();
                    activity.colorView.touchMode = 1;
                    // The pager, main image and header are hidden and the colour view is shown at
                    // alpha 127, so it takes over the image area for brushing.
                    activity.menuPager.setVisibility(View.GONE);
                    activity.mainImage.setVisibility(View.GONE);
                    activity.headerView.setVisibility(View.GONE);
                    activity.colorView.setVisibility(View.VISIBLE);
                    activity.colorView.setAlpha(127);
                    try {
                        // initBitmap receives the same value 3 as currentMode, together with the
                        // backup copy. A failure here runs the same unwind as a failed copy.
                        activity.colorView.initBitmap(3, backupBitmap);
                    } catch (Exception | OutOfMemoryError e) {
                        if (activity != null) {
                            activity.menuPager.setVisibility(View.VISIBLE);
                            activity.brushPanel.setVisibility(View.GONE);
                            activity.colorView.reset();
                            activity.colorView.setVisibility(View.GONE);
                            BitmapUtil.recycle(backupBitmap);
                            activity.backToMenu();
                        }
                        break teethSetup;
                    }
                    // One colour value goes to all three paint setters of the view, and the teeth
                    // flag is set. The brush panel and confirm bar appear only after these steps,
                    // so a failed initBitmap leaves them hidden.
                    activity.colorView.paintColor = 16185850;
                    activity.colorView.setTempPaintColor(16185850);
                    activity.colorView.setColorPaintColor(16185850);
                    activity.colorView.setIsTeethWhite(true);
                    activity.brushPanel.setVisibility(View.VISIBLE);
                    activity.confirmBar.setVisibility(View.VISIBLE);
                }
                MobclickAgent.onEvent(activity, "beauty_click_teeth");
            } catch (Exception e) {
            }
        } else if (v.equals(bigEyesLayout)) {
            //大眼
            try {
                //发送广播，更换BottomBar标头
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.big_eyes));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                if (activity.menuPager != null) {
                    activity.menuPager.setCurrentItem(5);
                }
                // a failed bitmap copy still reports the click event below
                bigEyesSetup:
                if (activity.bigEyesFragment != null) {
                    BigEyesFragment bigEyesMenu = activity.bigEyesFragment;
                    // Mode 6 is set before the copy, so it stays set on the activity even when the
                    // copy fails and the activity returns to its menu.
                    bigEyesMenu.activity.currentMode = 6;
                    if (bigEyesMenu.activity.sourceBitmap != null && !bigEyesMenu.activity.sourceBitmap.isRecycled()) {
                        try {
                            bigEyesMenu.backupBitmap = bigEyesMenu.activity.sourceBitmap.copy(bigEyesMenu.activity.sourceBitmap.getConfig(), true);
                        } catch (Exception | OutOfMemoryError e) {
                            // release() tidies the big-eyes fragment and backToMenu() returns the
                            // activity to its menu. The break then jumps past the block to the
                            // analytics call.
                            bigEyesMenu.release();
                            if (bigEyesMenu.activity != null) {
                                bigEyesMenu.activity.backToMenu();
                            }
                            break bigEyesSetup;
                        }
                    }
                    bigEyesMenu.activity.compareView.setOnCompareTouchListener(new BigEyesCompareTouchListener(bigEyesMenu));
                    bigEyesMenu.activity.mainImage.setVisibility(View.GONE);
                    bigEyesMenu.activity.headerView.setVisibility(View.GONE);
                    bigEyesMenu.activity.undoView.setVisibility(View.GONE);
                    bigEyesMenu.activity.redoView.setVisibility(View.GONE);
                    // Both sourceBitmap and bitmap of the view point at the same backup copy. The
                    // touch points are replaced with a new empty list before the relayout and
                    // redraw.
                    bigEyesMenu.activity.bigEyesView.setVisibility(View.VISIBLE);
                    BigEyesView bigEyesView = bigEyesMenu.activity.bigEyesView;
                    bigEyesView.sourceBitmap = bigEyesMenu.backupBitmap;
                    bigEyesView.bitmap = bigEyesMenu.backupBitmap;
                    bigEyesView.bitmapWidth = bigEyesView.bitmap.getWidth();
                    bigEyesView.bitmapHeight = bigEyesView.bitmap.getHeight();
                    bigEyesView.touchPoints = new ArrayList();
                    bigEyesView.requestLayout();
                    bigEyesView.invalidate();
                    bigEyesMenu.activity.confirmBar.setVisibility(View.VISIBLE);
                    // The fragment borrows the activity's progress dialog, which is shown below
                    // while face detection runs.
                    bigEyesMenu.progressDialog = bigEyesMenu.activity.progressDialog;
                    bigEyesMenu.activity.bigEyesView.setOnBigEyesTouchListener(new BigEyesTouchListener(bigEyesMenu));
                    // These views are looked up from the fragment's rootView on every tap and
                    // bound to fresh listener objects, so each tap replaces the listeners set by
                    // the previous one.
                    bigEyesMenu.noFaceText = (TextView) bigEyesMenu.rootView.findViewById(R.id.tv_big_eyes_noface);
                    bigEyesMenu.autoManualIcon = (ImageView) bigEyesMenu.rootView.findViewById(R.id.iv_auto_manual);
                    bigEyesMenu.autoManualText = (TextView) bigEyesMenu.rootView.findViewById(R.id.tv_automanual);
                    FrameLayout pageSeekBarTouchLayout = (FrameLayout) bigEyesMenu.rootView.findViewById(R.id.big_eyes_seekbar_touch_layout);
                    bigEyesMenu.sizeSeekBar = (SeekBar) bigEyesMenu.rootView.findViewById(R.id.sb_big_eyes_size);
                    pageSeekBarTouchLayout.setOnTouchListener(new BigEyesSeekBarTouchListener(bigEyesMenu));
                    bigEyesMenu.sizeSeekBar.setOnSeekBarChangeListener(new BigEyesSeekBarChangeListener(bigEyesMenu));
                    bigEyesMenu.autoManualLayout = (LinearLayout) bigEyesMenu.rootView.findViewById(R.id.ll_auto_manual);
                    bigEyesMenu.autoManualLayout.setOnClickListener(new BigEyesAutoManualClickListener(bigEyesMenu));
                    // Detection starts only when no face points exist yet and the activity still
                    // asks for detection. needDetectFace is cleared at once, so later taps take
                    // the else branch even while the task runs, and any earlier task is cancelled
                    // with interruption first. On this path updateModeView and showPanel are not
                    // called here.
                    if (bigEyesMenu.activity.facePoints == null && bigEyesMenu.activity.needDetectFace) {
                        bigEyesMenu.activity.progressDialog.show();
                        if (bigEyesMenu.detectTask != null) {
                            bigEyesMenu.detectTask.cancel(true);
                        }
                        bigEyesMenu.detectTask = bigEyesMenu.new FaceDetectTask();
                        bigEyesMenu.detectTask.execute(bigEyesMenu.activity.imagePath);//路径
                        bigEyesMenu.activity.needDetectFace = false;
                    } else {
                        // Without a detected face the size slider is hidden and the no-face text
                        // is shown. The automatic setup below is skipped, but the panel still
                        // opens.
                        if (!bigEyesMenu.activity.hasFace || bigEyesMenu.activity.facePoints == null) {
                            bigEyesMenu.sizeSeekBar.setVisibility(View.GONE);
                            bigEyesMenu.noFaceText.setVisibility(View.VISIBLE);
                        } else {
                            // The package name selects which landmark indices are read from
                            // facePoints. The two branches differ only in those indices.
                            if (TextUtils.equals(bigEyesMenu.getActivity().getPackageName(), "com.camera.x")) {
                                int leftEyeWidth = (int) (bigEyesMenu.activity.facePoints.get(64).x - bigEyesMenu.activity.facePoints.get(56).x);
                                int rightEyeWidth = (int) (bigEyesMenu.activity.facePoints.get(80).x - bigEyesMenu.activity.facePoints.get(72).x);
                                // maxEyeWidth is the larger of the two eye spans along x, each
                                // truncated to int before the comparison. Example: spans of 40 and
                                // 35 pixels give 40.
                                bigEyesMenu.maxEyeWidth = leftEyeWidth > rightEyeWidth ? leftEyeWidth : rightEyeWidth;
                                try {
                                    // Each eye centre takes its x from one landmark, and its y
                                    // halfway between two landmarks, shifted up by a quarter of
                                    // the image rect's top. Example: y values 300 and 320 with a
                                    // top of 80 give 300 + 10 - 20 = 290.
                                    bigEyesMenu.leftEyeCenter = new Point((int) bigEyesMenu.activity.facePoints.get(60).x, (int) (bigEyesMenu.activity.facePoints.get(60).y + ((bigEyesMenu.activity.facePoints.get(68).y - bigEyesMenu.activity.facePoints.get(60).y) / 2.0D) - (bigEyesMenu.activity.mainImage.getBitmapRect().top / 4.0F)));
                                    bigEyesMenu.rightEyeCenter = new Point((int) bigEyesMenu.activity.facePoints.get(76).x, (int) (bigEyesMenu.activity.facePoints.get(76).y + ((bigEyesMenu.activity.facePoints.get(84).y - bigEyesMenu.activity.facePoints.get(76).y) / 2.0D) - (bigEyesMenu.activity.mainImage.getBitmapRect().top / 4.0F)));
                                    // The slider range comes from the fragment's maxProgress and
                                    // starts at half of it with integer division. Example: a max
                                    // of 100 gives 50, and 101 also gives 50.
                                    bigEyesMenu.sizeSeekBar.setMax(bigEyesMenu.maxProgress);
                                    bigEyesMenu.sizeSeekBar.setProgress(bigEyesMenu.sizeSeekBar.getMax() / 2);
                                    bigEyesMenu.activity.bigEyesView.setAuto(true);
                                } catch (Exception e) {
                                    // return leaves onClick entirely, so this failure skips the
                                    // analytics event, unlike the labelled break after a failed
                                    // copy.
                                    return;
                                }
                            } else {
                                int leftEyeWidth = (int) (bigEyesMenu.activity.facePoints.get(44).x - bigEyesMenu.activity.facePoints.get(36).x);
                                int rightEyeWidth = (int) (bigEyesMenu.activity.facePoints.get(93).x - bigEyesMenu.activity.facePoints.get(85).x);
                                bigEyesMenu.maxEyeWidth = leftEyeWidth > rightEyeWidth ? leftEyeWidth : rightEyeWidth;
                                try {
                                    bigEyesMenu.leftEyeCenter = new Point((int) bigEyesMenu.activity.facePoints.get(40).x, (int) (bigEyesMenu.activity.facePoints.get(40).y + ((bigEyesMenu.activity.facePoints.get(48).y - bigEyesMenu.activity.facePoints.get(40).y) / 2.0D) - (bigEyesMenu.activity.mainImage.getBitmapRect().top / 4.0F)));
                                    bigEyesMenu.rightEyeCenter = new Point((int) bigEyesMenu.activity.facePoints.get(89).x, (int) (bigEyesMenu.activity.facePoints.get(89).y + ((bigEyesMenu.activity.facePoints.get(97).y - bigEyesMenu.activity.facePoints.get(89).y) / 2.0D) - (bigEyesMenu.activity.mainImage.getBitmapRect().top / 4.0F)));
                                    bigEyesMenu.sizeSeekBar.setMax(bigEyesMenu.maxProgress);
                                    bigEyesMenu.sizeSeekBar.setProgress(bigEyesMenu.sizeSeekBar.getMax() / 2);
                                    bigEyesMenu.activity.bigEyesView.setAuto(true);
                                } catch (Exception e) {
                                    return;
                                }
                            }
                        }
                        // Reached in both the face and no-face cases, but not when detection has
                        // just been started.
                        try {
                            bigEyesMenu.updateModeView();
                            bigEyesMenu.showPanel();
                        } catch (Exception e) {
                            return;
                        }
                    }
                }
                try {
                    MobclickAgent.onEvent(activity, "beauty_click_bigeyes");
                } catch (Exception e) {
                    return;
                }
            } catch (Exception e) {
            }
        } else if (v.equals(slimFaceLayout)) {
            //瘦脸
            try {
                //发送广播，更换BottomBar标头
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.slim_face));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                if (activity.menuPager != null) {
                    activity.menuPager.setCurrentItem(9);
                }
                // a failed bitmap copy still reports the click event below
                slimFaceSetup:
                if (activity.slimFaceFragment != null) {
                    SlimFaceFragment slimFaceMenu = activity.slimFaceFragment;
                    // Mode 10. The steps follow the big-eyes setup, with the slim face view and a
                    // mesh in place of touch points.
                    slimFaceMenu.activity.currentMode = 10;
                    if (slimFaceMenu.activity.sourceBitmap != null && !slimFaceMenu.activity.sourceBitmap.isRecycled()) {
                        try {
                            slimFaceMenu.backupBitmap = slimFaceMenu.activity.sourceBitmap.copy(slimFaceMenu.activity.sourceBitmap.getConfig(), true);
                        } catch (Exception | OutOfMemoryError e) {
                            slimFaceMenu.release();
                            if (slimFaceMenu.activity != null) {
                                slimFaceMenu.activity.backToMenu();
                            }
                            break slimFaceSetup;
                        }
                    }
                    slimFaceMenu.activity.compareView.setOnCompareTouchListener(new SlimFaceCompareTouchListener(slimFaceMenu));
                    slimFaceMenu.activity.mainImage.setVisibility(View.GONE);
                    slimFaceMenu.activity.headerView.setVisibility(View.GONE);
                    slimFaceMenu.activity.undoView.setVisibility(View.GONE);
                    slimFaceMenu.activity.redoView.setVisibility(View.GONE);
                    slimFaceMenu.activity.slimFaceView.setVisibility(View.VISIBLE);
                    SlimFaceView slimFaceView = slimFaceMenu.activity.slimFaceView;
                    Bitmap bitmap = slimFaceMenu.backupBitmap;
                    // The view is reset before its bitmap is replaced, then its point list is
                    // renewed, and the mesh is built only after the width and height are stored.
                    slimFaceView.reset();
                    slimFaceView.bitmap = bitmap;
                    slimFaceView.bitmapWidth = slimFaceView.bitmap.getWidth();
                    slimFaceView.bitmapHeight = slimFaceView.bitmap.getHeight();
                    slimFaceView.points = new ArrayList();
                    slimFaceView.initMesh(slimFaceView.bitmap);
                    slimFaceView.requestLayout();
                    slimFaceView.invalidate();
                    slimFaceMenu.activity.confirmBar.setVisibility(View.VISIBLE);
                    slimFaceMenu.progressDialog = slimFaceMenu.activity.progressDialog;
                    slimFaceMenu.noFaceText = (TextView) slimFaceMenu.rootView.findViewById(R.id.tv_slim_face_noface);
                    slimFaceMenu.autoManualText = (TextView) slimFaceMenu.rootView.findViewById(R.id.tv_automanual);
                    slimFaceMenu.autoManualIcon = (ImageView) slimFaceMenu.rootView.findViewById(R.id.iv_auto_manual);
                    slimFaceMenu.autoManualLayout = (LinearLayout) slimFaceMenu.rootView.findViewById(R.id.ll_auto_manual);
                    slimFaceMenu.faceModeLayout = (LinearLayout) slimFaceMenu.rootView.findViewById(R.id.ll_face_mode);
                    slimFaceMenu.faceModeText = (TextView) slimFaceMenu.rootView.findViewById(R.id.tv_face_mode);
                    slimFaceMenu.autoManualLayout.setOnClickListener(new SlimFaceAutoManualClickListener(slimFaceMenu));
                    slimFaceMenu.faceModeIcon = (ImageView) slimFaceMenu.rootView.findViewById(R.id.iv_face_mode);
                    slimFaceMenu.faceModeLayout.setOnClickListener(new SlimFaceModeClickListener(slimFaceMenu));
                    FrameLayout seekBarTouchLayout = (FrameLayout) slimFaceMenu.rootView.findViewById(R.id.slim_face_seekbar_touch_layout);
                    slimFaceMenu.sizeSeekBar = (SeekBar) slimFaceMenu.rootView.findViewById(R.id.sb_slim_face_size);
                    seekBarTouchLayout.setOnTouchListener(new SlimFaceSeekBarTouchListener(slimFaceMenu));
                    slimFaceMenu.sizeSeekBar.setOnSeekBarChangeListener(new SlimFaceSeekBarChangeListener(slimFaceMenu));
                    // Detection starts under the same rule as in the big-eyes branch: only without
                    // face points, and only while the activity still asks for detection.
                    if (slimFaceMenu.activity.facePoints == null && slimFaceMenu.activity.needDetectFace) {
                        slimFaceMenu.activity.progressDialog.show();
                        if (slimFaceMenu.detectTask != null) {
                            slimFaceMenu.detectTask.cancel(true);
                        }
                        slimFaceMenu.detectTask = slimFaceMenu.new FaceDetectTask();
                        slimFaceMenu.detectTask.execute(slimFaceMenu.activity.imagePath);
                        slimFaceMenu.activity.needDetectFace = false;
                    } else {
                        // Without a face, both the slider and the face mode switch are hidden.
                        if (!slimFaceMenu.activity.hasFace || slimFaceMenu.activity.facePoints == null) {
                            slimFaceMenu.sizeSeekBar.setVisibility(View.GONE);
                            slimFaceMenu.faceModeLayout.setVisibility(View.GONE);
                            slimFaceMenu.noFaceText.setVisibility(View.VISIBLE);
                        } else {
                            if (TextUtils.equals(slimFaceMenu.getActivity().getPackageName(), "com.camera.x")) {
                                // halfFaceWidth is the x distance between landmarks 14 and 22,
                                // truncated to int and then halved, and the slider max is half of
                                // that again. Example: x values 620.7 and 380.2 give (int) 240.5 =
                                // 240, so halfFaceWidth is 120, the max 60 and the start 30. Both
                                // package branches compute the same values.
                                slimFaceMenu.halfFaceWidth = (int) (slimFaceMenu.activity.facePoints.get(14).x - slimFaceMenu.activity.facePoints.get(22).x) / 2;
                                slimFaceMenu.leftCheekPoint = slimFaceMenu.activity.facePoints.get(22);
                                slimFaceMenu.rightCheekPoint = slimFaceMenu.activity.facePoints.get(14);
                                slimFaceMenu.sizeSeekBar.setMax(slimFaceMenu.halfFaceWidth / 2);
                                slimFaceMenu.sizeSeekBar.setProgress(slimFaceMenu.sizeSeekBar.getMax() / 2);
                            } else {
                                slimFaceMenu.halfFaceWidth = (int) (slimFaceMenu.activity.facePoints.get(14).x - slimFaceMenu.activity.facePoints.get(22).x) / 2;
                                slimFaceMenu.leftCheekPoint = slimFaceMenu.activity.facePoints.get(22);
                                slimFaceMenu.rightCheekPoint = slimFaceMenu.activity.facePoints.get(14);
                                slimFaceMenu.sizeSeekBar.setMax(slimFaceMenu.halfFaceWidth / 2);
                                slimFaceMenu.sizeSeekBar.setProgress(slimFaceMenu.sizeSeekBar.getMax() / 2);
                            }
                        }
                        slimFaceMenu.updateModeView();
                        slimFaceMenu.showPanel();
                    }
                }
                // There is no inner try in this branch, so an exception in updateModeView or
                // showPanel skips this event through the outer catch.
                MobclickAgent.onEvent(activity, "beauty_click_facelift");
            } catch (Exception e) {
            }
        } else if (v.equals(absLayout)) {
            //腹肌
            try {
                //发送广播，更换BottomBar标头
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_abs));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                // The body and makeup items all go through switchToolPanel, which picks the makeup
                // type and logs the analytics event for the face items.
                switchToolPanel(v);
            } catch (Exception e) {
            }
        } else if (v.equals(pecsLayout)) {
            //胸肌
            try {
                //发送广播，更换BottomBar标头
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_pecs));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                switchToolPanel(v);
            } catch (Exception e) {
            }
        } else if (v.equals(armLayout)) {
            //胳膊
            try {
                //发送广播，更换BottomBar标头
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_arm));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                switchToolPanel(v);
            } catch (Exception e) {
            }
        } else if (v.equals(eyeBrowLayout)) {
            //眉毛
            try {
                //发送广播，更换BottomBar标头
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_eye_brow));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                switchToolPanel(v);
            } catch (Exception e) {
            }
        } else if (v.equals(eyeLashLayout)) {
            //睫毛
            try {
                //发送广播，更换BottomBar标头
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_eye_lash));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                switchToolPanel(v);
            } catch (Exception e) {
            }
        } else if (v.equals(eyeShadowLayout)) {
            //眼影
            try {
                //发送广播，更换BottomBar标头
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_eye_shadow));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                switchToolPanel(v);
            } catch (Exception e) {
            }
        } else if (v.equals(contactsLayout)) {
            //美瞳
            try {
                //发送广播，更换BottomBar标头
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_contacts));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                switchToolPanel(v);
            } catch (Exception e) {
            }
        } else if (v.equals(blushLayout)) {
            //腮红
            try {
                //发送广播，更换BottomBar标头
                Intent intent = new Intent("fragment_name");
                intent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_blush));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                switchToolPanel(v);
            } catch (Exception e) {
            }
        } else if (v.equals(gotoEditLayout)) {
            // The edit shortcut sends a local "beauty_to_edit" broadcast and finishes the host
            // activity. It has no try block, and a null activity skips both steps.
            if (activity != null) {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("beauty_to_edit"));
                // The broadcast goes out before finish(), so it is sent while the activity is
                // still running.
                activity.finish();
            }
        }
    }

    /** 发色菜单. */
    private void showHairColorMenu() {
        // Switches to page 1 and calls prepareEdit only when the pager exists, then asks the hair
        // colour fragment to show its panel. Both the hair colour tap and the resume jump use
        // this.
        if (activity.menuPager != null) {
            activity.menuPager.setCurrentItem(1);
            activity.prepareEdit();
        }
        if (activity.hairColorFragment != null) {
            activity.hairColorFragment.showPanel();
        }
    }

    /** 口红菜单 */
    private void showLipstickMenu() {
        // Switches to page 2 and shows the lipstick panel. It is shared by the lipstick tap and
        // the resume jump, and neither calls prepareEdit, unlike showHairColorMenu.
        if (activity.menuPager != null) {
            activity.menuPager.setCurrentItem(2);
        }
        if (activity.lipstickFragment != null) {
            activity.lipstickFragment.showPanel();
        }
    }

    /**
     * Switch tool panel.
     *
     * @param v the clicked item
     */
    private void switchToolPanel(final View v) {
        // typePosition stays 0 when v matches no item. The eyelash, eye shadow, eyebrow and blush
        // values (4, 5, 7 and 8) are the same types the resume jumps use.
        int typePosition = 0;
        // Abs, pecs and arm map to 1, 2 and 3 and log no analytics event here. Each face item logs
        // its own event.
        if (absLayout.equals(v)) {
            typePosition = 1;
        } else if (pecsLayout.equals(v)) {
            typePosition = 2;
        } else if (armLayout.equals(v)) {
            typePosition = 3;
        } else if (eyeBrowLayout.equals(v)) {
            typePosition = 7;
            MobclickAgent.onEvent(activity, "beauty_click_brow");
        } else if (eyeLashLayout.equals(v)) {
            typePosition = 4;
            MobclickAgent.onEvent(activity, "beauty_click_lash");
        } else if (eyeShadowLayout.equals(v)) {
            typePosition = 5;
            MobclickAgent.onEvent(activity, "beauty_click_shadow");
        } else if (contactsLayout.equals(v)) {
            typePosition = 6;
            MobclickAgent.onEvent(activity, "beauty_click_contact");
        } else if (blushLayout.equals(v)) {
            typePosition = 8;
            MobclickAgent.onEvent(activity, "beauty_click_blush");
        }
        // Every item lands on page 11, and the chosen type is set before showPanel. If
        // makeupFragment is null, only the page changes.
        if (activity.menuPager != null) {
            activity.menuPager.setCurrentItem(11);
        }
        if (activity.makeupFragment != null) {
            activity.makeupFragment.makeupType = typePosition;
            activity.makeupFragment.showPanel();
        }
    }

    /**
     * Recycles the teeth backup copy and drops the activity and root view, so a later onCreateView
     * on the same instance inflates a fresh layout.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The field may be null when no teeth session copied the picture.
        BitmapUtil.recycle(backupBitmap);
        activity = null;
        rootView = null;
    }
}
