package tv.remote.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The mic button. While the TV listens, the orb grows with the voice level: level 0 is the
 * rest size and level 100 twice that.
 */
public class SpeechOrbView extends TextView {

    public SpeechOrbView(Context context) {
        super(context);
    }

    public SpeechOrbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes the orb for a voice level from 0 to 100.
     */
    public void setSoundLevel(int level) {
        animate().cancel();
        setScaleX(1 + level / 100f);
        setScaleY(1 + level / 100f);
    }

    /**
     * The voice ended: the orb shrinks back to rest.
     */
    public void stopSoundLevel() {
        animate().scaleX(1).scaleY(1).setDuration(200);
    }

    /**
     * Stops any animation and puts the orb at rest at once.
     */
    public void stopSoundAnimation() {
        animate().cancel();
        setScaleX(1);
        setScaleY(1);
    }
}
