/*
 * Sells the subscription. onCreate picks a layout from the screen shape and builds a two-page
 * image pager whose page index drives the dots and banner. It also wires the plan rows and the buy
 * and close buttons to onClick. The chosen plan lives in monthlySelected and yearSelected, and the
 * buy button passes the matching subscription id to BillingManager, which reports back through
 * onPurchasesUpdated; that method sets isPrime and shared preferences and sends a local broadcast.
 * The close button or a local "receiver_finish" broadcast ends the screen, the back key is
 * swallowed, and onDestroy releases the receiver, the looping shine animation and the billing
 * manager.
 */
package com.ss.camera.billing;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.base.common.toast.ToastUtil;
import com.blankj.utilcode.util.d;
import com.blankj.utilcode.util.ScreenUtils;
import com.cameraeditor.adjustable.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrimeActivity extends AppCompatActivity implements View.OnClickListener, BillingManager.PurchaseListener {

    private ImageView point1Dot;
    private ImageView point2Dot;
    private ImageView bannerIcon;
    private TextView bannerText;
    private ObjectAnimator shinnerAnimator;
    private BillingManager billingManager;
    private TextView yearNoteText;
    private RelativeLayout monthlyLayout;
    private RelativeLayout yearLayout;
    private ImageView checkMonthly;
    private ImageView checkYear;
    /**
     * The two plan-row branches of onClick keep these mutually exclusive. Yearly is the default,
     * so a buy tap before any row is touched starts the yearly flow.
     */
    private boolean monthlySelected = false;
    private boolean yearSelected = true;
    /**
     * Starts false for each new activity and is set only by onPurchasesUpdated. Once it is true,
     * the buy button shows a toast instead of starting another purchase.
     */
    private boolean isPrime;
    private FrameLayout closeButton;   //关闭
    private FrameLayout primeButton;
    private ViewPager viewPager;
    /**
     * The pager's only pages: two ImageViews built once in onCreate and reused by
     * ImagePagerAdapter, so pager positions 0 and 1 index straight into this list.
     */
    private ArrayList<ImageView> pageViews = new ArrayList<>();
    private ImageView shinnerImage;
    private float aspectRatio;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float width= this.getResources().getDisplayMetrics().widthPixels * 1.0f;
        float height= this.getResources().getDisplayMetrics().heightPixels * 1.0f;
        // Height over width in pixels. For example, 2960x1440 gives about 2.06 and takes the tall
        // layout, while 1920x1080 gives about 1.78 and takes the standard one; a landscape screen
        // gives less than 1.
        aspectRatio = (float) (height / width);
        if(aspectRatio>1.9){
            this.setContentView(R.layout.activity_prime_s8);
        } else {
            this.setContentView(R.layout.activity_prime);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receiver_finish");
        // Registered before any view setup, so a finish broadcast sent while the screen is up
        // closes it. finishReceiver is already non-null here because field initializers run when
        // the activity is constructed, before onCreate; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);

        getWindow().setBackgroundDrawable(null);
        // The activity passes itself as the listener, so purchase results arrive in
        // onPurchasesUpdated.
        billingManager = new BillingManager(this, this);
        closeButton = (FrameLayout) findViewById(R.id.close);
        primeButton = (FrameLayout) findViewById(R.id.prime);
        point1Dot = (ImageView) findViewById(R.id.point1);
        point2Dot = (ImageView) findViewById(R.id.point2);
        bannerIcon = (ImageView) findViewById(R.id.banner_icon);
        bannerText = (TextView) findViewById(R.id.banner_text);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        ImageView view1 = new ImageView(this);
        view1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view1.setImageResource(R.drawable.ic_prime_filter_max);

        ImageView view2 = new ImageView(this);
        view2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view2.setImageResource(R.drawable.ic_prime_ad_max);

        pageViews.add(view1);
        pageViews.add(view2);

        // Sets the dot and banner directly to the same values onPageSelected applies for position
        // 0, so the first page shows the right state before any swipe.
        viewPager.setCurrentItem(0);
        point1Dot.setImageResource(R.drawable.ic_prime_point_select);
        point2Dot.setImageResource(R.drawable.ic_prime_point_unselect);
        bannerIcon.setImageResource(R.drawable.ic_prime_filter_store);
        bannerText.setText("More filters");

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // Only positions 0 and 1 exist because pageViews holds two views. Each branch
                // marks one dot selected and the other unselected, and shows that page's banner
                // icon and text.
                if (pos == 0) {
                    point1Dot.setImageResource(R.drawable.ic_prime_point_select);
                    point2Dot.setImageResource(R.drawable.ic_prime_point_unselect);
                    bannerIcon.setImageResource(R.drawable.ic_prime_filter_store);
                    bannerText.setText("More filters");
                } else if (pos == 1) {
                    point1Dot.setImageResource(R.drawable.ic_prime_point_unselect);
                    point2Dot.setImageResource(R.drawable.ic_prime_point_select);
                    bannerIcon.setImageResource(R.drawable.ic_prime_no_ad);
                    bannerText.setText("No ads");
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });

        // Attached after pageViews is filled, because getCount reads its size.
        viewPager.setAdapter(new ImagePagerAdapter());

        monthlyLayout = (RelativeLayout) findViewById(R.id.prime_monthly);
        yearLayout = (RelativeLayout) findViewById(R.id.prime_year);


        checkMonthly = (ImageView) findViewById(R.id.check_monthly);
        checkYear = (ImageView) findViewById(R.id.check_year);
        yearNoteText = (TextView) findViewById(R.id.prime_text2);
        shinnerImage = (ImageView) findViewById(R.id.prime_shinner);


        TextView textFreeTrial = (TextView) findViewById(R.id.free_text);
        // Fonts load from the APK assets; the light face goes on all three description lines
        // below.
        textFreeTrial.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Poppins-MediumItalic.otf"));

        TextView desc1 = (TextView) findViewById(R.id.desc_1);
        desc1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Poppins-Light.otf"));

        TextView desc2 = (TextView) findViewById(R.id.desc_2);
        desc2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Poppins-Light.otf"));

        TextView desc3= (TextView) findViewById(R.id.desc_3);
        desc3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Poppins-Light.otf"));

        TextView textDetail = (TextView) findViewById(R.id.detail_text);
        textDetail.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Poppins-Regular.otf"));
        // Opens PrimeDetailActivity with is_prime_detail set to "prime", the value that makes it
        // load the subscription detail page instead of the privacy page.
        textDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrimeActivity.this, PrimeDetailActivity.class);
                intent.putExtra("is_prime_detail", "prime");
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, 0);
            }
        });


        // All four targets route to onClick, which tells them apart by view id.
        closeButton.setOnClickListener(this);
        primeButton.setOnClickListener(this);
        monthlyLayout.setOnClickListener(this);
        yearLayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("PrimeActivity");

        // getWidth() is 0 until the view has been laid out, so the animator is built after a 500
        // ms delay. Cancelling any earlier animator first keeps repeated resumes from stacking
        // loops on the same view.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                shinnerImage.setVisibility(View.VISIBLE);
                if (shinnerAnimator != null) {
                    shinnerAnimator.cancel();
                }
                // Sweeps from just off the left edge to the right screen edge. With a 200 px image
                // on a 1080 px screen, translationX runs from -200 to 1080 in 3.5 s, then restarts
                // without end.
                shinnerAnimator = ObjectAnimator.ofFloat(shinnerImage, "translationX", -shinnerImage.getWidth(), ScreenUtils.getScreenWidth());
                shinnerAnimator.setDuration(3500);
                shinnerAnimator.setRepeatCount(ValueAnimator.INFINITE);
                shinnerAnimator.setRepeatMode(ValueAnimator.RESTART);
                shinnerAnimator.start();
            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("PrimeActivity");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate.
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }
        // The animator repeats forever, so it is cancelled here rather than left running on the
        // destroyed view.
        if (shinnerAnimator != null) {
            shinnerAnimator.cancel();
        }
        // Nulled after destroy so the manager is released only once.
        if (billingManager != null) {
            billingManager.destroy();
            billingManager = null;
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            // Both branches close with the same exit animation. When the screen was reached with
            // splash_to_prime set, that flag is also cleared.
            if (PreferenceManager.getDefaultSharedPreferences(PrimeActivity.this).getBoolean("splash_to_prime", false)) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
                PreferenceManager.getDefaultSharedPreferences(PrimeActivity.this).edit().putBoolean("splash_to_prime", false).apply();
            } else {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }

        } else if (id == R.id.prime) {
            // monthlySelected is checked first. The id goes to launchPurchaseFlow with type
            // "subs", and the outcome arrives later in onPurchasesUpdated, not here.
            if (monthlySelected) {
                if (isPrime) {
                    ToastUtil.makeText(this, getResources().getString(R.string.prime_user_toast)).show();
                } else {
                    billingManager.launchPurchaseFlow("camera_x_pro_subscription_monthly", "subs");
                }
                MobclickAgent.onEvent(this, "prime_click_month");
            } else if (yearSelected) {
                if (isPrime) {
                    ToastUtil.makeText(this, getResources().getString(R.string.prime_user_toast)).show();
                } else {
                    billingManager.launchPurchaseFlow("camera_x_pro_subscription_yearly", "subs");
                }
                MobclickAgent.onEvent(this, "prime_click_year");
            }
            // Logged on every buy tap, whichever plan branch ran and whether or not the user is
            // already prime.
            MobclickAgent.onEvent(this, "prime_click");
        } else if (id == R.id.prime_monthly) {
            // Selecting monthly swaps the check icons, flips both flags and hides the yearly note.
            // The year branch below does the reverse and shows the note.
            checkMonthly.setImageResource(R.drawable.ic_check);
            checkYear.setImageResource(R.drawable.ic_uncheck);

            monthlySelected = true;
            yearSelected = false;
            yearNoteText.setVisibility(View.GONE);
            MobclickAgent.onEvent(this, "prime_click_monthly");
        } else if (id == R.id.prime_year) {
            checkMonthly.setImageResource(R.drawable.ic_uncheck);
            checkYear.setImageResource(R.drawable.ic_check);

            monthlySelected = false;
            yearSelected = true;
            yearNoteText.setVisibility(View.VISIBLE);
            MobclickAgent.onEvent(this, "prime_click_year");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so the close button and the finish broadcast
        // are the ways out of this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again even though the filter only admits receiver_finish.
            if (intent != null && intent.getAction().equals("receiver_finish")) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        }
    };

    @Override
    public final void onPurchasesUpdated(List<Purchase> purchases) {
        // A null list is ignored. Each purchase whose purchase.a() equals one of the two
        // subscription ids runs every side effect below, so two matching purchases run them twice;
        // other purchases are skipped.
        if (purchases != null) {
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                if (TextUtils.equals(purchase.a(), "camera_x_pro_subscription_monthly") ||
                        TextUtils.equals(purchase.a(), "camera_x_pro_subscription_yearly")) {

                    isPrime = true;
                    // is_prime_month is written true for the yearly id too, and
                    // take_filter_photo_to_prime is reset. The update_takephoto_btn_state
                    // broadcast then goes to any local receiver of that action.
                    PreferenceManager.getDefaultSharedPreferences(PrimeActivity.this).edit().putBoolean("is_prime_month", true).apply();

                    PreferenceManager.getDefaultSharedPreferences(PrimeActivity.this).edit().putBoolean("take_filter_photo_to_prime", false).apply();

                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update_takephoto_btn_state"));

                    MobclickAgent.onEvent(this, "remove_ad_success");

                    // Picks the per-plan file name under getFilesDir(), passes that path and the
                    // current time in milliseconds to d.a, then logs that plan's success event.
                    if (TextUtils.equals(purchase.a(), "camera_x_pro_subscription_monthly")) {
                        d.a(this.getFilesDir().getAbsolutePath() + File.separator + "sub_month.txt", String.valueOf(System.currentTimeMillis()));
                        MobclickAgent.onEvent(this, "prime_click_month_success");

                    } else if (TextUtils.equals(purchase.a(), "camera_x_pro_subscription_yearly")) {
                        d.a(this.getFilesDir().getAbsolutePath() + File.separator + "sub_year.txt", String.valueOf(System.currentTimeMillis()));
                        MobclickAgent.onEvent(this, "prime_click_year_success");
                    }
                }
            }
        }
    }

    /**
     * Serves the two prebuilt ImageViews in pageViews instead of creating views. instantiateItem
     * returns the view itself as the page key, which is why isViewFromObject can compare by
     * identity. destroyItem removes that same instance so it can be added again when the page
     * comes back.
     */
    final class ImagePagerAdapter extends PagerAdapter {
        public final Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = PrimeActivity.this.pageViews.get(position);
            container.addView(iv);
            return iv;
        }

        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(PrimeActivity.this.pageViews.get(position));
        }

        public final int getCount() {
            return PrimeActivity.this.pageViews.size();
        }

        public final boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
