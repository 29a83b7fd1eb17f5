/*
 * Shows a grid of the apps that can receive the share intent and runs the share for the one
 * tapped. The Builder sets content and listener before show; onCreate then queries matching
 * activities, keeps one per package and hands them to the adapter. A tap reports the app through
 * OnChooseListener, shares through the Facebook dialog, the tweet composer or an explicit
 * ACTION_SEND intent, and closes the dialog.
 */
package mobility.insign.library.socialnetwork.share.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

import mobility.insign.library.socialnetwork.R;
import mobility.insign.library.socialnetwork.SocialNetworkManager;
import mobility.insign.library.socialnetwork.manager.facebook.FacebookManager;
import mobility.insign.library.socialnetwork.manager.twitter.TwitterManager;
import mobility.insign.library.socialnetwork.share.ShareContent;

/**
 * Social chooser dialog
 */
public class SocialNetworkChooserDialog extends Dialog {

    private Activity activity;
    private ShareContent shareContent;
    private OnChooseListener onChooseListener;

    public SocialNetworkChooserDialog(Activity activity) {
        super(activity, R.style.DialogTheme);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.chooser_dialog);

        // Built here rather than in the Builder, so share content must be set before show; with
        // null content this call fails.
        Intent shareIntent = SocialNetworkManager.createIntent(shareContent);

        //candidate apps resInfos
        List<ResolveInfo> resInfos = getContext().getPackageManager().queryIntentActivities(shareIntent, 0);

        //unique apps resInfos
        List<ResolveInfo> newResInfos = new ArrayList<>();

        // For each apps
        for(ResolveInfo resInfo : resInfos) {
            // Keeps only the first activity seen for each package: e.g. if one app offers two
            // share activities, only the first one returned by the query gets a tile and is used
            // when tapped. The inner loop makes this quadratic in the number of matches.
            boolean isPresent = false;
            for(ResolveInfo newResInfo : newResInfos) {
                // If app already exists
                if(resInfo != null && newResInfo != null && resInfo.activityInfo.applicationInfo.packageName.equals(newResInfo.activityInfo.applicationInfo.packageName)) {
                    isPresent = true;
                }
            }
            if(!isPresent) {
                newResInfos.add(resInfo);
            }
        }

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.chooser_recycler);
        final View viewEmpty = findViewById(R.id.chooser_empty_view);

        recyclerView.setHasFixedSize(true);
        // Four columns, scrolling vertically.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new SocialNetworkAppAdapter(getContext(), newResInfos, new SocialNetworkAppAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ResolveInfo resolveInfo) {
                // find runs before dismiss, so the share screen is launched while the dialog is
                // still up.
                find(resolveInfo);
                dismiss();
            }
        }));

        // Touching the empty area closes the dialog; returning false leaves the touch unconsumed
        // for other handlers.
        viewEmpty.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
    }

    private void find(ResolveInfo resolveInfo) {
        // Passes the activity class and package, so the returned constant carries them in its
        // public fields for the listener to read.
        ShareApp app = ShareApp.find(resolveInfo.activityInfo.name, resolveInfo.activityInfo.applicationInfo.packageName);
        // The listener is told before the share starts and cannot stop it.
        if(onChooseListener != null) {
            onChooseListener.onChoose(app);
        }
        switch(app) {
            case FACEBOOK:
                FacebookManager.showShareDialog(activity, shareContent.getContentTitle(), shareContent.getContentDescription(), shareContent.getContentUrl(), shareContent.getImageUrl());
                break;
            case TWITTER:
                // Joins the non-empty title and description, each followed by a newline, then the
                // URL; e.g. title "A", empty description and URL u give "A\n" followed by u.
                String message = "";
                if(!TextUtils.isEmpty(shareContent.getContentTitle())) {
                    message += shareContent.getContentTitle() + "\n";
                }
                if(!TextUtils.isEmpty(shareContent.getContentDescription())) {
                    message += shareContent.getContentDescription() + "\n";
                }
                if(!TextUtils.isEmpty(shareContent.getContentUrl())) {
                    message += shareContent.getContentUrl();
                }
                TwitterManager.showShareDialog(activity, message, shareContent.getImageUrl());
                break;
            default:
                // Other apps get the same intent used in the query, made explicit with the tapped
                // activity's package and class so it opens that activity directly.
                Intent shareIntent = SocialNetworkManager.createIntent(shareContent);
                shareIntent.setClassName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                activity.startActivity(shareIntent);
                break;
        }
    }

    /**
     * Private so content is set only through the Builder.
     */
    private void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    public void setOnChooseListener(OnChooseListener onChooseListener) {
        this.onChooseListener = onChooseListener;
    }

    public static class Builder {

        /**
         * The dialog is created in the constructor and each setter changes it in place, so build
         * returns that same instance every time.
         */
        private SocialNetworkChooserDialog dialog;

        public Builder(Activity activity) {
            dialog = new SocialNetworkChooserDialog(activity);
        }

        public Builder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setShareContent(ShareContent shareContent) {
            dialog.setShareContent(shareContent);
            return this;
        }

        public Builder setOnChooseListener(OnChooseListener onChooseListener) {
            dialog.setOnChooseListener(onChooseListener);
            return this;
        }

        public SocialNetworkChooserDialog build() {
            return dialog;
        }
    }
}
