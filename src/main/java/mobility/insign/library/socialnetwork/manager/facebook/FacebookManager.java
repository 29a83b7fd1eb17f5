package mobility.insign.library.socialnetwork.manager.facebook;

import android.app.Activity;
import android.net.Uri;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Manages share for facebook
 */
public class FacebookManager {
    /**
     * Creates a {@link ShareLinkContent}
     *
     * @param contentUrl         Content url
     * @param contentTitle       Content title
     * @param contentDescription Content description
     * @param imageUrl           Image url (not used)
     * @return a {@link ShareLinkContent}
     */
    private static ShareLinkContent createShareLinkContent(String contentUrl, String contentTitle, String contentDescription, String imageUrl) {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentTitle(contentTitle);
        builder.setContentDescription(contentDescription);
        // Without a URL, the link content carries only the title and description.
        if(contentUrl != null) {
            builder.setContentUrl(Uri.parse(contentUrl));
        }
        return builder.build();
    }

    /**
     * Creates a {@link ShareContent} that
     * contains photos {@link Uri}
     *
     * @param imageUrl Image url {@link Uri}
     * @return a {@link ShareContent}
     */
    private static SharePhotoContent createSharePhotoContent(Uri imageUrl) {
        // Shares a single photo, flagged as user generated, taken from the given Uri as is.
        SharePhoto sharePhoto = new SharePhoto.Builder()
                .setImageUrl(imageUrl)
                .setUserGenerated(true)
                .build()
                ;
        return new SharePhotoContent.Builder()
                .addPhoto(sharePhoto)
                .build()
                ;
    }

    /**
     * Creates a {@link ShareContent} that
     * contains videos {@link Uri}
     *
     * @param videoUrl Video url {@link Uri}
     * @return a {@link ShareContent}
     */
    private static ShareVideoContent createShareVideoContent(String videoUrl) {
        // The string is parsed and set as the video's local URL, not as a remote link.
        ShareVideo shareVideo = new ShareVideo.Builder()
                .setLocalUrl(Uri.parse(videoUrl))
                .build()
                ;
        return new ShareVideoContent.Builder()
                .setVideo(shareVideo)
                .build()
                ;
    }

    /**
     * Shows a facebook share dialog
     *
     * @param activity     {@link android.app.Activity} that calls
     * @param shareContent {@link ShareContent}
     */
    private static void showShareDialog(Activity activity, ShareContent shareContent) {
        // All public overloads end here, with the dialog shown from the given activity.
        ShareDialog.show(activity, shareContent);
    }

    /**
     * Creates a share dialog with {@link ShareLinkContent}
     *
     * @param activity           {@link android.app.Activity} that calls
     * @param contentTitle       Message {@link String}
     * @param contentDescription Content description {@link String}
     * @param contentUrl         Content url
     * @param imageUrl           Image url
     */
    public static void showShareDialog(Activity activity, String contentTitle, String contentDescription, String contentUrl, String imageUrl) {
        // Overload choice decides the content type. Four strings give a link, a Uri gives a photo,
        // and a single String is treated as a video.
        ShareContent shareContent = createShareLinkContent(contentUrl, contentTitle, contentDescription, imageUrl);
        showShareDialog(activity, shareContent);
    }

    /**
     * Creates a share dialog with {@link ShareContent}
     *
     * @param activity {@link android.app.Activity} that calls
     * @param imageUrl Image url {@link Uri}
     */
    public static void showShareDialog(Activity activity, Uri imageUrl) {
        ShareContent shareContent = createSharePhotoContent(imageUrl);
        showShareDialog(activity, shareContent);
    }

    /**
     * Creates a share dialog with {@link ShareContent}
     *
     * @param activity {@link android.app.Activity} that calls
     * @param videoUrl Video url {@link String}
     */
    public static void showShareDialog(Activity activity, String videoUrl) {
        // A single String argument is a video URL, not a link, despite sharing the method name.
        ShareContent shareContent = createShareVideoContent(videoUrl);
        showShareDialog(activity, shareContent);
    }
}
