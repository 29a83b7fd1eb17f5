/*
 * Shows a bottom sheet that lists, four per row, the installed apps able to handle a share intent
 * built from the given content, and runs the share once the user picks one. Callers set it up
 * through Builder, which creates a retained instance and passes in the content, title, peek
 * height, default mode and listener; these must be in place before setupDialog runs, since it
 * reads them there. setupDialog queries the package manager, keeps one entry per package and,
 * outside default mode, drops packages missing from the authorized list. A tap calls find, which
 * reports the chosen ShareApp to the listener and, outside default mode, starts the Facebook,
 * Twitter or plain intent share through the activity captured during setup.
 */
package mobility.insign.library.socialnetwork.share.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobility.insign.library.socialnetwork.R;
import mobility.insign.library.socialnetwork.SocialNetworkManager;
import mobility.insign.library.socialnetwork.manager.facebook.FacebookManager;
import mobility.insign.library.socialnetwork.manager.twitter.TwitterManager;
import mobility.insign.library.socialnetwork.share.ShareContent;
import mobility.insign.library.socialnetwork.utils.AppUtils;
import mobility.insign.library.socialnetwork.utils.Utils;

public class SocialNetworkChooserFragment extends BottomSheetDialogFragment {

    /**
     * The value -1 leaves the behavior's own peek height unchanged; any other value is taken as dp
     * and turned into pixels in setupDialog.
     */
    private int peekHeight = -1;
    private String title = "";
    /**
     * When true, every resolved app is listed and find only reports the choice to the listener,
     * leaving the share itself to the caller.
     */
    private boolean isDefault = false;
    private ShareContent shareContent;
    private OnChooseListener onChooseListener;
    /**
     * Captured at the end of setupDialog and used by find to launch the share.
     */
    Activity activity;

    /**
     * Dismisses the fragment once the user drags the sheet to the hidden state; slide progress is
     * ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    public SocialNetworkChooserFragment() {
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.chooser_bottomsheet, null);
        dialog.setContentView(contentView);
        // The content view's parent is the sheet container inside the dialog's CoordinatorLayout,
        // so its layout params carry the BottomSheetBehavior; this parent exists only after
        // setContentView has attached the view.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
            if (peekHeight != -1)
                ((BottomSheetBehavior) behavior).setPeekHeight(Utils.dpToPx(peekHeight, getContext()));
        }

        // Resolves every activity that accepts the intent the manager builds for this content, so
        // shareContent has to be set through the Builder before the sheet is shown.
        Intent shareIntent = SocialNetworkManager.createIntent(shareContent);
        List<ResolveInfo> resInfos = getContext().getPackageManager()
                .queryIntentActivities(shareIntent, 0);
        List<ResolveInfo> newResInfos = new ArrayList<>();

        // Keeps the first ResolveInfo of each package, so an app with two share activities shows
        // once: A/first, A/second, B yields A/first, B. Outside default mode, a package that
        // AppUtils reports as outside the authorized list is also skipped.
        for (ResolveInfo resInfo : resInfos) {
            boolean exists = false;
            for (ResolveInfo newResInfo : newResInfos) {
                if (resInfo != null && newResInfo != null)
                    if (resInfo.activityInfo.applicationInfo.packageName.equals(
                            newResInfo.activityInfo.applicationInfo.packageName))
                        exists = true;
            }

            if (!isDefault && !AppUtils.packageIsInAuthorizedList(getContext(), AppUtils.getAppPackage(getContext(), resInfo)))
                exists = true;

            if (!exists) {
                newResInfos.add(resInfo);
            }
        }

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.chooser_recycler);
        recyclerView.setHasFixedSize(true);
        // Four columns per row, scrolling vertically.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4,
                RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new SocialNetworkAppAdapter(getContext(),
                newResInfos, new SocialNetworkAppAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ResolveInfo resolveInfo) {
                // The choice is handled before dismissing, so the listener and the share launch
                // run while the sheet is still attached.
                find(resolveInfo);
                dismiss();
            }
        }));

        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        // A null or empty title hides the header view rather than showing a blank line.
        if (title == null || title.isEmpty()) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }

        activity = getActivity();
    }

    /**
     * The sheet is kept through a configuration change, so its dialog is only hidden here: the
     * dismiss message, which would remove the fragment once it shows again, is dropped.
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    private void find(ResolveInfo resolveInfo) {
        // Maps the picked activity class and package to a ShareApp and reports it to the listener
        // before any share starts.
        ShareApp shareApp = ShareApp.find(resolveInfo.activityInfo.name
                , resolveInfo.activityInfo.applicationInfo.packageName);
        if (onChooseListener != null)
            onChooseListener.onChoose(shareApp);

        if (!isDefault) {
            switch (shareApp) {
                case FACEBOOK:
                    FacebookManager.showShareDialog(activity,
                            shareContent.getContentTitle(), shareContent.getContentDescription(),
                            shareContent.getContentUrl(), shareContent.getImageUrl());
                    break;
                case TWITTER:
                    // Twitter gets one text made from the title, description and URL, with each
                    // non-empty part before the URL followed by a newline; title "A", no
                    // description and URL "u" give "A\nu".
                    String content = "";
                    if (!TextUtils.isEmpty(shareContent.getContentTitle()))
                        content += shareContent.getContentTitle() + "\n";
                    if (!TextUtils.isEmpty(shareContent.getContentDescription()))
                        content += shareContent.getContentDescription() + "\n";
                    if (!TextUtils.isEmpty(shareContent.getContentUrl()))
                        content += shareContent.getContentUrl();

                    TwitterManager.showShareDialog(activity,
                            content, shareContent.getImageUrl());
                    break;
                default:
                    // Every other app gets a plain intent aimed at the chosen ShareApp.
                    activity.startActivity(SocialNetworkManager.createIntent(shareContent, shareApp));
            }
        }
    }

    /**
     * Private, so content is set only through Builder.setShareContent.
     */
    private void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    public void setOnChooseListener(OnChooseListener onChooseListener) {
        this.onChooseListener = onChooseListener;
    }

    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    /**
     * Creates the fragment up front and passes each setter through to it, so build returns the
     * same configured instance on every call.
     */
    public static class Builder {

        private SocialNetworkChooserFragment dialog;

        public Builder() {
            dialog = new SocialNetworkChooserFragment();
            // Kept through a configuration change, since its content and listener can't be saved.
            dialog.setRetainInstance(true);
        }

        public Builder setTitle(@Nullable String title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setDefault(boolean aDefault) {
            dialog.setDefault(aDefault);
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
        public Builder setPeekHeight(int peekHeight) {
            dialog.setPeekHeight(peekHeight);
            return this;
        }

        public SocialNetworkChooserFragment build() {
            return dialog;
        }
    }
}
