/*
 * A press-and-hold record button that drives AudioRecorder and RecordDialog. A long click starts
 * recording when permission is set. Once the recorder reports it has started, the main-thread
 * handler shows the dialog and starts a background timer that adds 0.1 s to elapsedTime every 100
 * ms and posts volume and countdown updates. Lifting the finger cancels short or slid-away
 * recordings and delivers normal ones to OnRecordFinishListener; the timer itself finishes the
 * recording once maxRecordTime is passed. reset restores all flags after each gesture.
 */
package com.norrorix.education.store.module.homework.voice.manager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.PathUtils;

public class AudioRecordButton extends AppCompatButton implements AudioRecorder.OnRecordStartListener
{
    /**
     * Pixels a touch may stray above or below the button before the gesture counts as a cancel;
     * horizontally there is no margin.
     */
    private static final int DISTANCE_Y_CANCEL = 50;
    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECODING = 2;
    private static final int STATE_WANTTOCANCEL = 3;

    /**
     * Changed only through setState, which redraws the button for the new value.
     */
    private int state = STATE_NORMAL;
    /**
     * Set when the long click actually started a recording, so ACTION_UP can tell a plain tap from
     * a recording gesture.
     */
    private boolean isRecording;

    private RecordDialog dialogManager;
    private AudioRecorder recorder;

    /**
     *  是否开始录音计时
     */
    private boolean isTiming = false;
    /**
     * Seconds recorded so far, written by the timer thread and read on the main thread; reset sets
     * it back to 0.
     */
    private float elapsedTime = 0;
    private static final int MSG_AUDIO_PREPARED = 0x110;
    private static final int MSG_VOICE_CHANGE = 0x111;
    private static final int MSG_VOICE_TOO_SHORT = 0x112;
    private static final int MSG_FINISH_RECORDER = 4;

    /**
     * Set when the timer has already stopped and delivered the recording, so touch handling skips
     * the normal finish path.
     */
    private boolean isFinished = false;
    private OnRecordFinishListener finishListener;

    /**
     * Limits in whole seconds: recording stops after maxRecordTime, and the countdown text and
     * vibration begin when fewer than warnTime seconds remain.
     */
    private int maxRecordTime = 60;
    private int warnTime = 10;
    /**
     * reset() clears it.
     */
    boolean hasVibrated;//倒计时提示时是否已经振动过

    //显示Dialog的Handler
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Runs on the main thread, so every dialog and recorder call here happens on the UI
            // thread even though the timer posts from its own thread.
            switch (msg.what)
            {
                case MSG_AUDIO_PREPARED:
                    dialogManager.showRecordingDialog();
                    // isTiming must be true before the timer thread starts, since its loop exits
                    // as soon as the flag is false.
                    isTiming = true;
                    //新起一个线程计时长
                    new Thread(timerRunnable).start();
                    break;
                case MSG_VOICE_CHANGE:

                    updateCountdownText();
                    // The recorder maps volume onto a scale of 7 plus one, and setVolumeLevel
                    // turns anything outside 1 to 5 into 5.
                    dialogManager.setVolumeLevel(recorder.getVolumeLevel(7));
                    break;
                case MSG_VOICE_TOO_SHORT:
                    break;
                case MSG_FINISH_RECORDER:

                    // Marks the recording as delivered before stopping, then reset clears the
                    // flags for the next gesture.
                    isFinished = true;
                    dialogManager.dismissDialog();
                    recorder.stop();
                    // The third argument is the hashed file name.
                    finishListener.onRecordFinished(elapsedTime,recorder.getDir(),recorder.renameRecordedFile());
                    reset();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 获取是否有录音权限
     */
    public boolean getHasRecordPermission() {
        return hasRecordPermission;
    }

    /**
     * 设置是否有录音权限
     */
    public void setHasRecordPromission(boolean hasRecordPromission) {
        this.hasRecordPermission = hasRecordPromission;
    }

    private boolean hasRecordPermission = true;

    private void updateCountdownText() {
        // The cast truncates toward zero. With maxRecordTime 60 and elapsedTime 50.5, t is 9,
        // which is below warnTime 10, so the first such tick vibrates and the text shows 9.
        int t = (int) (maxRecordTime - elapsedTime);

        if (t < warnTime) {
            if (!hasVibrated) {
                hasVibrated = true;
                vibrate();
            }
            dialogManager.getVolumeText().setText("还可以说"+t+"秒  ");
        }
    }
    private void vibrate(){
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Alternating off and on durations in milliseconds; repeat index -1 plays the pattern
        // once.
        long[] pattern = {100, 400, 100, 400};
        vibrator.vibrate(pattern, -1);
    }
    Context context;private Vibrator vibrator;
    @Override
    public void onRecordStart() {

        handler.sendEmptyMessage(MSG_AUDIO_PREPARED);
    }

    /**
     * 录音完成后的回调
     */
    public interface OnRecordFinishListener {
        void onRecordFinished(float seconds, String dir, String fileName);
    }

    public void setAudioFinishRecorderListener(OnRecordFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        dialogManager = new RecordDialog(getContext());
        // The recorder is a process-wide singleton, so every button shares it, and its directory
        // comes from whichever button created it first.
        recorder = AudioRecorder.getInstance(PathUtils.getHomeworkVoicePath(context).toString());
        recorder.setListener(this);
        setOnLongClickListener(view -> {
            // Without permission the long click starts nothing and is reported as handled.
            if(getHasRecordPermission())
            {
                isRecording = true;
                recorder.start();
                setState(STATE_RECODING);
                return false;
            }
            else
            {
                return true;
            }
        });
    }


    public AudioRecordButton(Context context) {
        this(context, null);
    }

    //录音计时的线程
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // The limit is checked before sleeping, so the finish message goes out once
            // elapsedTime passes maxRecordTime; with 60 seconds that is roughly 600 ticks of 100
            // ms.
            while (isTiming) {
                try {
                    if(elapsedTime > maxRecordTime) {
                        handler.sendEmptyMessage(MSG_FINISH_RECORDER);
                        break;
                    }
                    Thread.sleep(100);
                    elapsedTime += 0.1f;
                    // Each tick posts one update, which refreshes the volume image and countdown
                    // on the main thread.
                    handler.sendEmptyMessage(MSG_VOICE_CHANGE);
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_MOVE:
                // Drag moves only matter once timing has begun, because before that the dialog is
                // not yet up.
                if (isTiming)
                {
                    if (isTouchOutside(x,y))
                    {
                        //现在滑动到外部的位置
                        setState(STATE_WANTTOCANCEL);
                    }
                    else
                    {
                        // After the timer has finished the recording, sliding back inside must not
                        // switch the button into recording again.
                        if(isFinished)
                            break;
                        setState(STATE_RECODING);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                //没有触发longClick
                if (!isRecording)
                {
                    // Reached on a tap, or when permission blocked the long click, so there is no
                    // recording to stop or delete.
                    reset();
                    return super.onTouchEvent(event);
                }


                // isTiming false means the recorder's start notice has not been handled yet, or
                // start failed, so any partial file is deleted through cancel.
                if (!isTiming)
                {
                    //计时时间太短

                    dialogManager.showTooShort();
                    recorder.cancel();

                    // The handler takes no action on this message.
                    handler.sendEmptyMessageDelayed(MSG_VOICE_TOO_SHORT,1300);
                }
                else if (elapsedTime < 0.8f)
                {
                    //记录时间太短
                    dialogManager.showTooShort();
                    recorder.cancel();

                    handler.sendEmptyMessageDelayed(MSG_VOICE_TOO_SHORT,1300);
                }
                else if (state == STATE_RECODING)
                {
                    // When the timer has already delivered the recording, this returns before
                    // reset.
                    if(isFinished)
                        return super.onTouchEvent(event);
                    //正常录制结束
                    dialogManager.dismissDialog();
                    recorder.stop();

                    //声音文件目录以及文件名

                    if(finishListener!=null){
                        // The file is renamed to a hash of its contents before the listener
                        // receives the directory and that name.
                        finishListener.onRecordFinished(elapsedTime,recorder.getDir(),recorder.renameRecordedFile());
                    }

                }
                else if (state == STATE_WANTTOCANCEL){

                    //取消录音
                    recorder.cancel();
                    dialogManager.dismissDialog();
                }

                // Every path that reaches here clears the gesture flags, so the next long press
                // starts from STATE_NORMAL.
                reset();
                break;
        }
        return super.onTouchEvent(event);
    }


    /**
     *  恢复标志位
     */
    private void reset() {
        isTiming = false;
        setState(STATE_NORMAL);
        isRecording = false;
        elapsedTime = 0;
        isFinished = false;
        hasVibrated = false;
    }

    /**
     * 判断是否需要取消录音
     */
    private boolean isTouchOutside(int x, int y)
    {
        // Example with a 200 by 80 button: y = -40 stays inside, y = -60 or y = 131 is outside,
        // and any x below 0 or above 200 is outside.
        return (x < 0 || x > getWidth() || y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL);
    }

    private void setState(int state)
    {
        // Setting the same state again does nothing, so repeated move events do not redraw the
        // button.
        if (this.state != state)
        {
            this.state = state;
            switch (this.state)
            {
                case STATE_NORMAL:

                    setBackgroundResource(R.drawable.chatting_voice_bg);
                    setTextColor(getResources().getColor(R.color.color_tv_gray_black_333));
                    setText(context.getString(R.string.jm_long_click_record_str));
                    break;
                case STATE_RECODING:
                    setBackgroundResource(R.drawable.bg_corners_10px_solid_a5a5a5_btn);
                    setText(R.string.jm_hang_up_finsh_str);
                    setTextColor(Color.WHITE);


                    // The dialog's recording view is shown only while timing, for example when the
                    // finger slides back in from the cancel zone.
                    if (isTiming)
                    {
                        dialogManager.showRecording();
                    }
                    break;
                case STATE_WANTTOCANCEL:


                    //显示取消图标
                    setText(R.string.jm_release_cancel_str);
                    dialogManager.showWantToCancel();
                    break;
            }
        }
    }

    @Override
    public boolean onPreDraw() {
        return false;
    }

    public void setMaxRecordTime(int maxRecordTime) {
        this.maxRecordTime = maxRecordTime;
    }

    @Override
    public boolean isInEditMode() {

        return true;
    }
}
