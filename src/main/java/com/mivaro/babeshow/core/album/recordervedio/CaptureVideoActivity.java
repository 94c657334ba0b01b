/*
 * Records a video with the legacy Camera and MediaRecorder APIs and returns the file path and its
 * length in seconds to the caller. onResume opens the chosen camera off the main thread and adds a
 * CameraPreview to the frame. The start button runs startRecording, which hands the camera to a
 * recorder writing an MP4 file and starts a one-second timer task that drives the progress bar and
 * the clock. The stop button, the recorder's max-duration event, the back button and reInitCamera
 * end recording through stopRecording. The recordSuccess flag decides whether onPause deletes the
 * file and closes the screen.
 */
package com.mivaro.babeshow.core.album.recordervedio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.photo.fileupload.TaskList;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.PlayVideoUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类说明 : 拍摄界面
 */
@SuppressWarnings("deprecation")
public class CaptureVideoActivity extends Activity implements View.OnClickListener, MediaRecorder.OnInfoListener {

    private static final String ARG_VIDEO_PATH = "VIDEO_PATH";
    //摄像头（面向屏幕/背向屏幕）
    private static final int BACK = 0;
    private static final int FRONT = 1;
    private static final String TAG = "CaptureVideoActivity";
    /**
     * Set to the current activity in onCreate and not cleared in this class.
     */
    public static CaptureVideoActivity instance = null;
    /**
     * Set by stopRecording; when it is still false at onPause, the output file is deleted and the
     * activity finishes.
     */
    private boolean recordSuccess;
    private Camera mCamera;
    private CameraPreview mCameraPreview;
    private MediaRecorder mMediaRecorder;
    private File mFile;
    private boolean isFirstIn;
    private int mCameraId;
    private TextView mRecordTimer;
    private ImageView mStopButton, mRecordButton, mback, mtoggle, mPlayButton;
    private FrameLayout mCameraPreviewFrame;
    private TextView mQuitVedio;
    private RelativeLayout mUseVedio;
    //录像时间计时
    private ProgressBar mProgressBar;
    private String sessionid;
    /**
     * Limits in seconds. onCreate replaces both from preferences, default 300. mAvailTimeUpload
     * caps the timer, the progress bar and the recorder's maximum duration.
     */
    private int mMaxTimeUpload = 600;
    private int mAvailTimeUpload = 600;
    private Context mContext;
    /**
     * 摄像头
     */
    private int which = 0;
    /**
     * Quality levels for startRecording: HIGHT tries 480P, MIDDLE tries CIF, LOW uses the low
     * profile.
     */
    private final int HIGHT = 1;
    private final int MIDDLE = 2;
    private final int LOW = 3;
    /**
     * onActivityResult compares resultCode with this field and passes it to setResult; it holds 9,
     * not Activity.RESULT_OK.
     */
    private int RESULT_OK = 9;
    /**
     * False when no upload time remains; the start button then only shows a toast.
     */
    private Boolean canShoot = true;
    private boolean paused;
    /**
     * Seconds recorded so far, counted by task. It is reset when recording starts and read by the
     * stop and use-video buttons.
     */
    private int second = 0;

    private Handler handler = new Handler();
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            // Reposts itself first, so it keeps ticking once a second until removeCallbacks.
            // Example: second 75 gives minute 1 and seconds 15, shown as "01:15".
            handler.postDelayed(this, 1000);
            second++;
            mProgressBar.setProgress(second);
            // Holds the count at the limit so the clock stops there; setProgress has already
            // received the unclamped value.
            if (second > mAvailTimeUpload) {
                second = mAvailTimeUpload;
            }
            long minute = second / 60;
            long seconds = second - minute * 60;
            StringBuilder sb = new StringBuilder();
            if (minute < 10) {
                sb.append(0);
            }
            sb.append(minute).append(":");
            if (seconds < 10) {
                sb.append("0");
            }
            sb.append(seconds);
            if (mRecordTimer != null) {
                mRecordTimer.setText(sb.toString());
            }

        }
    };

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        // Keeps the screen on while this activity is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_capture_video);

        mMaxTimeUpload = MainApplication.getInstance().getPrefs().getInt("maxTimeUpload", 300);
        mAvailTimeUpload = MainApplication.getInstance().getPrefs().getInt("availTimeUpload", 300);
        // A zero or negative allowance disables the start button's action and gives the progress
        // bar a max of 0.
        if (mAvailTimeUpload <= 0) {
            mAvailTimeUpload = 0;
            canShoot = false;
        }

        mCameraPreviewFrame = (FrameLayout) findViewById(R.id.video_frame);
        mRecordButton = (ImageView) findViewById(R.id.start);
        mPlayButton = (ImageView) findViewById(R.id.play);
        mStopButton = (ImageView) findViewById(R.id.stop);
        mRecordTimer = (TextView) findViewById(R.id.timeclock);
        mQuitVedio = (TextView) findViewById(R.id.txt_quitvedio);
        mUseVedio = (RelativeLayout) findViewById(R.id.txt_usevedio);
        mProgressBar = (ProgressBar) findViewById(R.id.vedio_progress);
        mback = (ImageView) findViewById(R.id.videocaptrue_back);
        mtoggle = (ImageView) findViewById(R.id.videocaptrue_toggle);

        mQuitVedio.setVisibility(View.INVISIBLE);
        mUseVedio.setVisibility(View.INVISIBLE);
        mRecordButton.setVisibility(View.VISIBLE);

        mProgressBar.setMax(mAvailTimeUpload);

        mRecordButton.setOnClickListener(this);
        mStopButton.setOnClickListener(this);
        mQuitVedio.setOnClickListener(this);
        mUseVedio.setOnClickListener(this);
        mback.setOnClickListener(this);
        mtoggle.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);

        //拍摄开始录像前初始化状态
        toggleButtons(false);
        instance = this;
        sessionid = getIntent().getStringExtra("sessionid");
        mContext = this;
    }

    /**
     * Only the stop button is shown or hidden here; onClick handles the record button's
     * visibility.
     */
    private void toggleButtons(boolean recording) {
        mRecordButton.setEnabled(!recording);
        mStopButton.setEnabled(recording);
        mStopButton.setVisibility(recording ? View.VISIBLE : View.GONE);
    }

    /**
     * Releases any open camera first, because a camera can only be held once. FRONT opens id 1 and
     * any other value opens id 0; both are shown rotated 90 degrees for portrait. mCameraId later
     * picks the orientation hint in startRecording. This runs on the AsyncTask's background
     * thread.
     */
    private Camera openCamera(int position) {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (position == FRONT) {
            mCamera = Camera.open(1);
            mCameraId = 1;
            mCamera.setDisplayOrientation(90);
        } else {
            mCamera = Camera.open(0);
            mCameraId = 0;
            mCamera.setDisplayOrientation(90);
        }
        return mCamera;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before initCamera so that a camera opened now is kept; onPause sets it again.
        paused = false;
        initCamera();
        StatService.onPageStart(this, "拍视频页面");
    }

    /**
     * The camera is opened off the main thread, and the preview is attached in onPostExecute on
     * the main thread. On failure only a toast is shown and no preview is added. If onPause came while
     * the camera opened, it is released instead, and onResume opens one again.
     */
    private void initCamera() {
        new AsyncTask<Void, Void, Camera>() {
            @Override
            protected Camera doInBackground(Void... voids) {
                Camera camera = null;
                try {
                    camera = openCamera(which);
                } catch (RuntimeException e) {
                    Log.w(TAG, "Failed to get camera" + e);
                }
                return camera;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
            }

            @Override
            protected void onPostExecute(Camera camera) {
                if (camera == null) {
                    Toast.makeText(CaptureVideoActivity.this, "初始化摄像机失败，请重新进入", Toast.LENGTH_SHORT).show();
                } else if (paused) {
                    camera.release();
                } else {
                    initCamera(camera);
                }
            }
        }.execute();
    }

    /**
     * Runs on the main thread from onPostExecute. The frame's current width and height become the
     * preview's target size, so a frame not yet laid out gives 0 and the preview keeps its default
     * layout. Index 0 puts the preview beneath the frame's other children. The preview starts only
     * once its surface is created.
     */
    void initCamera(Camera c) {
        mCamera = c;
        // Create our Preview view and add it to the preview frame.
        mCameraPreview = new CameraPreview(this, mCamera, mCameraPreviewFrame.getWidth(), mCameraPreviewFrame.getHeight());
        mCameraPreviewFrame.addView(mCameraPreview, 0);
        mRecordButton.setEnabled(true);
    }

    void releaseCamera() {
        // Camera is a shared resource. Always release it so that it is available.
        if (mCamera != null) {
            // lock takes the camera back from MediaRecorder, which received it through unlock in
            // startRecording. The preview view is removed with it, so initCamera can add a new
            // one.
            mCamera.lock();
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            mCameraPreviewFrame.removeView(mCameraPreview);
        }
    }

    void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            // The field is set to null afterwards, so later calls skip this block.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    void releaseResources() {
        // Releases the recorder before the camera it records from.
        releaseMediaRecorder();
        releaseCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "拍视频页面");
        // Stops a recording that is still running; if stop throws, the partial file is deleted.
        if (mMediaRecorder != null) {
            try {
                mRecordTimer.setText("0:00");
                //移除记时器
                handler.removeCallbacks(task);
                mMediaRecorder.stop();  // stop the recording
                toggleButtons(false);
            } catch (Exception e) {
                Log.d(TAG, "Failed to record" + e);
                if (mFile != null && mFile.exists()) {
                    if (mFile.delete()) {
                        Log.d(TAG, "Deleted " + mFile.getAbsolutePath());
                    }
                }
            }
        }
        paused = true;
        releaseResources();
        // Leaving before a recording is marked successful discards the file and closes the screen
        // instead of keeping it for the next onResume.
        if (!recordSuccess) {
            if (mFile != null && mFile.exists()) {
                mFile.delete();
            }
            finish();
        }
    }

    /**
     * mode is HIGHT when called from the start button. If start fails, it retries with MIDDLE and
     * then LOW, releasing the recorder each time. Only HIGHT mode unlocks the camera, and the
     * retries reuse the camera already unlocked. The local HIGHT, MIDDLE and LOW hold the same
     * values as the fields.
     */
    public void startRecording(View v, int mode) {
        final int HIGHT = 1;
        final int MIDDLE = 2;
        final int LOW = 3;

        boolean mUseAACEncoder = false;

        toggleButtons(true);
        Log.d(TAG, "startRecording()");
        try {

            // The preview is stopped before the camera goes to the recorder, which gets its own
            // preview surface below.
            mCamera.stopPreview();
            if (mode == HIGHT) {
                mCamera.unlock();
            }
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.reset();
            mMediaRecorder.setOnInfoListener(this);
            mMediaRecorder.setCamera(mCamera);
            //判断设备是否是2.3以上
            if (Build.VERSION.SDK_INT >= 10) {
                mUseAACEncoder = true;
            }
            if (mUseAACEncoder) {
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            }
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            // Starts from the low profile. HIGHT falls back from 480P to CIF to LOW, and MIDDLE
            // from CIF to LOW, whenever get throws for a quality the device lacks.
            CamcorderProfile pfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            if (mode == HIGHT) {
                try {
                    pfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                } catch (Exception e) {
                    try {
                        pfile = CamcorderProfile.get(CamcorderProfile.QUALITY_CIF);
                    } catch (Exception exception) {
                        pfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
                    }
                }
            } else if (mode == MIDDLE) {
                try {
                    pfile = CamcorderProfile.get(CamcorderProfile.QUALITY_CIF);
                } catch (Exception e) {
                    pfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
                }
            }
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // Rotates the stored video to match the portrait display: 90 degrees for the back
            // camera, 270 for the front.
            if (mCameraId == 0) {
                mMediaRecorder.setOrientationHint(90);
            } else if (mCameraId == 1) {
                mMediaRecorder.setOrientationHint(270);
            } else {
                mMediaRecorder.setOrientationHint(90);
            }

            mMediaRecorder.setVideoSize(pfile.videoFrameWidth, pfile.videoFrameHeight);
            mMediaRecorder.setVideoFrameRate(pfile.videoFrameRate);
            // Keeps H.264 when the profile uses it and otherwise uses MPEG-4 SP. The video bit
            // rate is fixed at 1048576 bits per second rather than taken from the profile.
            if (MediaRecorder.VideoEncoder.H264 == pfile.videoCodec) {
                mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            } else {
                mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
            }
            mMediaRecorder.setVideoEncodingBitRate(1048576);
            LogBabyShow.d(TAG, "pfile.videoFrameWidth :" + pfile.videoFrameWidth + "pfile.videoFrameHeight  :" + pfile.videoFrameHeight + "pfile.videoBitRate  :" + pfile.videoBitRate);
            /*设置音频编码信息*/
            if (mUseAACEncoder) {
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mMediaRecorder.setAudioSamplingRate(pfile.audioSampleRate);
                mMediaRecorder.setAudioEncodingBitRate(pfile.audioBitRate);
                mMediaRecorder.setAudioChannels(pfile.audioChannels);

            }
            // The value is in milliseconds; for example 300 seconds gives 300000. Reaching it
            // fires onInfo, which stops recording.
            mMediaRecorder.setMaxDuration(mAvailTimeUpload * 1000);
            // initFile also sets mFile, the path the use-video button returns later.
            mMediaRecorder.setOutputFile(initFile().getAbsolutePath());
            mMediaRecorder.setPreviewDisplay(mCameraPreview.getHolder().getSurface());

            try {
                mMediaRecorder.prepare();
                try {
                    mMediaRecorder.start();
                } catch (Exception e) {
                    Log.w(TAG, "Failed to start MediaRecorder" + e);
                    // Each fallback releases this recorder and returns, so only the nested call
                    // carries out the rest of the setup.
                    if (mode == HIGHT) {
                        releaseMediaRecorder();
                        startRecording(v, MIDDLE);
                        return;
                    } else if (mode == MIDDLE) {
                        releaseMediaRecorder();
                        startRecording(v, LOW);
                        return;
                    }
                }
                //开始记时
                handler.postDelayed(task, 1000);
            } catch (Exception e) {
                // A prepare failure resets the buttons, releases the recorder and reopens the
                // camera through reInitCamera.
                toggleButtons(false);
                Log.w(TAG, "Failed to prepare MediaRecorder" + e);
                Toast.makeText(this, "出现异常，请重新拍摄", Toast.LENGTH_SHORT).show();
                releaseMediaRecorder();
                reInitCamera();
            }

            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size preSize = parameters.getPreviewSize();
            Log.d(TAG, "PreviewSize:" + preSize.width + "X" + preSize.height);
            // Lays the preview out again from the current preview size once recording has started.
            mCameraPreview.setBestPreviewLayout(preSize);
            parameters.setFocusMode("continuous-video");

        } catch (Exception x) {
            Log.d(TAG, "Failed to prepare MediaRecorder" + x);
        }
    }

    public void stopRecording(View view) {
        // toggle the button startRecording
        toggleButtons(false);
        Log.d(TAG, "stopRecording()");

        try {
            // With mMediaRecorder null and assertions off, the stop call below throws a
            // NullPointerException, which the RuntimeException handler catches.
            assert mMediaRecorder != null;
            try {
                // stop the timer and the recording
                handler.removeCallbacks(task);
                mMediaRecorder.stop();  // stop the recording
            } catch (RuntimeException e) {
                Log.d(TAG, "Failed to record" + e);
                // A failed stop still sets recordSuccess, so onPause keeps the activity open. The
                // finally block releases the recorder before the return takes effect.
                recordSuccess = true;
                return;
            } finally {
                releaseMediaRecorder();
            }
            // After a clean stop, recordSuccess is set only if the output file exists.
            if (mFile != null && mFile.exists()) {
                Log.d(TAG, "Going to display the video: " + mFile.getAbsolutePath());
                recordSuccess = true;
            } else {
                Log.w(TAG, "File does not exist after stop.");
            }
        } catch (Exception x) {
            Log.d(TAG, "Failed to prepare MediaRecorder" + x);
            // Any other exception is also treated as success for onPause.
            recordSuccess = true;
        }
    }

    /**
     * The folder is babyshow/ on the external storage. The name comes from the time of day only, e.g.
     * 14:05:09 gives "140509vedio.mp4", so names repeat on different days. If storage is not
     * mounted, the previous mFile is returned, which may be null.
     */
    private File initFile() {
        String sd_default = Environment.getExternalStorageDirectory().getAbsolutePath();
        Log.d("text", sd_default);
        if (sd_default.endsWith("/")) {
            sd_default.substring(0, sd_default.length() - 1);
        }
        // 判断是否有sd卡
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File babyshowpath = new File(sd_default, "babyshow/");
            if (!babyshowpath.exists()) {
                // Creates babyshow and any missing parent folders before the file name is built.
                babyshowpath.mkdirs();
            }
            mFile = new File(babyshowpath, new SimpleDateFormat("HHmmss").format(new Date())
                    + "vedio.mp4");
            Log.d(TAG, "record video path:" + mFile.getPath());
        }
        return mFile;
    }

    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.videocaptrue_back://退出
                // Stops any recording and releases the camera before finishing. Whether onPause
                // then deletes the file depends on the recordSuccess value stopRecording leaves.
                stopRecording(mCameraPreview);
                releaseCamera();
                finish();
                break;
            case R.id.videocaptrue_toggle://切换摄像头
                // Flips between back (0) and front (1); reInitCamera then reopens the camera with
                // the new choice.
                if (which == BACK) {
                    which = FRONT;
                } else {
                    which = BACK;
                }
                reInitCamera();
                break;
            case R.id.txt_quitvedio:
                // Retake: reopens the camera asynchronously, deletes the last file and puts the
                // controls back to the ready state.
                releaseCamera();
                initCamera();
                mRecordTimer.setVisibility(View.VISIBLE);
                if (mFile != null) {
                    FileUtils.DeleteFile(mFile);
                }
                mQuitVedio.setVisibility(View.INVISIBLE);
                mUseVedio.setVisibility(View.INVISIBLE);
                mPlayButton.setVisibility(View.INVISIBLE);
                mRecordButton.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(0);
                mRecordTimer.setText("00:00");
                break;
            case R.id.start:
                // second is reset before the allowance check, so the clock starts from zero.
                second = 0;
                if (!canShoot) {
                    Toast.makeText(getApplicationContext(), R.string.no_video_maxsize_limit, Toast.LENGTH_SHORT).show();
                    break;
                }
                mStopButton.setVisibility(View.VISIBLE);
                mRecordButton.setVisibility(View.GONE);
                startRecording(mCameraPreview, HIGHT);
                break;
            case R.id.play:
                PlayVideoUtils.PlayLocalVideo(mFile.getAbsolutePath(), mContext);
                break;
            case R.id.stop:
                // A stop before the first tick (second still 0) discards the attempt through
                // reInitCamera instead of offering the clip.
                if (second == 0) {
                    reInitCamera();
                    Toast.makeText(this, "录像时间太短，请重新录像", Toast.LENGTH_SHORT).show();
                    break;
                }

                mQuitVedio.setVisibility(View.VISIBLE);
                mUseVedio.setVisibility(View.VISIBLE);
                mPlayButton.setVisibility(View.VISIBLE);
                mStopButton.setVisibility(View.INVISIBLE);
                mRecordButton.setVisibility(View.INVISIBLE);
                mRecordTimer.setVisibility(View.INVISIBLE);
                mProgressBar.setProgress(0);
                stopRecording(mCameraPreview);
                break;
            case R.id.txt_usevedio:
                // Refuses when this clip plus the videos waiting to upload exceed the allowance.
                // For example, 120 s recorded and 200 s pending against 300 s allowed gives 320,
                // which is more than 300.
                int totalUploadingTime = TaskList.getUploadingVideoTime();
                if (second + totalUploadingTime> mAvailTimeUpload) {
                    Toast.makeText(this, "录像时间和待上传列表中总视频时长大于可上传视频时长，请重新选择", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (null != mFile) {
                    // Returns the length in seconds under captureDuration and the file path under
                    // capturePath, then releases the camera and closes.
                    CaptureVideoActivity.this
                            .setResult(Activity.RESULT_OK,new Intent().putExtra("captureDuration",second).putExtra("capturePath",mFile.toString()));
                    releaseCamera();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 重新初始化摄像头
     */
    private void reInitCamera() {

        // Runs even when nothing is recording; with assertions off, its stop call then fails and
        // is caught. The controls then return to the ready state and the camera is reopened
        // asynchronously.
        stopRecording(mCameraPreview);
        mProgressBar.setProgress(0);
        mRecordTimer.setText("00:00");
        mRecordButton.setVisibility(View.VISIBLE);
        mQuitVedio.setVisibility(View.INVISIBLE);
        mUseVedio.setVisibility(View.INVISIBLE);
        mPlayButton.setVisibility(View.INVISIBLE);
        releaseCamera();
        initCamera();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches only resultCode 9 (the RESULT_OK field) and request code 1, and forwards the
        // path, time and size extras with that same code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Intent i = new Intent();
                    i.putExtra("video_path", data.getStringExtra("video_path"));
                    i.putExtra("video_time", data.getIntExtra("video_time", 0));
                    i.putExtra("video_size", data.getLongExtra("video_size", 0));
                    setResult(RESULT_OK, i);
                    finish();
                    break;
            }
        }
    }

    /**
     * Returns null when the file is missing or thumbnail creation throws. Otherwise it returns a
     * MINI_KIND frame that extractThumbnail scales and crops to 340x480.
     */
    public static Bitmap getBitmapsFromVideo(String filePath) {
        Bitmap bitmap = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
                        MediaStore.Images.Thumbnails.MINI_KIND);
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, 340, 480);

            }
        } catch (Exception ignored) {
            Log.d(TAG, "" + ignored);
        }
        return bitmap;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Log.d(TAG, "what:" + what + "extra" + extra);
        // Handles only the max-duration event. It applies the same screen change as the stop
        // button, then calls stopRecording.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            mRecordTimer.setVisibility(View.INVISIBLE);
            mQuitVedio.setVisibility(View.VISIBLE);
            mUseVedio.setVisibility(View.VISIBLE);
            mPlayButton.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(0);
            stopRecording(mStopButton); //停止录像
        }

    }

}
