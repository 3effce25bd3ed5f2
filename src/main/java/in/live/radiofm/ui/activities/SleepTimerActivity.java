/*
 * Shows the sleep-timer screen, where the user picks one of five preset durations, starts or stops
 * a countdown held by the application singleton, and watches the remaining time. Preset rows
 * change the selection only while no countdown is ticking. The start button either stops the
 * running countdown and clears the selection, or starts one for the chosen minutes. The
 * application object pushes each formatted remaining time back through onTimeChange, and the
 * listener is registered again in onStart so a reopened screen keeps receiving updates. A banner
 * ad is requested on create and placed into the banner container when it arrives.
 */
package in.live.radiofm.ui.activities;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.ads.AdView;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.ui.sleeptimer.SleepTimerCountdown;
import in.live.radiofm.utils.adshelper.NativeAdLoader;
import in.live.radiofm.utils.datalogs.FirebaseAnalyticsHelper;

public class SleepTimerActivity extends MediaBaseActivity
        implements View.OnClickListener, SleepTimerCountdown.OnCountdownListener, NativeAdLoader.OnBannerAdListener{

    private TextView mTime_tv;
    private ImageView mMinutes15_iv, mMinutes30_iv, mMinutes45_iv, mMinutes60_iv, mMinutes90_iv;
    private Button mCancel_btn, mStart_btn;
    /**
     * Chosen preset in minutes: 0 when nothing is selected, otherwise 15, 30, 45, 60 or 90, and
     * the stop branch uses it to decide which check mark to clear.
     */
    private int timerUsed;
    private ImageButton mToolbarBack_ib;
    private AdView adView;

    /**
     * Text sizes for the time label; setTextSize(float) takes scaled pixels, so the
     * running-countdown animation grows the label from 30sp to 40sp.
     */
    private static final float defaultSize = 30f;
    private static final float bigSize = 40f;
    /**
     * Length of that growth animation in milliseconds.
     */
    private static final int animationDurationInMillis = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme follows the global night-mode setting and is set before setContentView, so the
        // inflated layout picks it up.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_sleep_timer);

        // The loaded banner comes back later through onBannerAdLoaded.
        NativeAdLoader.getInstance().getHomeBannerAd(this);

        mTime_tv = findViewById(R.id.id_sleep_time_text);

        // Makes this activity the target of the countdown's onTimeChange updates.
        AppApplication.getInstance().setCountdownListener(this);

        RelativeLayout minutes15Lyt = findViewById(R.id.minutes_15_lyt);
        RelativeLayout minutes30Lyt = findViewById(R.id.minutes_30_lyt);
        RelativeLayout minutes45Lyt = findViewById(R.id.minutes_45_lyt);
        RelativeLayout minutes60Lyt = findViewById(R.id.minutes_60_lyt);
        RelativeLayout minutes90Lyt = findViewById(R.id.minutes_90_lyt);

        mMinutes15_iv = findViewById(R.id.minutes_15_iv);
        mMinutes30_iv = findViewById(R.id.minutes_30_iv);
        mMinutes45_iv = findViewById(R.id.minutes_45_iv);
        mMinutes60_iv = findViewById(R.id.minutes_60_iv);
        mMinutes90_iv = findViewById(R.id.minutes_90_iv);

        mCancel_btn = findViewById(R.id.cancel_btn);
        mStart_btn = findViewById(R.id.start_btn);

        mToolbarBack_ib = findViewById(R.id.toolbar_back_button);
        mToolbarBack_ib.setOnClickListener(this);

        // The preset rows, both buttons and the back button all share onClick, which switches on
        // the view id.
        minutes15Lyt.setOnClickListener(this);
        minutes30Lyt.setOnClickListener(this);
        minutes45Lyt.setOnClickListener(this);
        minutes60Lyt.setOnClickListener(this);
        minutes90Lyt.setOnClickListener(this);

        mCancel_btn.setOnClickListener(this);
        mStart_btn.setOnClickListener(this);

        mMinutes15_iv.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered again here because onCreate does not run when the activity comes back from
        // the background.
        AppApplication.getInstance().setCountdownListener(this);

        // If a countdown kept running while the screen was away, the button becomes stop, the
        // running duration is the chosen preset again (so stop clears its mark), and
        // animateTextViewSize both enlarges the label and restores the check mark for it;
        // otherwise the selection is reset to none.
        if (AppApplication.getInstance().isCountdownTicking()) {
            timerUsed = AppApplication.getInstance().getSleepTimeInMinutes();
            mStart_btn.setText(R.string.stop_text);
            animateTextViewSize(defaultSize, bigSize);
        } else {
            timerUsed = 0;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and cancel both only close the screen; neither calls cancelCountdown, so a
            // running countdown keeps going.
            case R.id.toolbar_back_button:
            case R.id.cancel_btn:
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Each preset row checks its own mark, clears the other four, stores its minutes and
            // shows the full duration as mm:00. While a countdown ticks, the row is ignored so the
            // running time cannot be changed from here.
            case R.id.minutes_15_lyt:
                if (!AppApplication.getInstance().isCountdownTicking()) {
                    mMinutes15_iv.setImageResource(R.drawable.ic_check_sleep_timer);
                    mMinutes30_iv.setImageResource(0);
                    mMinutes45_iv.setImageResource(0);
                    mMinutes60_iv.setImageResource(0);
                    mMinutes90_iv.setImageResource(0);
                    timerUsed = 15;
                    mTime_tv.setText("15:00");
                }
                break;

            case R.id.minutes_30_lyt:
                if (!AppApplication.getInstance().isCountdownTicking()) {
                    mMinutes30_iv.setImageResource(R.drawable.ic_check_sleep_timer);
                    mMinutes15_iv.setImageResource(0);
                    mMinutes45_iv.setImageResource(0);
                    mMinutes60_iv.setImageResource(0);
                    mMinutes90_iv.setImageResource(0);

                    timerUsed = 30;
                    mTime_tv.setText("30:00");
                }
                break;

            case R.id.minutes_45_lyt:
                if (!AppApplication.getInstance().isCountdownTicking()) {
                    mMinutes45_iv.setImageResource(R.drawable.ic_check_sleep_timer);
                    mMinutes15_iv.setImageResource(0);
                    mMinutes30_iv.setImageResource(0);
                    mMinutes60_iv.setImageResource(0);
                    mMinutes90_iv.setImageResource(0);

                    timerUsed = 45;
                    mTime_tv.setText("45:00");
                }
                break;

            case R.id.minutes_60_lyt:
                if (!AppApplication.getInstance().isCountdownTicking()) {
                    mMinutes60_iv.setImageResource(R.drawable.ic_check_sleep_timer);
                    mMinutes15_iv.setImageResource(0);
                    mMinutes30_iv.setImageResource(0);
                    mMinutes45_iv.setImageResource(0);
                    mMinutes90_iv.setImageResource(0);

                    timerUsed = 60;
                    mTime_tv.setText("60:00");
                }
                break;

            case R.id.minutes_90_lyt:
                if (!AppApplication.getInstance().isCountdownTicking()) {
                    mMinutes90_iv.setImageResource(R.drawable.ic_check_sleep_timer);
                    mMinutes15_iv.setImageResource(0);
                    mMinutes30_iv.setImageResource(0);
                    mMinutes45_iv.setImageResource(0);
                    mMinutes60_iv.setImageResource(0);
                    timerUsed = 90;
                    mTime_tv.setText("90:00");
                }
                break;

            case R.id.start_btn:
                // Start doubles as stop: with a countdown ticking, it cancels the countdown,
                // restores the start label and resets the time to 00:00.
                if (AppApplication.getInstance().isCountdownTicking()) {
                    AppApplication.getInstance().cancelCountdown();
                    mStart_btn.setText(getString(R.string.start));
                    mTime_tv.setText("00:00");

                    // Clears only the mark for the stored preset, e.g. timerUsed 45 clears the
                    // 45-minute check.
                    if (timerUsed == 15) {
                        mMinutes15_iv.setImageResource(0);
                    } else if (timerUsed == 30) {
                        mMinutes30_iv.setImageResource(0);
                    } else if (timerUsed == 45) {
                        mMinutes45_iv.setImageResource(0);
                    } else if (timerUsed == 60) {
                        mMinutes60_iv.setImageResource(0);
                    } else if (timerUsed == 90) {
                        mMinutes90_iv.setImageResource(0);
                    }

                    timerUsed = 0;
                } else {
                    // Pressing start with no preset chosen does nothing.
                    if (timerUsed <= 0) {
                        return;
                    }
                    // The label grows first, then setSleepTimer receives the minutes and this
                    // activity, and the minutes are logged as a string event, e.g. 30 becomes
                    // "30".
                    animateTextViewSize(defaultSize, bigSize);
                    AppApplication.getInstance().setSleepTimer(timerUsed, this);
                    mStart_btn.setText(getString(R.string.stop_text));
                    FirebaseAnalyticsHelper.getInstance().sendSleepTimerEvent(String.valueOf(timerUsed));
                }
                break;
        }
    }

    @Override
    public void onTimeChange(String time) {
        if (!TextUtils.isEmpty(time)) {
            mTime_tv.setText(time);
        }
    }

    /**
     * Left-pads to two digits: 0 gives "00", 7 gives "07" because 7 / 10 is 0, and 42 gives "42".
     */
    private String twoDigitString(int num) {
        if (num == 0) {
            return ("00");
        }

        if (num / 10 == 0) {
            return ("0" + num);
        }

        return String.valueOf(num);
    }

    /**
     * Animates the label's text size between the two values over 600 ms, applying the size on
     * every frame. It then checks the preset that matches the application's stored sleep minutes;
     * any other value checks nothing. Exceptions are printed and ignored.
     */
    private void animateTextViewSize(float textViewSize, float textViewFinalSize) {
        try {
            ValueAnimator animator = ValueAnimator.ofFloat(textViewSize, textViewFinalSize);
            animator.setDuration(animationDurationInMillis);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float) animation.getAnimatedValue();
                    mTime_tv.setTextSize(animatedValue);
                }
            });

            animator.start();

            if (AppApplication.getInstance().getSleepTimeInMinutes() == 15) {
                mMinutes15_iv.setImageResource(R.drawable.ic_check_sleep_timer);
            } else if (AppApplication.getInstance().getSleepTimeInMinutes() == 30) {
                mMinutes30_iv.setImageResource(R.drawable.ic_check_sleep_timer);
            } else if (AppApplication.getInstance().getSleepTimeInMinutes() == 45) {
                mMinutes45_iv.setImageResource(R.drawable.ic_check_sleep_timer);
            } else if (AppApplication.getInstance().getSleepTimeInMinutes() == 60) {
                mMinutes60_iv.setImageResource(R.drawable.ic_check_sleep_timer);
            } else if (AppApplication.getInstance().getSleepTimeInMinutes() == 90) {
                mMinutes90_iv.setImageResource(R.drawable.ic_check_sleep_timer);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBannerAdLoaded(com.google.android.gms.ads.AdView adView) {
        LinearLayout bannerLayout = findViewById(R.id.banner_container);
        // Empties the container before adding, so repeated callbacks leave at most one banner; a
        // null ad leaves it empty.
        bannerLayout.removeAllViews();
        if (adView != null) {
            // A view can have only one parent, so an ad view still attached elsewhere is detached
            // first; otherwise addView would throw.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            bannerLayout.addView(adView);
        }
    }

    @Override
    public void onComplete() {

    }
}
