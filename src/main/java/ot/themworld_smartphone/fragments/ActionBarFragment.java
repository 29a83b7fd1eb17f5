/*
 * Builds a top bar whose height is 9 percent of the screen height, with a title, left and right
 * buttons and a share button. onCreateView measures the display, sizes the bar and caches the
 * views; getView then forces that height on the root each time it is asked. The share button
 * starts hidden, and only setShareIntent shows it and routes taps to the host, which must be a
 * MainActivity.
 */
package ot.themworld_smartphone.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ot.themworld_smartphone.R;
import ot.themworld_smartphone.activities.MainActivity;
import ot.themworld_smartphone.utils.CustomFonts;

public class ActionBarFragment extends Fragment {
    
    private TextView title;
    private RelativeLayout navButtons;
    private ImageButton leftMenuItem;
    private ImageButton rightMenuItem;
    private ImageButton shareMenuItem;
    private int totalBarSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Inflated without a parent, so the root's XML layout params are not applied; getView
        // supplies its own.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_action_bar, null);
        
        // get the size of the window to calculate proportions
        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        
        int totalHeight = size.y;
        // totalHeight / 100 is integer division done before the multiply: a 1920-pixel screen
        // gives 19 * 9 = 171 pixels.
        totalBarSize = Math.round((totalHeight / 100) * 9);
        
        // Converting 1 in COMPLEX_UNIT_PX yields 1, so lineSize is one pixel and the button row is
        // one pixel shorter than the bar.
        int lineSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, this.getActivity().
                                                                    getApplicationContext().getResources().getDisplayMetrics());
        
        navButtons = (RelativeLayout) root.findViewById(R.id.nav_buttons);
        ViewGroup.LayoutParams navButtonsParams = navButtons.getLayoutParams();
        navButtonsParams.height = totalBarSize - lineSize;
        
        leftMenuItem = (ImageButton) root.findViewById(R.id.leftMenuItem);
        rightMenuItem = (ImageButton) root.findViewById(R.id.rightMenuItem);
        shareMenuItem = (ImageButton) root.findViewById(R.id.shareMenuItem);
        
        title = (TextView) root.findViewById(R.id.title);
        CustomFonts.getInstance(getActivity().getApplicationContext());
        title.setTypeface(CustomFonts.ultraBlackFont);

        shareMenuItem.setVisibility(View.GONE);
        return root;
    }

    @Override
    public View getView() {
        View v = super.getView();
        // Replaces the layout params on every call, making the root match the parent's width and
        // take the totalBarSize height.
        ViewGroup.LayoutParams lp = new  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.totalBarSize);
        v.setLayoutParams(lp);
        return v;
    }

    public void setTitleVisibility(int visibility) {
        title.setVisibility(visibility);
    }

    public ImageButton getLeftMenuItem() {
        return leftMenuItem;
    }

    public ImageButton getRightMenuItem() {
        return rightMenuItem;
    }

    public ImageButton getShareMenuItem() { return shareMenuItem;}

    public void hideShareButton() {
        shareMenuItem.setVisibility(View.GONE);
    }

    public void setShareIntent() {
        shareMenuItem.setVisibility(View.VISIBLE);

        // Each call installs a new listener, which replaces the one set before.
        shareMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openShare();
            }
        });
    }
}
