package de.valvidex.core.capture.video;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationCompat;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.ui.IDnowActivity;

import java.io.File;

/**
 * Records the screen during the video selfie, through the MediaProjection the user granted
 * ("resultCode" and "resultIntent" extras), into an MP4 file in the cache directory. Stopping the
 * service ends the recording; when a recording was made and the ident still runs, the ident
 * screen then continues with its current state.
 */
public class RecorderService extends Service {
    private static final int NOTIFICATION_ID = 102;
    private static final String CHANNEL_ID = "idnow_recording";

    /**
     * The last finished recording, or null.
     */
    public static volatile File lastRecording;

    private MediaProjection projection;
    private MediaRecorder recorder;
    private VirtualDisplay display;
    private File output;
    private boolean recording;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startInForeground();
        if (projection == null && intent != null) {
            Intent resultIntent = intent.getParcelableExtra("resultIntent");
            MediaProjectionManager manager =
                    (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (resultIntent != null && manager != null) {
                projection = manager.getMediaProjection(intent.getIntExtra("resultCode", 0), resultIntent);
            }
            if (projection == null) {
                stopSelf();
                return START_NOT_STICKY;
            }
            try {
                startRecording();
            } catch (Exception e) {
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    private void startInForeground() {
        NotificationManager notifications = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && notifications != null) {
            notifications.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Recording", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private void startRecording() throws Exception {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The encoder needs even sizes.
        int width = metrics.widthPixels & ~1;
        int height = metrics.heightPixels & ~1;
        output = new File(getCacheDir(), "recording-" + System.currentTimeMillis() + ".mp4");
        recorder = new MediaRecorder();
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(width, height);
        recorder.setVideoFrameRate(30);
        recorder.setVideoEncodingBitRate(4 * 1024 * 1024);
        recorder.setOutputFile(output.getPath());
        recorder.prepare();
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopSelf();
            }
        }, new Handler(Looper.getMainLooper()));
        display = projection.createVirtualDisplay("RecorderService", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        recorder.start();
        recording = true;
    }

    @Override
    public void onDestroy() {
        boolean finished = false;
        if (recorder != null) {
            try {
                if (recording) {
                    recorder.stop();
                    finished = true;
                }
            } catch (RuntimeException e) {
                // Stopped before any frame was recorded: there is no recording.
                output.delete();
            }
            recorder.release();
            recorder = null;
        }
        if (display != null) {
            display.release();
            display = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
        super.onDestroy();
        if (finished) {
            lastRecording = output;
            // Cancelling the ident clears identActivity before it stops this service.
            final IDnowActivity activity = IDnowOrchestrator.getInstance().identActivity;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.advanceToState(activity.currentState);
                    }
                });
            }
        }
    }
}
