/*
 * Runs the radio's background media service. It exposes a media session that external controllers
 * and media browsers connect to, passes session commands to PlaybackManager, and keeps a
 * media-style notification in step with playback. PlaybackManager reports back through the
 * PlaybackServiceCallback methods: onNotificationRequired stores the latest playback state and
 * onMetadataUpdate the latest metadata, and createNotification reads both together with the
 * current station from AppApplication. Notification buttons fire package-scoped broadcasts that
 * the inner NotificationBroadcast receiver turns back into PlaybackManager calls. onCreate must
 * run first, because it builds the session, the playback manager and the pending intents that
 * every later step uses.
 */
package in.live.radiofm.media.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.media.utils.MediaLibraryHelper;
import in.live.radiofm.media.utils.PackageValidator;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.ui.activities.BottomNavigationActivity;

import java.util.List;

public class MusicService extends MediaBrowserServiceCompat implements PlaybackManager.PlaybackServiceCallback {

    private static final String MEDIA_SESSION_TAG = "MusicServiceRFM";
    /**
     * All four broadcast PendingIntents share this request code. They still stay distinct because
     * their intents carry different actions, and PendingIntent matching compares the action.
     */
    private static final int NOTIFICATION_BROADCAST_REQUEST_CODE = 11110;
    /**
     * Serves as the notification id for notify, cancel and startForeground, and also as the
     * request code of the open-activity PendingIntent.
     */
    private static final int NOTIFICATION_REQUEST_CODE = 10110;
    private static final String CHANNEL_ID = "in.live.radiofm.CHANNEL_ID";
    /**
     * These action strings are used both by the pending intents in initializeNotification and by
     * the receiver's IntentFilter, so the two must stay in step.
     */
    public static final String ACTION_PLAY = "in.live.radiofm.ACTION_PLAY";
    public static final String ACTION_STOP = "in.live.radiofm.ACTION_STOP";
    public static final String ACTION_DESTROY = "in.live.radiofm.ACTION_DESTROY";
    public static final String ACTION_SHARE = "in.live.radiofm.ACTION_SHARE";

    private PlaybackManager mPlaybackManager;
    private MediaSessionCompat mSession;
    private Bundle mSessionExtras;

    private PackageValidator packageValidator;
    private MediaLibraryHelper mediaLibraryHelper;

    /**
     * Holds the last metadata and state received from PlaybackManager. createNotification builds
     * its text, icon and buttons from them.
     */
    private MediaMetadataCompat mediaMetadataCompat;
    private PlaybackStateCompat playbackStateCompat;
    /**
     * Holds the station captured at the last notification build. The share button shares this
     * station rather than rereading the current one.
     */
    private StationModel mCurrentStationModel;
    private NotificationBroadcast mNotificationBroadcast;
    private IntentFilter mNotificationBroadcastIntentFilter;
    private Notification mNotification;
    private NotificationCompat.Builder mNotificationBuilder;
    private NotificationManager mNotificationManager;
    private PendingIntent mPendingIntentPlay;
    private PendingIntent mPendingIntentStop;
    private PendingIntent mPendingIntentDestroy;
    private PendingIntent mPendingIntentShare;
    private PendingIntent mPendingIntentDefaultActivity;
    /**
     * Copied from the last onNotificationRequired call. onMetadataUpdate posts a notification only
     * while the notification is shown and the service is not being killed.
     */
    private boolean mShowNotification;
    private boolean mShouldKill;

    public MusicService(){}

    @Override
    public void onCreate() {
        super.onCreate();
        //Media Session
        mSession = new MediaSessionCompat(this, MEDIA_SESSION_TAG);

        //Playback
        final LocalPlayback localPlayback = new LocalPlayback(this);
        // The session must exist before this line, because PlaybackManager takes it and drives its
        // callback.
        mPlaybackManager = new PlaybackManager(this, mSession, localPlayback);
        //Notification
        initializeNotification();

        mPlaybackManager.setPlaybackCallback(this);

        //Extra session info
        mSessionExtras = new Bundle();
        // Publishing the token is what lets MediaBrowser clients connect to this session.
        setSessionToken(mSession.getSessionToken());

        mSession.setCallback(mPlaybackManager.getMediaSessionCallback());
        // Asks the session to receive hardware media buttons and transport controls, which are
        // routed to PlaybackManager's callback set just above.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mSession.setExtras(mSessionExtras);

        final Intent intent = new Intent(getApplicationContext(), BottomNavigationActivity.class);
        PendingIntent pi;
        // From API 31 a PendingIntent must declare its mutability, so FLAG_MUTABLE is used there
        // and FLAG_UPDATE_CURRENT on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getActivity(getApplicationContext(), 99 /* request code */, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pi = PendingIntent.getActivity(getApplicationContext(), 99 /* request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Controllers that offer an "open app" action launch the main bottom-navigation screen
        // through this intent.
        mSession.setSessionActivity(pi);

        //Init MediaLibrary
        mediaLibraryHelper = new MediaLibraryHelper(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY restarts can deliver a null intent, so media-button handling and the
        // foreground call only happen when an intent is present.
        if(intent != null) {
            // Forwards a media-button intent, if this is one, to the session callback, which means
            // PlaybackManager.
            MediaButtonReceiver.handleIntent(mSession, intent);
            try {
                // Builds the notification with null metadata, giving only the station name, genre
                // and default icon. startForeground is then called promptly, which a service
                // started with startForegroundService must do.
                mNotification = createNotification(null);
                if(mNotification != null) {
                    startForeground(NOTIFICATION_REQUEST_CODE, mNotification);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Ends the service when the user removes the app's task from recents.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Service is being killed, so make sure we release our resources
        if (mPlaybackManager != null) {
            // Stops playback before the session is released, so PlaybackManager does not report to
            // a dead session.
            mPlaybackManager.stop();
            mPlaybackManager.resetState();
        }

        if (mSession != null) {
            mSession.release();
            // Clears the app-wide current station, so a later createNotification does not reuse
            // it.
            AppApplication.getInstance().setCurrentModel(null);
        }
        try {
            // Any exception here, for example when no notification was ever built and the receiver
            // field is still unset, is only printed, so teardown continues.
            mNotificationManager.cancelAll();
            unregisterNotificationBroadcast();
        }catch (Exception e){
            e.printStackTrace();
        }
        stopSelf();
    }

    @Override
    public boolean onUnbind(Intent rootIntent) {
        return super.onUnbind(rootIntent);
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // To ensure you are not allowing any arbitrary app to browse your app's contents, you
        // need to check the origin:
        if(packageValidator == null){
            // Created lazily on the first connection, because onGetRoot can be called before the
            // validator is needed.
            packageValidator = new PackageValidator(getApplicationContext());
        }
        if (!packageValidator.isCallerAllowed(this, clientPackageName, clientUid)) {
            // If the request comes from an untrusted package, return an empty browser root.
            // If you return null, then the media browser will not be able to connect and
            // no further calls will be made to other media browsing methods.
            Bundle extras = new Bundle();
            // Even the rejected root reports search as supported, so the client can still connect
            // to an empty tree.
            extras.putBoolean("android.media.browse.SEARCH_SUPPORTED",true);
            return new MediaBrowserServiceCompat.BrowserRoot("_EMPTY_ROOT_", extras);
        }

        // Verify against different clients
        if(PackageValidator.isValidCarPackage(clientPackageName)){
            return new BrowserRoot("__ROOT__", null);
        }else if(PackageValidator.isValidMirrorLinkPackage(clientPackageName)){
            return new BrowserRoot("__ROOT__", null);
        }else if(PackageValidator.isValidWearCompanionPackage(clientPackageName)){
            return new BrowserRoot("__ROOT__", null);
        }


        // Any other allowed caller gets an empty root
        return new BrowserRoot("_EMPTY_ROOT_", null);
    }

    @Override
    public void onLoadChildren(final String parentId, final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        try {
            // Any id starting with "_EMPTY_ROOT_" gets a null list, so rejected clients can
            // connect but browse nothing.
            if(parentId.startsWith("_EMPTY_ROOT_")){
                result.sendResult(null);
                return;
            }else if(parentId.startsWith("__ROOT__")){
                if(mediaLibraryHelper != null) {
                    // Refreshes the library before reading children on every root load.
                    mediaLibraryHelper.retrieveData();
                }
                List<MediaBrowserCompat.MediaItem> mediaItems = mediaLibraryHelper.getChildren(parentId);
                // An empty list for a browsable id means the data is not loaded yet. detach() must
                // be called before this method returns so that sendResult can be called later from
                // the async callback.
                if(mediaItems.size() == 0){
                    if(mediaLibraryHelper.isBrowsable(parentId)){
                        result.detach();
                        mediaLibraryHelper.retrieveMedia(parentId, new MediaLibraryHelper.MediaCallback() {
                            @Override
                            public void onComplete(List<MediaBrowserCompat.MediaItem> mediaItems) {
                                result.sendResult(mediaItems);
                            }
                        });
                    }else {
                        result.sendResult(mediaItems);
                    }
                }else {
                    result.sendResult(mediaItems);
                }
            }
         }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPlaybackStart() {
        // Activating the session lets the system route media buttons to it while playing.
        mSession.setActive(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Starting the service as a started service, not only a bound one, keeps it alive
            // after clients unbind. On API 26 and later this must be startForegroundService, and
            // onStartCommand then calls startForeground.
            startForegroundService(new Intent(getApplicationContext(), MusicService.class));
        } else {
            startService(new Intent(getApplicationContext(), MusicService.class));
        }
    }

    @Override
    public void onNotificationRequired(PlaybackStateCompat state, boolean showNotification, boolean shouldKill, int errorCode) {
        try {
            mSession.setPlaybackState(state);
            // Stored before createNotification runs, because that method reads playbackStateCompat
            // to pick buttons and text.
            playbackStateCompat = state;
            mShowNotification = showNotification;
            mShouldKill = shouldKill;
            if(showNotification){
                mNotification = createNotification(mediaMetadataCompat);
                if(mNotification != null){
                    mNotificationManager.notify(NOTIFICATION_REQUEST_CODE, mNotification);
                }
            }else if(mNotificationManager != null){
                // Removes only this service's notification, leaving others from the app untouched.
                mNotificationManager.cancel(NOTIFICATION_REQUEST_CODE);
            }

            if (shouldKill) {
                // Runs after the notification update, so the final state is shown or cleared
                // before the service stops.
                stopSelf();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPlaybackStop() {
        mSession.setActive(false);
        // Passing false drops foreground status but keeps the notification on screen, so the play
        // button stays reachable.
        stopForeground(false);
    }

    @Override
    public void onMetadataUpdate(MediaMetadataCompat mediaMetadata) {
        // Metadata arriving while the notification is hidden or the service is shutting down is
        // dropped, so the next notification reuses the older metadata.
        if(mShowNotification && !mShouldKill){
            try {
                this.mediaMetadataCompat = mediaMetadata;
                mNotification = createNotification(mediaMetadataCompat);
                if(mNotification != null){
                    mNotificationManager.notify(NOTIFICATION_REQUEST_CODE, mNotification);
                    // Re-asserts foreground status with the refreshed notification, which restores
                    // it after onPlaybackStop has removed it.
                    startForeground(NOTIFICATION_REQUEST_CODE, mNotification);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing: state reaches the session and notification through onNotificationRequired
     * instead.
     */
    @Override
    public void onPlaybackStateUpdated(PlaybackStateCompat newState, boolean showNotification, int errorCode) {

    }

    /**
     * Notification
     * ----------------------------------------------------------------------------------------------------------------------------
     */
    private void initializeNotification() {
        String pkg = this.getPackageName();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The intents are restricted to this package, so only this app's own registered
            // receiver gets the button broadcasts.
            mPendingIntentPlay = PendingIntent.getBroadcast(getApplicationContext(), NOTIFICATION_BROADCAST_REQUEST_CODE, new Intent(ACTION_PLAY).setPackage(pkg), PendingIntent.FLAG_MUTABLE);
            mPendingIntentStop = PendingIntent.getBroadcast(getApplicationContext(), NOTIFICATION_BROADCAST_REQUEST_CODE, new Intent(ACTION_STOP).setPackage(pkg), PendingIntent.FLAG_MUTABLE);
            mPendingIntentDestroy = PendingIntent.getBroadcast(getApplicationContext(), NOTIFICATION_BROADCAST_REQUEST_CODE, new Intent(ACTION_DESTROY).setPackage(pkg), PendingIntent.FLAG_MUTABLE);
            mPendingIntentShare = PendingIntent.getBroadcast(getApplicationContext(), NOTIFICATION_BROADCAST_REQUEST_CODE, new Intent(ACTION_SHARE).setPackage(pkg), PendingIntent.FLAG_MUTABLE);
            mPendingIntentDefaultActivity = PendingIntent.getActivity(getApplicationContext(), NOTIFICATION_REQUEST_CODE, new Intent(getApplicationContext(), BottomNavigationActivity.class), PendingIntent.FLAG_MUTABLE);
        }else {
            // Before API 31, FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same
            // action and request code.
            mPendingIntentPlay = PendingIntent.getBroadcast(getApplicationContext(), NOTIFICATION_BROADCAST_REQUEST_CODE, new Intent(ACTION_PLAY).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
            mPendingIntentStop = PendingIntent.getBroadcast(getApplicationContext(), NOTIFICATION_BROADCAST_REQUEST_CODE, new Intent(ACTION_STOP).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
            mPendingIntentDestroy = PendingIntent.getBroadcast(getApplicationContext(), NOTIFICATION_BROADCAST_REQUEST_CODE, new Intent(ACTION_DESTROY).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
            mPendingIntentShare = PendingIntent.getBroadcast(getApplicationContext(), NOTIFICATION_BROADCAST_REQUEST_CODE, new Intent(ACTION_SHARE).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
            mPendingIntentDefaultActivity = PendingIntent.getActivity(getApplicationContext(), NOTIFICATION_REQUEST_CODE, new Intent(getApplicationContext(), BottomNavigationActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Clears any notification this app still shows before a new one is posted.
        mNotificationManager.cancelAll();
    }

    public Notification createNotification(MediaMetadataCompat metadata) {
        // Reads the current station on every build. The title and genre come from it, so it is
        // expected to be set before a notification is requested.
        mCurrentStationModel = AppApplication.getInstance().getCurrentModel();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel creation is idempotent, so this call only does work on the first build.
            createNotificationChannel();
        }

        mNotificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        mNotificationBuilder.setContentTitle(mCurrentStationModel.getStationName());
        mNotificationBuilder.setSmallIcon(R.drawable.ic_app_notification_icon);
        mNotificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        mNotificationBuilder.setContentIntent(mPendingIntentDefaultActivity);
        mNotificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        if(metadata != null){
            // Text priority is the metadata subtitle, then the station genre; the state switch
            // below can still override it. For example, in STATE_BUFFERING with subtitle "Song A",
            // the text ends up as the connecting string.
            String MEDIA_SUBTITLE = "";
            if(metadata.containsKey(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)){
                MEDIA_SUBTITLE = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE);
            }
            if(!TextUtils.isEmpty(MEDIA_SUBTITLE)) {
                mNotificationBuilder.setContentText(MEDIA_SUBTITLE);
            }else {
                mNotificationBuilder.setContentText(mCurrentStationModel.getStationGenre());
            }
            Bitmap icon = metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON);
            if(icon != null) {
                mNotificationBuilder.setLargeIcon(icon);
            }else {
                mNotificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_station_default));
            }

            // Add media control buttons that invoke intents in your media service
            if(playbackStateCompat.getState() != PlaybackStateCompat.STATE_ERROR) {
                mNotificationBuilder.addAction(getPlayStopAction(playbackStateCompat.getState())); // #0
            }
            mNotificationBuilder.addAction(getAction(ACTION_DESTROY)); // #1

            // Buffering, connecting, playing, stopped and paused each add a share button as #2.
            // Error adds none, so an error notification has only the close button.
            switch (playbackStateCompat.getState()) {
                case PlaybackStateCompat.STATE_BUFFERING:
                    mNotificationBuilder.setContentText(getString(R.string.notification_connecting));
                    mNotificationBuilder.addAction(getAction(ACTION_SHARE));
                    break;
                case PlaybackStateCompat.STATE_CONNECTING:
                    mNotificationBuilder.setContentText(getString(R.string.notification_connecting));
                    mNotificationBuilder.addAction(getAction(ACTION_SHARE));
                    break;
                case PlaybackStateCompat.STATE_PLAYING:
                    mNotificationBuilder.addAction(getAction(ACTION_SHARE));
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                case PlaybackStateCompat.STATE_PAUSED:
                    mNotificationBuilder.addAction(getAction(ACTION_SHARE));
                    mNotificationBuilder.setContentText(getString(R.string.notification_stopped));
                    break;
                case PlaybackStateCompat.STATE_ERROR:
                    mNotificationBuilder.setContentText(getString(R.string.notification_stopped));
                    break;
            }
            try {
                // Media style with a cancel button
                if(!isBlockedHuaweiDevice()){ //If huawei 5.0 or 5.1
                    androidx.media.app.NotificationCompat.MediaStyle mediaStyle = getNotificationStyle(playbackStateCompat.getState());
                    if(mediaStyle != null) {
                        mNotificationBuilder.setStyle(mediaStyle);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            // With no metadata there are no action buttons and no media style, only the genre and
            // the default icon.
            mNotificationBuilder.setContentText(mCurrentStationModel.getStationGenre());
            mNotificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_station_default));
        }

        // Registered on every build, but the isRegistered flag makes only the first call actually
        // register.
        registerNotificationBroadcast();
        return mNotificationBuilder.build();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);
            // The system keeps an existing channel's settings, so these values only apply when the
            // channel is created for the first time.
            if (notificationChannel == null) {
                // IMPORTANCE_LOW shows the notification without sound.
                notificationChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription(getString(R.string.notification_channel_description));
                notificationChannel.setShowBadge(false);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    private NotificationCompat.Action getPlayStopAction(final int mPlaybackState) {
        // States where audio is active or starting map to stop; everything else, including
        // STATE_PAUSED through default, maps to play.
        switch (mPlaybackState) {
            case PlaybackStateCompat.STATE_BUFFERING:
                return getAction(ACTION_STOP);
            case PlaybackStateCompat.STATE_CONNECTING:
                return getAction(ACTION_STOP);
            case PlaybackStateCompat.STATE_PLAYING:
                return getAction(ACTION_STOP);
            case PlaybackStateCompat.STATE_STOPPED:
                return getAction(ACTION_PLAY);
            case PlaybackStateCompat.STATE_ERROR:
                return getAction(ACTION_PLAY);
            default:
                return getAction(ACTION_PLAY);
        }
    }

    private NotificationCompat.Action getAction(String key) {
        NotificationCompat.Action action = null;
        // Returns null for any key other than the four actions.
        switch (key) {
            case ACTION_PLAY:
                action = new NotificationCompat.Action.Builder(R.drawable.ic_play_white_36dp, getString(R.string.play_text), mPendingIntentPlay).build();
                break;
            case ACTION_STOP:
                action = new NotificationCompat.Action.Builder(R.drawable.ic_stop_white_36dp, getString(R.string.stop_text), mPendingIntentStop).build();
                break;
            case ACTION_DESTROY:
                action = new NotificationCompat.Action.Builder(R.drawable.ic_close_white_36dp, getString(R.string.stop_text), mPendingIntentDestroy).build();
                break;
            case ACTION_SHARE:
                action = new NotificationCompat.Action.Builder(R.drawable.ic_share_variant_white_24dp, getString(R.string.menu_share),  mPendingIntentShare).build();
                break;
        }
        return action;
    }

    private boolean isBlockedHuaweiDevice() {
        // True only on API 21 or 22, and only when the lowercased device make equals the
        // hard-coded name.
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
                &&  (AppApplication.getMobileMake().toLowerCase().equals("huawei"));
    }

    private androidx.media.app.NotificationCompat.MediaStyle getNotificationStyle(int mPlaybackState) {
        // The session token links the notification to the session's controls. Without a token, or
        // on a blocked device, the same layouts are built without it.
        if (mSession.getSessionToken() != null && !isBlockedHuaweiDevice()) {
            switch (mPlaybackState) {
                case PlaybackStateCompat.STATE_ERROR:
                    return new androidx.media.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(0)
                            .setMediaSession(mSession.getSessionToken())
                            .setShowCancelButton(true)
                            .setCancelButtonIntent(mPendingIntentDestroy);

                default:
                    return new androidx.media.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(0, 1)
                            .setMediaSession(mSession.getSessionToken())
                            .setShowCancelButton(true)
                            .setCancelButtonIntent(mPendingIntentDestroy);
            }
        }else {
            switch (mPlaybackState) {
                case PlaybackStateCompat.STATE_ERROR:
                    return new androidx.media.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(0)
                            .setShowCancelButton(true)
                            .setCancelButtonIntent(mPendingIntentDestroy);

                default:
                    return new androidx.media.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(0, 1)
                            .setShowCancelButton(true)
                            .setCancelButtonIntent(mPendingIntentDestroy);
            }
        }
    }

    /**
     * Turns notification button broadcasts into PlaybackManager calls. It reads the outer
     * service's fields, so it only works while the service is alive.
     */
    private class NotificationBroadcast extends BroadcastReceiver {

        /**
         * Tracks registration because unregistering a receiver that is not registered throws.
         */
        private boolean isRegister = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                switch (action) {
                    case ACTION_PLAY:
                        mPlaybackManager.handlePlayRequest();
                        break;
                    case ACTION_STOP:
                        // Stop and close both call handleStopRequest, with opposite flag pairs.
                        // Close passes true as the second flag.
                        mPlaybackManager.handleStopRequest(true, false);
                        break;
                    case ACTION_DESTROY:
                        mPlaybackManager.handleStopRequest(false, true);
                        break;
                    case ACTION_SHARE:
                        try {
                            // Shares the station captured at the last notification build, and does
                            // nothing if none has been captured yet.
                            if (mCurrentStationModel != null) {
                                AppApplication.getInstance().shareStation(mCurrentStationModel);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }

        public void setRegistered(boolean register) {
            this.isRegister = register;
        }

        public boolean isRegistered() {
            return isRegister;
        }
    }

    private void registerNotificationBroadcast() {
        try {
            // The receiver and filter are created once and reused, so repeated notification builds
            // never register a second instance.
            if (mNotificationBroadcast == null) {
                mNotificationBroadcast = new NotificationBroadcast();
            }
            if (mNotificationBroadcastIntentFilter == null) {
                mNotificationBroadcastIntentFilter = new IntentFilter();
                mNotificationBroadcastIntentFilter.addAction(ACTION_PLAY);
                mNotificationBroadcastIntentFilter.addAction(ACTION_STOP);
                mNotificationBroadcastIntentFilter.addAction(ACTION_DESTROY);
                mNotificationBroadcastIntentFilter.addAction(ACTION_SHARE);
            }
            if (!mNotificationBroadcast.isRegistered()) {
                registerReceiver(mNotificationBroadcast, mNotificationBroadcastIntentFilter);
                mNotificationBroadcast.setRegistered(true);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void unregisterNotificationBroadcast() {
        try {
            // Unregisters only if the flag is set, and clears it afterwards so a repeated teardown
            // skips the call.
            if (mNotificationBroadcast.isRegistered()) {
                unregisterReceiver(mNotificationBroadcast);
                mNotificationBroadcast.setRegistered(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
