package tv.remote.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A touch pad for the TV's D-pad. A tap is a select press (down then up); a finger held still
 * past the long-press timeout holds select until it lifts; a swipe of at least 24dp is one D-pad
 * key in its main direction.
 */
public class TrackpadView extends View {

    /**
     * Receives the select presses and D-pad keys.
     */
    public interface Listener {
        void onSelectDown();
        void onSelectUp();
        void onKeyPress(int keyCode);
    }

    private final float swipeDistance = 24 * getResources().getDisplayMetrics().density;
    private Listener listener;
    private final Runnable hold = () -> {
        held = true;
        listener.onSelectDown();
    };
    private boolean tracking;
    private boolean held;
    private float downX;
    private float downY;

    public TrackpadView(Context context) {
        super(context);
    }

    public TrackpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Forgets any touch in progress: its lift sends nothing.
     */
    public void reset() {
        removeCallbacks(hold);
        tracking = false;
        held = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                downX = event.getX();
                downY = event.getY();
                postDelayed(hold, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) >= swipeDistance || Math.abs(event.getY() - downY) >= swipeDistance) {
                    removeCallbacks(hold);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (held) {
                    listener.onSelectUp();
                } else if (tracking) {
                    lift(event.getX() - downX, event.getY() - downY);
                }
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (held) {
                    listener.onSelectUp();
                }
                reset();
                break;
        }
        return true;
    }

    private void lift(float dx, float dy) {
        if (Math.abs(dx) < swipeDistance && Math.abs(dy) < swipeDistance) {
            listener.onSelectDown();
            listener.onSelectUp();
        } else if (Math.abs(dx) > Math.abs(dy)) {
            listener.onKeyPress(dx > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
        } else {
            listener.onKeyPress(dy > 0 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
        }
    }
}
