/*
 * Builds the rows of a navigation drawer list from DrawerItem objects, drawing SectionDrawerItem
 * entries as header rows and ClickableDrawerItem entries as tappable rows. The constructors read
 * the display size once, and getView sizes rows, paddings and icon margins as fractions of that
 * height and width. Header rows show a plain title with no touch handling. Clickable rows show an
 * upper-cased title, an optional icon, a background colour that marks the selected position, and a
 * highlight that a shared touch listener shows and hides. setSelectedItem records the current and
 * previous positions, and isEnabled uses each item's separator flag to decide which rows accept
 * clicks.
 */
package ot.themworld_smartphone.adapters;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ot.themworld_smartphone.R;
import ot.themworld_smartphone.interfaces.DrawerItem;
import ot.themworld_smartphone.models.ClickableDrawerItem;
import ot.themworld_smartphone.models.SectionDrawerItem;
import ot.themworld_smartphone.utils.CustomFonts;

public class DrawerListAdapter extends ArrayAdapter<DrawerItem> {

	/**
	 * The same list handed to the super constructor; getView, isEnabled and getSelectedItem index
	 * into it directly.
	 */
	private ArrayList<DrawerItem> objects;
	private Context context;
	/**
	 * itemTouched and isTouched are shared by every row, so only one highlight is tracked at a
	 * time until a touch event or updateTouchedItem resets them.
	 */
	private View itemTouched;
	private boolean isTouched;

	// Display dimensions
	private int screenWidth;
	private int screenHeight;

	/**
	 * -1 means no selection; since no row position is -1, getView then marks every clickable row
	 * unselected.
	 */
	private int selectedItem = -1;
	private int previousSelectedItem = -1;

	public DrawerListAdapter(Context context, ArrayList<DrawerItem> objects) {
		super(context, R.layout.adapter_drawer_item, objects);
		this.objects = objects;
		this.context = context;
		isTouched = false;

		// The display size in pixels is read once here, so rows keep these dimensions for the life
		// of this adapter.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Get the screen size
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
	}

	/**
	 * Same as the first constructor but starts with the given position selected;
	 * previousSelectedItem stays -1.
	 */
	public DrawerListAdapter(Context context, ArrayList<DrawerItem> objects, int selectedItem) {
		super(context, R.layout.adapter_drawer_item, objects);
		this.objects = objects;
		this.context = context;
		isTouched = false;
		this.selectedItem = selectedItem;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Get the screen size
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 1. Create inflater to instantiate the xml layout
		// 2. Get rowView from inflater ; quickly update the view without
		// instantiating again
		// 3. Get title & image views from the rowView
		// 4. Set the text for textView
		final View rowView;

		final ViewHolder holder;
		final DrawerItem item = objects.get(position);

		// A recycled row already carries its ViewHolder in its tag, so the view lookups and
		// typefaces below run only once per inflated row.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.adapter_drawer_item, parent, false);

			holder = new ViewHolder();

			holder.view = rowView;
			holder.titleSection = (TextView) rowView.findViewById(R.id.title_section);
			holder.titleClickable = (TextView) rowView.findViewById(R.id.title_clickable);
			holder.image = (ImageView) rowView.findViewById(R.id.image);
			holder.space = (ImageView) rowView.findViewById(R.id.space);

			holder.titleSection.setTypeface(CustomFonts.getInstance(context).regularFont);
			holder.titleClickable.setTypeface(CustomFonts.getInstance(context).ultraBlackFont);

			rowView.setTag(holder);
		} else {
			// 2. Get rowView from inflater ; quickly update the view without
			// instantiating again
			rowView = convertView;
			holder = (ViewHolder) convertView.getTag();

		}

		// screenHeight / 100 is integer division, so the remainder is dropped before the multiply:
		// for a height of 1920, 1920 / 100 = 19 and 19 * 1.3 = 24.7, rounded to 25 px of top
		// padding.
		int textSectionTopPadding = (int) Math.round(screenHeight / 100 * 1.3);
		int textSectionBottomPadding = (int) Math.round(screenHeight / 100 * 4.25);

		// Common
		ViewGroup.MarginLayoutParams marginSet = (ViewGroup.MarginLayoutParams) holder.titleSection.getLayoutParams();
		// Both title views get the same spacing on every bind, whichever one is shown.
		// requestLayout is needed because changing the existing LayoutParams in place does not by
		// itself schedule a new layout.
		marginSet.setMargins(10, 0, 10, 0);
		holder.titleSection.requestLayout();
		holder.titleSection.setPadding(10, textSectionTopPadding, 10, 0);

		marginSet = (ViewGroup.MarginLayoutParams) holder.titleClickable.getLayoutParams();
		marginSet.setMargins(10, 0, 10, 0);
		holder.titleClickable.requestLayout();
		holder.titleClickable.setPadding(10, 0, 10, 0);

		if (item instanceof SectionDrawerItem) {

			// Clearing the listener matters because a recycled row may still hold the highlight
			// listener set for a clickable item.
			rowView.setOnTouchListener(null);
			holder.titleClickable.setVisibility(View.GONE);
			holder.titleSection.setVisibility(View.VISIBLE);

			holder.titleSection.setText(objects.get(position).getName());
			holder.titleSection.setTextColor(context.getResources().getColor(R.color.intertitre_color));

			holder.image.setVisibility(View.INVISIBLE);

			// For a height of 1920 this gives 19 * 9.2 = 174.8, rounded to 175 px.
			int listSectionHeight = (int) Math.round(screenHeight / 100 * 9.2);
			// Layout params to set the row dimension
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listSectionHeight);
			rowView.setLayoutParams(param);
		} else {
			final ClickableDrawerItem clickableItem;

			if (item instanceof ClickableDrawerItem) {

				String titleClickableContent = objects.get(position).getName().toUpperCase();
				int titleLength = objects.get(position).getName().toUpperCase().length();

				holder.titleSection.setVisibility(View.GONE);
				holder.titleClickable.setVisibility(View.VISIBLE);
				holder.titleClickable.setText(titleClickableContent);
				int listClickableItemHeight = 0;
				// Titles longer than 19 characters get the taller row: at a height of 1920 that is
				// 19 * 12 = 228 px instead of 19 * 9 = 171 px. Both operands are ints here, so the
				// rounding leaves the product unchanged.
				if (titleLength > 19) {
					listClickableItemHeight = Math.round(screenHeight / 100 * 12);
				} else {
					listClickableItemHeight = Math.round(screenHeight / 100 * 9);
				}
				// Layout params to set the row dimension
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listClickableItemHeight);
				rowView.setLayoutParams(params);

				// The listener toggles on the shared isTouched flag. A first ACTION_DOWN shows
				// this row's highlight at the row's measured size. The next event received by any
				// clickable row's listener hides that row's highlight, so a MOVE or UP soon after
				// the DOWN clears it again. Returning false leaves the event unconsumed, so the
				// row's own touch handling, and with it the list click, still runs.
				rowView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (!isTouched) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								isTouched = true;
								itemTouched = rowView.findViewById(R.id.list_drawer_highlight);
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rowView.getMeasuredWidth(), rowView.getMeasuredHeight());
								itemTouched.setLayoutParams(params);
								itemTouched.setVisibility(View.VISIBLE);
							}
						} else {
							isTouched = false;
							itemTouched = rowView.findViewById(R.id.list_drawer_highlight);
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rowView.getMeasuredWidth(), rowView.getMeasuredHeight());
							itemTouched.setLayoutParams(params);
							itemTouched.setVisibility(View.GONE);
						}
						return false;
					}
				});

				clickableItem = (ClickableDrawerItem) item;

				holder.titleClickable.setTextColor(context.getResources().getColor(android.R.color.white));

				// Check to see if item is currently selected
				if (position == selectedItem) {
					holder.view.setSelected(true);
					holder.view.setBackgroundColor(context.getResources().getColor(R.color.hoverlight_section_color));
				} else {
					holder.view.setBackgroundColor(context.getResources().getColor(R.color.blue_m_world));
					holder.view.setSelected(false);
				}

				// With a drawable of -1 the image is made INVISIBLE rather than GONE, so it still
				// takes up its space in the row.
				if (clickableItem.getDrawable() != -1) {
					holder.image.setVisibility(View.VISIBLE);
					holder.image.setImageResource(clickableItem.getDrawable());
					holder.space.setImageResource(clickableItem.getDrawable());

					// The same drawable goes into the space view with the margin on the opposite
					// side; for a width of 1080 this gives 1080 / 100 = 10 and 10 * 5.6 = 56 px.
					int logoMarginWidth = (int) Math.round(screenWidth / 100 * 5.6);
					marginSet = (ViewGroup.MarginLayoutParams) holder.image.getLayoutParams();
					marginSet.setMargins(0, 0, logoMarginWidth, 0);
					holder.image.requestLayout();

					marginSet = (ViewGroup.MarginLayoutParams) holder.space.getLayoutParams();
					marginSet.setMargins(logoMarginWidth, 0, 0, 0);
					holder.space.requestLayout();
				} else {
					holder.image.setVisibility(View.INVISIBLE);
				}
			}
		}

		return rowView;
	}

	public class ViewHolder {
		View view;
		TextView titleSection;
		TextView titleClickable;
		ImageView image;
		ImageView space;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list consult isEnabled for each position instead of treating
		// every row as clickable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !objects.get(position).isSeparatorItem();
	}

	/**
	 * Reset the previous item touched
	 */
	public void updateTouchedItem() {
		// itemTouched is null until the first touch; afterwards the last highlight is hidden and
		// the flag cleared, so the next ACTION_DOWN on a clickable row shows a highlight again.
		if (itemTouched != null) {
			itemTouched.setVisibility(View.INVISIBLE);
		}
		isTouched = false;
	}

	public void setSelectedItem(int position) {
		//We store the previous selected item ID
		previousSelectedItem = selectedItem;
		selectedItem = position;
	}

	public int getSelectedItemId() {
		return selectedItem;
	}
	
	public int getPreviousSelectedItemId() {
		return previousSelectedItem;
	}

	public DrawerItem getSelectedItem() {
		// Throws IndexOutOfBoundsException while selectedItem is still -1 or past the end of
		// objects.
		return objects.get(selectedItem);
	}

}
