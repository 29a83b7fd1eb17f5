/*
 * Callback reporting which app the user picked in a share chooser.
 */
package mobility.insign.library.socialnetwork.share.dialog;

public interface OnChooseListener {
    void onChoose(ShareApp shareApp);
}
