/*
 * Shows text or custom views as toast-style windows added straight to the WindowManager, one at a
 * time, from a static queue. show() enqueues the toast and starts the queue driver only if it is
 * not already running. activeQueue then shows the head, and after the toast's duration it hides
 * that toast and runs again for the next one. handleHide removes the head from the queue. An empty
 * queue stops the chain and resets the running counter to 0. cancel() on the head cuts its time
 * short and moves straight on.
 */
package com.bradaria.sdkplay.utils.toast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bradaria.sdkplay.utils.DeviceUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class MIUIToast implements IToast {
    /**
     * Created during class initialisation, so it is bound to the looper of the thread that first
     * loads this class; every show and hide runs there.
     */
    private static Handler mHandler = new Handler();
    /**
     * Shared by all instances; the head is the toast currently shown or about to be shown.
     */
    private static BlockingQueue<MIUIToast> mQueue = new LinkedBlockingQueue<>();
    /**
     * Acts as a running flag: 1 while the activeQueue chain is scheduled, 0 once it finds the
     * queue empty.
     */
    protected static AtomicInteger mAtomicInteger = new AtomicInteger(0);

    private static final Runnable mActivite = new Runnable() {
        @Override
        public void run() {
            activeQueue();
        }
    };

    private WindowManager.LayoutParams mParams;
    private Context mContext;
    private long mDurationMillis;
    private WindowManager mWindowManager;
    private View mView;

    private final Runnable mShow = new Runnable() {
        @Override
        public void run() {
            handleShow();
        }
    };

    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            handleHide();
        }
    };

    public MIUIToast(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Create the params that get sent into the WindowManager .
        mParams = new WindowManager.LayoutParams();
        //Clear everything, because we need Transparent Background .
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.windowAnimations = android.R.style.Animation_Toast;
        // Toast-type window, not focusable and not touchable, so touches pass through to the app
        // below; the screen is kept on while it is attached.
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mParams.setTitle("Toast");
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        //The default gravity , Toast always display bottom of window .
        mParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    /**
     * Hide and the next activation are posted with the same delay and hide first, so hide polls
     * the head before this method peeks again. For example, with a 2000 ms toast, A is shown at
     * t=0, and at t=2000 A is hidden, polled, and B is shown.
     */
    private static void activeQueue() {
        MIUIToast toast = mQueue.peek();
        if (null == toast) {
            // Ends the chain; the next show() sees 0 and restarts it.
            mAtomicInteger.decrementAndGet();
        } else {
            mHandler.post(toast.mShow);
            mHandler.postDelayed(toast.mHide, toast.mDurationMillis);
            mHandler.postDelayed(mActivite, toast.mDurationMillis);
        }
    }

    /**
     * The head is polled whether or not its view was attached, so a toast with no view, or one
     * queued twice, does not hold back the next. mView is nulled, and a hide of a toast that is no
     * longer the head polls nothing.
     */
    private void handleHide() {
        if (null != mView) {
            if (mView.getParent() != null) {
                mWindowManager.removeView(mView);
            }
            mView = null;
        }
        if (this.equals(mQueue.peek())) {
            mQueue.poll();
        }
    }

    private void handleShow() {
        // A toast with no view is skipped but still holds its time slot. An attached view is
        // removed first so the same view is not added twice.
        if (null != mView) {
            if (mView.getParent() != null) {
                mWindowManager.removeView(mView);
            }
            mWindowManager.addView(mView, mParams);
        }
    }


    /**
     * Sits 64dp above the bottom edge.
     */
    public static IToast makeText(Context context, String message, long duration) {
        return new MIUIToast(context)
                .setText(message)
                .setDuration(duration)
                .setGravity(Gravity.BOTTOM, 0, DeviceUtils.dp2px(context, 64));
    }

    @Override
    public void cancel() {
        if (mAtomicInteger.get() == 0 && mQueue.isEmpty()) {
            return;
        }

        // Only the head is cut short: its pending activation is dropped, and hide then activate
        // run at once. A queued toast that is not the head stays in the queue.
        if (this.equals(mQueue.peek())) {
            mHandler.removeCallbacks(mActivite);
            mHandler.post(mHide);
            mHandler.post(mActivite);
        }
    }

    @Override
    public IToast setDuration(long duration) {
        if (duration < 0) {
            mDurationMillis = 0;
        }
        // Toast.LENGTH_SHORT (0) and LENGTH_LONG (1) map to 2000 and 3500 ms; any other value is
        // taken as milliseconds, e.g. 5000 gives 5000 ms, so 0 and 1 cannot mean milliseconds.
        if (duration == Toast.LENGTH_SHORT) {
            mDurationMillis = 2000L;
        } else if (duration == Toast.LENGTH_LONG) {
            mDurationMillis = 3500L;
        } else {
            mDurationMillis = duration;
        }
        return this;
    }

    @Override
    public IToast setGravity(int gravity, int xOffset, int yOffset) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Turns START/END into LEFT/RIGHT for the context's layout direction; mView may be unset.
            int direction = mContext.getResources().getConfiguration().getLayoutDirection();
            gravity = Gravity.getAbsoluteGravity(gravity, direction);
        }

        mParams.gravity = gravity;

        // A horizontal or vertical fill gravity also gets weight 1 in that direction, so the
        // window stretches along that axis.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
            mParams.horizontalWeight = 1.0f;
        }

        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
            mParams.verticalWeight = 1.0f;
        }

        // Offsets are measured from the gravity edge, e.g. BOTTOM with y=128 px places the window
        // 128 px above the bottom.
        mParams.y = yOffset;
        mParams.x = xOffset;

        return this;
    }

    @Override
    public IToast setMargin(float horizontalMargin, float verticalMargin) {
        mParams.horizontalMargin = horizontalMargin;
        mParams.verticalMargin = verticalMargin;
        return this;
    }

    @Override
    public IToast setText(String text) {
        // Borrows the platform toast's view and text field; if the platform gives no view, mView
        // keeps its previous value.
        View view = Toast.makeText(mContext, text, Toast.LENGTH_SHORT).getView();
        if (null != view) {
            TextView tv = (TextView) view.findViewById(android.R.id.message);
            tv.setText(text);
            this.setView(view);
        }
        return this;
    }

    @Override
    public IToast setView(View view) {
        mView = view;
        return this;
    }

    @Override
    public void show() {
        mQueue.offer(this);
        // Starts the driver only when none is running; otherwise this toast waits its turn in the
        // queue.
        if (mAtomicInteger.get() == 0) {
            mAtomicInteger.incrementAndGet();
            mHandler.post(mActivite);
        }
    }
}
