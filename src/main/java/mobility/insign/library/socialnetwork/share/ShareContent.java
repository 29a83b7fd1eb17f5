/*
 * Carries one share as five strings, each set and read on its own. Nothing is required or checked,
 * so an unset field stays null. The share code treats a null URL as absent: with no content URL
 * the shared text is the description alone.
 */
package mobility.insign.library.socialnetwork.share;

/**
 * What is shared: a title, a description, and optional content, image and video URLs.
 */
public class ShareContent {

    private String contentTitle;
    private String contentDescription;
    private String contentUrl;
    private String imageUrl;
    private String videoUrl;

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
