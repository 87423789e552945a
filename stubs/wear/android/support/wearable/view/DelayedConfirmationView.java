/*
 * Plain stand-in for the Wear support library's DelayedConfirmationView (not served): an image that
 * reports onTimerFinished after the total time, or onTimerSelected when tapped first.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Unlike the Wear library view, which draws a countdown ring around its image, this stub shows
 * only the plain image while the timer runs.
 */
public class DelayedConfirmationView extends ImageView {

    public interface DelayedConfirmationListener {
        void onTimerFinished(View view);

        void onTimerSelected(View view);
    }

    private DelayedConfirmationListener listener;
    private long totalTimeMs;
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onTimerFinished(DelayedConfirmationView.this);
            }
        }
    };

    public DelayedConfirmationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeCallbacks(finish);
                if (listener != null) {
                    listener.onTimerSelected(view);
                }
            }
        });
    }

    public void setListener(DelayedConfirmationListener listener) {
        this.listener = listener;
    }

    public void setTotalTimeMs(long totalTimeMs) {
        this.totalTimeMs = totalTimeMs;
    }

    public void start() {
        postDelayed(finish, totalTimeMs);
    }
}
