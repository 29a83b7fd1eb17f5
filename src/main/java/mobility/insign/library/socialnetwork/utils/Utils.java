package mobility.insign.library.socialnetwork.utils;

import android.content.Context;

public class Utils {

    /**
     * Converts density-independent pixels to pixels for the context's screen, rounded.
     */
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
