/*
 * Binds a list of resolved share activities to grid tiles showing each app's icon and label,
 * looked up through AppUtils, and forwards a tile click with its ResolveInfo to the listener. The
 * chooser dialog supplies the list, already reduced to one entry per package, and reacts to a
 * click by sharing and dismissing.
 */
package mobility.insign.library.socialnetwork.share.dialog;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobility.insign.library.socialnetwork.R;
import mobility.insign.library.socialnetwork.utils.AppUtils;

/**
 * List's adapter
 */
public class SocialNetworkAppAdapter extends RecyclerView.Adapter<SocialNetworkAppAdapter.ViewHolder> {

    private Context context;
    private List<ResolveInfo> resolveInfos;
    /**
     * May be null; clicks are then ignored.
     */
    private OnItemClickListener listener;

    public SocialNetworkAppAdapter(Context context, List<ResolveInfo> resolveInfos, OnItemClickListener listener) {
        this.context = context;
        this.resolveInfos = resolveInfos;
        this.listener = listener;
    }

    @Override
    public SocialNetworkAppAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the item view itself; the parent
        // is still passed so the layout's params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.chooser_dialog_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SocialNetworkAppAdapter.ViewHolder holder, int position) {
        holder.load(getItem(position));
    }

    @Override
    public int getItemCount() {
        return resolveInfos.size();
    }

    public ResolveInfo getItem(int position) {
        return resolveInfos.get(position);
    }

    /**
     * Non-static so load can reach the adapter's context and listener.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgvApp;
        public TextView textvName;

        public ViewHolder(View itemView) {
            super(itemView);
            imgvApp = (ImageView) itemView.findViewById(R.id.chooser_dialog_item_image);
            textvName = (TextView) itemView.findViewById(R.id.chooser_dialog_item_name);
        }

        public void load(final ResolveInfo resolveInfo) {
            CharSequence appName = AppUtils.getAppName(context, resolveInfo);
            Drawable appIcon = AppUtils.getAppIcon(context, resolveInfo);
            imgvApp.setImageDrawable(appIcon);
            textvName.setText(appName);
            // The click listener is replaced on every bind and captures the item just bound, so a
            // recycled view reports its current app rather than an earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onItemClick(resolveInfo);
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ResolveInfo resolveInfo);
    }
}
