/*
 * Shows queued toasts one at a time inside their activities, with each step driven by a message to
 * itself. enqueue adds a toast and calls showNext, which posts a show for the queue head, or
 * retries later if the head is already on screen. A shown toast schedules its own hide after its
 * duration. Hiding removes it from the queue and posts another showNext.
 */
package com.norrorix.education.store.view.toast;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.LinkedList;
import java.util.Queue;

class ToastManager extends Handler {

    /**
     * Message codes that tell handleMessage which step to run.
     */
    private static final int ACT_SHOW = -1040157475;
    private static final int ACT_HIDE = -1040155167;
    private static final int CYC_NEXT = 794631;
    private static ToastManager instance;

    private Animation inAnimation, outAnimation;
    private Queue<ToastBuilder> queue = new LinkedList<ToastBuilder>();

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper. The first
     * getInstance call must therefore come from a thread that has one, and all steps run there.
     */
    private ToastManager() {

    }

    static synchronized ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    public void enqueue(ToastBuilder Toast) {
        queue.add(Toast);
        // Animations are loaded from the first toast's activity and reused for every later toast.
        if (inAnimation == null) {
            inAnimation = AnimationUtils.loadAnimation(Toast.getActivity(),
                    android.R.anim.fade_in);
        }
        if (outAnimation == null) {
            outAnimation = AnimationUtils.loadAnimation(Toast.getActivity(),
                    android.R.anim.fade_out);
        }
        showNext();
    }

    /**
     * Clears this toast's pending hide message, then hides this toast immediately.
     */
    public void remove(ToastBuilder Toast) {
        if (queue.contains(Toast)) {
            // removeMessages matches msg.obj against this toast, so only this toast's pending hide
            // is cancelled.
            removeMessages(ACT_HIDE, Toast);
            queue.remove(Toast);
            hideView(Toast);
        }
    }

    private void showNext() {
        if (queue.isEmpty()) {
            return;
        }
        // peek leaves the head queued; only hideView removes it, which keeps later toasts waiting
        // behind it.
        ToastBuilder Toast = queue.peek();
        if (Toast.getActivity() == null) {
            queue.poll();
        }
        if (!Toast.isShowing()) {
            Message msg = obtainMessage(ACT_SHOW);
            msg.obj = Toast;
            sendMessage(msg);
        } else {
            // The retry waits for the head's duration plus both animation lengths. A 3000 ms toast
            // with 200 ms fades retries after 3400 ms.
            sendMessageDelayed(obtainMessage(CYC_NEXT), Toast.getDuration()
                    + inAnimation.getDuration() + outAnimation.getDuration());
        }
    }

    private void hideView(ToastBuilder Toast) {
        ViewGroup parent = (ViewGroup) Toast.getView().getParent();
        // A detached view is not on screen, so nothing is hidden and no next toast is triggered
        // from here.
        if (parent != null) {
            FadeOutListener listener=new FadeOutListener(Toast);
            // The shared out animation gets a new listener on each hide, so it acts on the toast
            // being hidden now.
            outAnimation.setAnimationListener(listener);
            Toast.getView().startAnimation(outAnimation);
            queue.remove(Toast);
            if (Toast.isCustom()) {
                parent.removeView(Toast.getView());
            } else {
                Toast.getView().setVisibility(View.INVISIBLE);
            }
            sendMessage(obtainMessage(CYC_NEXT));
        }
    }

    private void showView(ToastBuilder Toast) {
        View view = Toast.getView();
        if (view.getParent() == null) {
            Toast.getActivity().addContentView(view, Toast.getLayoutParams());
        }
        view.startAnimation(inAnimation);
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        Message msg = obtainMessage(ACT_HIDE);
        msg.obj = Toast;
        sendMessageDelayed(msg, Toast.getDuration());
    }

    private static class FadeOutListener implements Animation.AnimationListener{
        private ToastBuilder builder;

        private FadeOutListener(ToastBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if(!builder.isCustom()) {
                builder.getView().setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ACT_SHOW:
                showView((ToastBuilder) msg.obj);
                break;
            case ACT_HIDE:
                hideView((ToastBuilder) msg.obj);
                break;
            case CYC_NEXT:
                showNext();
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
