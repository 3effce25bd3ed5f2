/*
 * A WorkManager job that, when it runs, marks the app-open ad as expired in preferences.
 * OpenAdSplash enqueues it with a two-hour delay after each load and cancels it by tag.
 */
package in.live.radiofm.utils.adshelper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.PreferenceHelper;

public class OpenAdTimerWorker extends Worker {
    /**
     * @param context the application {@link Context}
     * @param params  the set of {@link WorkerParameters}
     */
    public OpenAdTimerWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        PreferenceHelper.setPrefOpenAdExpired(AppApplication.getInstance(), true);
        // Returning success means WorkManager does not retry this job. The flag stays set until a
        // later successful load clears it.
        return ListenableWorker.Result.success();
    }
}
