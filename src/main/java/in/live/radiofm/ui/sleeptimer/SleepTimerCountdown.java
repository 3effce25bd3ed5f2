package in.live.radiofm.ui.sleeptimer;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import in.live.radiofm.app.AppApplication;
import in.live.radiofm.media.service.MusicService;

import java.util.Locale;

/**
 * Sleep timer countdown. It reports the remaining time as "mm:ss" on every tick and, when the time
 * is up, stops the radio and reports the completion.
 * <p>
 * It wraps a CountDownTimer rather than extending it, because CountDownTimer's start() and
 * cancel() are final and the ticking state has to follow them.
 */
public class SleepTimerCountdown {

    private final CountDownTimer mCountDownTimer;
    private OnCountdownListener mListener;
    private boolean isClockTicking = false;

    /**
     * @param millisInFuture    Time until the playback is stopped, in milliseconds.
     * @param countDownInterval Interval between two onTimeChange reports, in milliseconds.
     */
    public SleepTimerCountdown(long millisInFuture, long countDownInterval) {
        mCountDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mListener != null) {
                    mListener.onTimeChange(getTimeText(millisUntilFinished));
                }
            }

            @Override
            public void onFinish() {
                isClockTicking = false;
                stopPlayback();
                if (mListener != null) {
                    mListener.onComplete();
                }
            }
        };
    }

    /**
     * The listener can be replaced at any time; the screen that shows the time sets itself again
     * whenever it comes back.
     */
    public void setCountdownListener(OnCountdownListener listener) {
        mListener = listener;
    }

    public void start() {
        isClockTicking = true;
        mCountDownTimer.start();
    }

    public void cancel() {
        isClockTicking = false;
        mCountDownTimer.cancel();
    }

    public boolean isClockTicking() {
        return isClockTicking;
    }

    /**
     * Minutes and seconds, each at least two digits: 90 minutes gives "90:00", 61 seconds "01:01".
     */
    private String getTimeText(long millis) {
        long totalSeconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * Sends the music service the same stop its notification's close button sends, so the playback
     * stops and the player notification goes away.
     */
    private void stopPlayback() {
        Context context = AppApplication.getInstance();
        context.sendBroadcast(new Intent(MusicService.ACTION_DESTROY).setPackage(context.getPackageName()));
    }

    public interface OnCountdownListener {
        void onTimeChange(String time);

        void onComplete();
    }
}
