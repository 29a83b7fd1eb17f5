package ot.themworld_smartphone.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.ArrayList;

import ot.themworld_smartphone.AppController;
import ot.themworld_smartphone.R;
import ot.themworld_smartphone.enums.NewColorDrawable;
import ot.themworld_smartphone.models.Article;
import ot.themworld_smartphone.utils.CustomFonts;
import ot.themworld_smartphone.utils.DataManager;

/**
 * Lists only articles marked as mobile posts. getCount reports the size of this filtered list.
 */
public class ListArticleAdapter extends ArrayAdapter<Article> {

	private ArrayList<Article> objects = new ArrayList<Article>();
	private Context context;
	private View itemTouched;
	private boolean isTouched;
	private DataManager mDataManager;
	private boolean isConnected;
	private AppController controller;

	public ListArticleAdapter(Context context, ArrayList<Article> objects) {
		super(context, R.layout.adapter_list_article, objects);
		for (Article article : objects) {
			if (article.isMobilePost()) {
				this.objects.add(article);
			}
		}

		this.context = context;
		isTouched = false;
		mDataManager = DataManager.getInstance();
		controller = AppController.getInstance(context.getApplicationContext());

		// Get info on whether there is an internet connection or not
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Connectivity is read once, at construction. Rows bound later use this snapshot.
		if (ni == null) {
			isConnected = false;
		} else {
			isConnected = true;
		}

	}

	/**
	 * Represents a row of the list
	 */
	public class ViewHolder {
		public ImageView icon;
		public ImageRequest imgRequest;
		public String TAG;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 1. Create inflater to instantiate the xml layout
		// 2. Get rowView from inflater ; quickly update the view without
		// instantiating again
		// 3. Get icon, title & extra views from the rowView
		// 4. Set the text for textView
		View rowView = convertView;
		ViewHolder holder;

		// 1. Recycle an existing view if one is available
		if (rowView == null) {
			// 1.1. Or create a view
			LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			rowView = inflater.inflate(R.layout.adapter_list_article, parent, false);
			holder = new ViewHolder();

		} else {

			holder = (ViewHolder) rowView.getTag();
			// Cancels the image request started for the recycled row. Otherwise its response could
			// set a stale bitmap on the reused view.
			controller.cancelRequest(holder.TAG);
		}

		// 3. Get icon, title & extra views from the rowView
		TextView title = (TextView) rowView.findViewById(R.id.title);
		TextView section_date = (TextView) rowView.findViewById(R.id.section_date);
		holder.icon = (ImageView) rowView.findViewById(R.id.image);
		// Clears the recycled row's previous image before the new one is chosen.
		holder.icon.setImageDrawable(null);

		// 4. Set the text for textView
		String urlImage = objects.get(position).getUrlToImage();

		if (!TextUtils.isEmpty(urlImage)) {
			holder.TAG = urlImage;
			Bitmap bitmap = null;

			// Bitmaps are cached by URL. A hit avoids any request, even when offline.
			if (controller.contains(urlImage)) {
				bitmap = controller.get(urlImage);
				holder.icon.setImageBitmap(bitmap);
			} else if (isConnected) {

				holder.icon.setImageResource(android.R.color.transparent);

				// Width and height of 0 decode the image at full size. The result is stored in the
				// cache under the same URL.
				holder.imgRequest = new ImageRequest(urlImage, new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						holder.icon.setImageBitmap(response);
						controller.put(urlImage, response);
					}
				}, 0, 0, // no max width/height
						null, // no decode config
						null // no special option
				);

				holder.imgRequest.setTag(holder.TAG);
				controller.addToRequestQueue(holder.imgRequest);
			} else {
				holder.icon.setImageResource(R.color.solitude);
			}
		} else {
			holder.icon.setImageResource(R.color.solitude);
		}

		// This listener only ever shows the highlight. updateTouchedItem is what hides it.
		rowView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!isTouched) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						isTouched = true;
						itemTouched = v.findViewById(R.id.list_article_highlight);
						itemTouched.setVisibility(View.VISIBLE);
					}
				}
				return false;
			}
		});

		title.setText(objects.get(position).getTitle());
		title.setTypeface(CustomFonts.getInstance(context).blackFont);
		section_date.setTypeface(CustomFonts.getInstance(context).regularFont);

		// Get needs for articles
		// Get the linear layout that will contain all needs but delete all of
		// its existing Views (icons)
		LinearLayout needContainer = (LinearLayout) rowView.findViewById(R.id.need_icons_container);
		// A recycled row still holds the previous article's need icons.
		needContainer.removeAllViews();

		// If the current article has at least one need we can continue
		if (objects.get(position).getIdNeed() != null && objects.get(position).getIdNeed().length > 0) {

			needContainer.setVisibility(View.VISIBLE);

			// Get the current article needs
			int[] needs = objects.get(position).getIdNeed();

			// Foreach icon : convert its id from DB into the actual asset name
			// that has the drawable
			for (int i : needs) {

				// Get the drawable of the need's color and icon
				int needDrawable = NewColorDrawable.getDrawableFromNeedId(i);

				// If we have a valid drawable
				if (needDrawable != android.R.color.transparent) {
					// Create an ImageView, set its layout params and its
					// drawable
					final ImageView iconNeed = new ImageView(needContainer.getContext());
					// Adding 0.5 rounds the pixel size to the nearest integer. For example, 23.6
					// becomes 24.
					final int iconSize = (int) (iconNeed.getContext().getResources().getDimension(R.dimen.list_icon_size) + 0.5f);
					iconNeed.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
					iconNeed.setImageResource(needDrawable);

					// Add that ImageView to the needs layout
					needContainer.addView(iconNeed);
				}
			}
		} else {
			needContainer.setVisibility(View.GONE);
		}

		// Articles posted today show getHeure, and older ones show getJour. getSectionWithId must
		// return a section for every displayed article.
		if (objects.get(position).postedToday()) {
			section_date.setText(Html.fromHtml("<font color=#4b7aba>" + mDataManager.getSectionWithId(objects.get(position).getIdSection()).getName().toUpperCase() + " &#183; </font> " + "<font color=#9c9c9c>" + objects.get(position).getHeure() + "</font>"));
		} else {
			section_date.setText(Html.fromHtml("<font color=#4b7aba>" + mDataManager.getSectionWithId(objects.get(position).getIdSection()).getName().toUpperCase() + " &#183; </font> " + "<font color=#9c9c9c>" + objects.get(position).getJour() + "</font>"));
		}

		// The tag is read back when this view is recycled.
		rowView.setTag(holder);
		return rowView;
	}

	/**
	 * Reset the previous item touched
	 */
	public void updateTouchedItem() {
		if (itemTouched != null) {
			itemTouched.setVisibility(View.INVISIBLE);
		}
		isTouched = false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		return objects.size();
	}

	/**
	 * The article of the filtered list that the row at this position shows.
	 */
	@Override
	public Article getItem(int position) {
		return objects.get(position);
	}
}
