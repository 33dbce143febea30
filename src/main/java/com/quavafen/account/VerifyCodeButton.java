/*
 * A button that, once started, stays disabled while it counts down from 60 seconds, showing the
 * seconds left. It then re-enables with the timeout label and notifies its TimeoutListener. A
 * background thread sends one tick message per second to a main-looper handler, which does the
 * decrement and the text update. The thread leaves its loop when the count reaches zero or when
 * stopWithText or release clears running.
 */
package com.quavafen.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import com.gardetor.xiongxionghua.R;

public class VerifyCodeButton extends Button {
    private static final int MSG_TICK = 1;
    private static final int MSG_FINISH = 2;
    private static final int COUNTDOWN_SECONDS = 60;

    /**
     * Only the main thread decrements this, in MSG_TICK. The countdown thread reads it and stops
     * when it reaches zero.
     */
    private volatile int secondsLeft = COUNTDOWN_SECONDS; // 剩余时间
    private volatile boolean running; // 倒计时是否运行中
    private boolean timedOut = false; // 是否已经超时
    private TimeoutListener timeListener;
    private Thread countdownThread;

    /**
     * 倒计时超时回调接口
     */
    public interface TimeoutListener {
        /**
         * 定时器倒计时结束
         */
        void onTimeout();
    }

    /**
     * 异步更新按钮文字
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TICK:
                    // The post-decrement shows the current value first, so ticks display 60 down
                    // to 1. After the sixtieth tick the count is 0, and the next loop pass sends
                    // MSG_FINISH.
                    setText(String.format(getContext().getString(R.string.ae), secondsLeft--));
                    break;
                case MSG_FINISH:
                    timedOut = true;
                    setEnabled(true);
                    setText(R.string.ad);
                    secondsLeft = COUNTDOWN_SECONDS; // 重置倒计时时间
                    if (timeListener != null) {
                        timeListener.onTimeout();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public VerifyCodeButton(Context context) {
        super(context);
    }

    public VerifyCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始倒数
     */
    public void startCountdown() {
        setEnabled(false);
        running = true;
        timedOut = false;
        secondsLeft = COUNTDOWN_SECONDS;
        // A thread still sleeping after stopWithText is reused: setting running back to true keeps
        // its loop going, so this call starts no second thread while one is alive.
        if (countdownThread == null || !countdownThread.isAlive()) {
            countdownThread = new Thread(countdownTask);
            countdownThread.start();
        }
    }

    /**
     * 是否超时
     */
    public boolean isTimedOut() {
        return timedOut;
    }

    public void setIsTimeOut(boolean v) {
        timedOut = v;
    }

    public TimeoutListener getTimeListener() {
        return timeListener;
    }

    public void setTimeListener(TimeoutListener timeListener) {
        this.timeListener = timeListener;
    }

    /**
     * 停止倒数,并重置按钮文字
     */
    public void stopWithText(String text) {
        running = false;
        secondsLeft = COUNTDOWN_SECONDS;
        setEnabled(true);
        setText(text);
        // This clears the timeout flag, whereas MSG_FINISH sets it.
        timedOut = false;
    }

    public void release() {
        running = false;
        timeListener = null;
        // After this, ticks are dropped, and the thread leaves its loop at its next check of
        // running.
        handler = null;
   }

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            while (running) {
                Handler target = handler; // release may null the field between check and send
                if (secondsLeft > 0) {
                    if (target != null) {
                        target.sendEmptyMessage(MSG_TICK);
                    }
                } else {
                    // Clearing running here means the loop exits after one more sleep.
                    running = false;
                    if (target != null) {
                        target.sendEmptyMessage(MSG_FINISH);
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
