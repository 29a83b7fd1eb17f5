package mobility.insign.library.socialnetwork.manager.twitter;

import android.content.Context;
import android.net.Uri;

import com.twitter.sdk.android.tweetcomposer.TweetComposer;

/**
 * Manages share for twitter
 */
public class TwitterManager {

    /**
     * Shows the tweet composer
     *
     * @param context        {@link Context} that calls
     * @param contentMessage Message {@link String}
     * @param imageUrl       Image url {@link String}
     */
    public static void showShareDialog(Context context, String contentMessage, String imageUrl) {
        TweetComposer.Builder builder = new TweetComposer.Builder(context);
        builder.text(contentMessage);
        // The image is attached only when a URL is given. The text is set even when empty.
        if(imageUrl != null) {
            builder.image(Uri.parse(imageUrl));
        }
        builder.show();
    }
}
