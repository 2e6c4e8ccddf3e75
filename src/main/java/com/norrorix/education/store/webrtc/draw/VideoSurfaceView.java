/*
 * Renders WebRTC video through a SurfaceViewRenderer that registers itself as its own holder's
 * callback. Once the surface exists, a background thread runs run() and repaints the view into the
 * surface canvas about every half second. The loop ends when surfaceDestroyed interrupts that
 * thread. draw() is the single painting step: it locks the holder's canvas, runs the view's normal
 * drawing into it and posts it.
 */
package com.norrorix.education.store.webrtc.draw;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;


import java.util.Random;

import org.webrtc.SurfaceViewRenderer;

/**
 * 视频显示view，创建后由后台线程周期性重绘
 */
public class VideoSurfaceView extends SurfaceViewRenderer implements SurfaceHolder.Callback, Runnable {
    /**
     * Taken from getHolder() in both constructors; it is also the monitor draw() locks on.
     */
    private SurfaceHolder surfaceHolder ;
    private Random rand = new Random();
    private int dx= 0;
    private int dy = 0;
    private Thread drawThread;
    public VideoSurfaceView(Context context) {
        super(context);
        surfaceHolder = getHolder() ;
        surfaceHolder.addCallback(this);
    }
    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceHolder = getHolder() ;
        surfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Each surfaceCreated starts a new repaint thread running run(); surfaceDestroyed
        // interrupts it.
        Thread th = new Thread(this);
        drawThread = th;
        th.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (drawThread != null) {
            drawThread.interrupt();
            drawThread = null;
        }

    }

    @Override
    public void run() {
        // The loop can end two ways: the interrupt flag seen here, or sleep throwing. The catch
        // must break, because throwing InterruptedException clears the flag and the loop would
        // otherwise keep running.
        while (!Thread.currentThread().isInterrupted()){
            dy -= 10;
            draw();
            try {
                Thread.sleep(500);            //每0.5秒重绘一次
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
                break;
            }
        }
    }
    public void draw(){
        // Locking the holder means calls to draw() from any thread paint through it one at a time.
        synchronized (surfaceHolder) {
            Canvas canvas = surfaceHolder.lockCanvas();
            // lockCanvas gives null when no surface is available, for example after it is
            // destroyed. Nothing was locked in that case, so returning without unlockCanvasAndPost
            // is correct.
            if (canvas == null) {
                return;
            }
            super.draw(canvas);
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

}
