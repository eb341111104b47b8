package com.talmeren.study.common.picture;

import android.view.View;

public class Compat {
    /**
     * Delay of about one frame at 60 fps, in milliseconds.
     */
    private static final int SIXTY_FPS_INTERVAL = 16;

    public static void postOnAnimation(View view, Runnable runnable) {
        // A fixed 16 ms delay, not synchronized with the display's actual frame timing.
        view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
    }

}
