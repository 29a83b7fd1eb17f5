/*
 * Runs the app's main screen, which shows the article list in a content frame with a sliding
 * drawer of sections and needs that filter it, and swaps in a pager or a details view when an
 * article is opened. Drawer taps and the "All items" button change the adapter's selection, and
 * dataJustChanged then reloads the list fragment from the DataManager singleton. Push messages
 * reach the screen as local broadcasts while it is started, and each one opens a dialog that can
 * open the article, fetching it first if it is not stored. On create, a GCM ID is requested, saved
 * and posted to the server in the background. The share sheet builds its content per app from the
 * last article that had a URL to share.
 */
package ot.themworld_smartphone.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import mobility.insign.library.socialnetwork.SocialNetworkManager;
import mobility.insign.library.socialnetwork.share.ShareContent;
import mobility.insign.library.socialnetwork.share.dialog.OnChooseListener;
import mobility.insign.library.socialnetwork.share.dialog.ShareApp;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.SlidingDrawer;

import ot.themworld_smartphone.AppController;
import ot.themworld_smartphone.R;
import ot.themworld_smartphone.adapters.DrawerListAdapter;
import ot.themworld_smartphone.fragments.ActionBarFragment;
import ot.themworld_smartphone.fragments.DetailsFragment;
import ot.themworld_smartphone.fragments.ListFragment;
import ot.themworld_smartphone.fragments.ViewPagerFragment;
import ot.themworld_smartphone.gcm.GCMBroadcastManager;
import ot.themworld_smartphone.interfaces.DrawerItem;
import ot.themworld_smartphone.interfaces.OnArticleItemClickListener;
import ot.themworld_smartphone.interfaces.OnPullToRefreshListener;
import ot.themworld_smartphone.interfaces.OnPushUpdateListener;
import ot.themworld_smartphone.models.Article;
import ot.themworld_smartphone.models.ClickableDrawerItem;
import ot.themworld_smartphone.models.SectionDrawerItem;
import ot.themworld_smartphone.utils.CustomFonts;
import ot.themworld_smartphone.utils.DataManager;
import ot.themworld_smartphone.utils.IntentUtils;
import ot.themworld_smartphone.utils.NetworkManager;
import ot.themworld_smartphone.utils.SharedPreferencesManager;

/**
 * Acts as the listener for its own action bar buttons, drawer rows, list fragment clicks and
 * refreshes, push updates and drawer state, so every one of these callbacks lands in this class
 * and works on the same fields.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, OnArticleItemClickListener,
		AdapterView.OnItemClickListener, OnPushUpdateListener, OnPullToRefreshListener,
		MenuDrawer.OnDrawerStateChangeListener {

	// Views
	public SlidingDrawer mDrawer;
	/**
	 * Shows every article when tapped; its highlight view is toggled by hand on touch, and its
	 * colours mark whether no drawer row is selected.
	 */
	private Button allItemsButton;
	private ListView mDrawerList;
	public ImageButton leftMenuItem;
	private ImageButton rightMenuItem;

	// Fragments
	public ActionBarFragment mActionBarFragment;
	private ListFragment mListFragment;

	// Adapters
	private DrawerListAdapter mDrawerListAdapter;

	// Useful
	public boolean pushDialogVisible = false;
	/**
	 * Article ID waited on by the push update started from the dialog; -1 when no push article is
	 * pending.
	 */
	public int idPushArticle = -1;
	/**
	 * Article ID passed as a string extra in the launch intent; it stays empty when the activity
	 * is started without one.
	 */
	private String idArticle = "";

	public DataManager mDataManager;
	/**
	 * Articles the list fragment is showing, either all of them or those of the selected section
	 * or need; the pager is built from this list.
	 */
	private ArrayList<Article> mListArticles;
	private GoogleCloudMessaging gcm;
	/**
	 * Set by registerInBackground on a background thread and read by sendRegistrationIdToBackend
	 * when it builds the request.
	 */
	private String regid;
	/**
	 * Request code handed to the Play services error dialog so its result can be told apart.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Built again on each onStart and removed in onStop, so the push receiver is only registered
	 * while the activity is started.
	 */
	private GCMBroadcastManager mMessageReceiver;
	/**
	 * True between onStart and onStop; it is static, so it can be read without an instance.
	 */
	public static boolean isRunning = false;

	/**
	 * Last article opened in the pager that had a URL to share; share does nothing while it is
	 * null.
	 */
	private Article currentArticle = null;



	/**
	 * Listens for local "Receive_Push" broadcasts and shows their "message" extra in a dialog; a
	 * missing "idArticle" extra reads as -1, which the dialog treats as no article to open.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		isRunning = true;
		mMessageReceiver = new GCMBroadcastManager() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String message = intent.getStringExtra("message");

				showDialog(message, intent.getIntExtra("idArticle", -1));
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(
				"Receive_Push"));
	}

	/**
	 * Clears the running flag and removes the receiver registered in onStart, so the two calls
	 * stay paired.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		isRunning = false;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}

	/**
	 * Reports whether the activity is between onStart and onStop.
	 */
	public static boolean isActivityRunning() {
		return isRunning;
	}


	/**
	 * Shows a push message with OK and Cancel buttons; both buttons dismiss the dialog and set
	 * pushDialogVisible back to false.
	 */
	public void showDialog(final String message, final int idArticle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle("Notification")
				.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// For a stored article, the details view replaces the content frame at
						// once; otherwise the ID is saved and a push update is started, and
						// onPushUpdateSuccess opens the article when the fetch comes back.
						if (idArticle != -1) {
							Article article = mDataManager.getArticleWithId(idArticle);
							if (article == null) {
								MainActivity.this.idPushArticle = idArticle;
								NetworkManager manager = new NetworkManager(MainActivity.this);
								manager.setPushListener(MainActivity.this);
								manager.startUpdate(NetworkManager.PUSH_UPDATE);
							}
							else {
								DetailsFragment fragment = DetailsFragment.newInstance(article);
								android.support.v4.app.FragmentManager fm =
										getSupportFragmentManager();
								FragmentTransaction transaction = fm.beginTransaction();
								transaction.replace(R.id.content_frame, fragment);
								transaction.addToBackStack(null);
								transaction.commit();
								// The details view is entered on the back stack, and drawer swipes
								// are turned off until setMenuSize sets bezel mode again on the
								// way back.
								mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
								mActionBarFragment.setTitleVisibility(View.INVISIBLE);
								leftMenuItem.setImageResource(R.drawable.icon_back);
							}
						}
						dialog.dismiss();
						MainActivity.this.pushDialogVisible = false;
					}
				}).setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						MainActivity.this.pushDialogVisible = false;
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Called by the NetworkManager started from the push dialog; the fetched articles replace
	 * those in the DataManager before the pending ID is looked up.
	 */
	@Override
	public void onPushUpdateSuccess(ArrayList<Article> listArticles) {
		this.mDataManager = DataManager.getInstance();
		this.mDataManager.setListArticles(listArticles);
		// The list shown is the stored one, which holds only the mobile posts, as the rows do.
		mListFragment.setListArticles(mDataManager.getListArticles());
		// If the fetched data still lacks idPushArticle, no view is opened and only the refresh is
		// ended.
		Article article = this.mDataManager.getArticleWithId(idPushArticle);
		if (article != null) {
			DetailsFragment fragment = DetailsFragment.newInstance(article);
			android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.content_frame, fragment);
			transaction.addToBackStack(null);
			transaction.commit();
			mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
			mActionBarFragment.setTitleVisibility(View.INVISIBLE);
			leftMenuItem.setImageResource(R.drawable.icon_back);
		}
		// Ends the list fragment's refresh on success, as onPushUpdateFailed does on failure.
		mListFragment.onRefreshComplete();
	}

	@Override
	public void onPushUpdateFailed() {
		mListFragment.onRefreshComplete();
	}

	/**
	 * Checks Play services again on each resume, so the error dialog or the toast can show every
	 * time the screen comes back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Check device for Play Services APK.
		checkPlayServices();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments are built anew below, so those saved before a configuration change, which
		// lose their articles, are not restored.
		super.onCreate(null);
		setContentView(R.layout.activity_main);

		// The article ID, when present, is read from the intent before the fragments are built,
		// since it decides which fragment goes into the content frame first.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("idArticle") != null) {
			idArticle = extras.getString("idArticle");
		}

		// GCM
		if (checkPlayServices()) {
			Log.e("GCM", "checkPlayServices() returned true");
			// GCM registration starts only when Play services report success; otherwise no
			// GoogleCloudMessaging instance is made here.
			gcm = GoogleCloudMessaging.getInstance(this);
			registerInBackground();
		}

		this.mDataManager = DataManager.getInstance();
		allItemsButton = (Button) findViewById(R.id.all_items_button);
		allItemsButton.setOnClickListener(this);
		// Returns false so that the click still reaches onClick after the highlight view is shown
		// or hidden.
		allItemsButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					findViewById(R.id.all_items_button_highlight).setVisibility(View.VISIBLE);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					findViewById(R.id.all_items_button_highlight).setVisibility(View.INVISIBLE);
				}
				return false;
			}
		});
		// CustomFonts is built first because the font fields read on the next line are set up by
		// getInstance.
		CustomFonts.getInstance(this);
		allItemsButton.setTypeface(CustomFonts.ultraBlackFont);
		allItemsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_clickable_item_size));
		android.view.Display display = getWindowManager().getDefaultDisplay();
		android.graphics.Point size = new android.graphics.Point();
		display.getSize(size);
		int menuHeight = size.y;
		// The button takes 9% of the screen height
		int buttonSize = Math.round(menuHeight / 100 * 9);
		RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				buttonSize);
		allItemsButton.setLayoutParams(buttonParam);
		// The highlight view gets the same size so that it covers the button exactly.
		findViewById(R.id.all_items_button_highlight).setLayoutParams(buttonParam);

		// Config Drawer
		mDrawer = (SlidingDrawer) findViewById(R.id.drawer);
		mDrawer.setDropShadowEnabled(false);
		mDrawer.setDrawOverlay(false);
		mDrawer.setOffsetMenuEnabled(false);
		mDrawer.setOnDrawerStateChangeListener(this);
		// Sizes the drawer on every touch, so that a swipe opens it at the same width as a tap on
		// the menu button; returning false leaves the touch to the drawer.
		mDrawer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setMenuSize();
				return false;
			}

		});

		// Config Drawer ListView
		mDrawerList = (ListView) findViewById(R.id.drawer_list);
		this.initDrawerList();

		// Config Fragments
		android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
		// The action bar fragment comes from the layout and must be found before its buttons are
		// used, including in the article branch just below.
		mActionBarFragment = (ActionBarFragment) fm.findFragmentById(R.id.action_bar);
		leftMenuItem = mActionBarFragment.getLeftMenuItem();
		leftMenuItem.setOnClickListener(this);
		rightMenuItem = mActionBarFragment.getRightMenuItem();
		rightMenuItem.setOnClickListener(this);

		// Config ListFragment
		FragmentTransaction transaction = fm.beginTransaction();
		// The list fragment is always created, even when a details view is shown first, because
		// goBackToList and the refresh callbacks use it later.
		mListArticles = mDataManager.getListArticles();
		mListFragment = ListFragment.newInstance(mListArticles);

		if (!idArticle.isEmpty()) {
			System.out.println("Article id in Main : " + idArticle);
			// The extra must hold a decimal integer, since it is parsed with Integer.parseInt.
			int id = Integer.parseInt(idArticle);
			Article article = this.mDataManager.getArticleWithId(id);
			if (article != null) {
				DetailsFragment fragment = DetailsFragment.newInstance(article);
				transaction.add(R.id.content_frame, fragment);
				mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
				mActionBarFragment.setTitleVisibility(View.INVISIBLE);
				leftMenuItem.setImageResource(R.drawable.icon_back);
			}
			else {
				transaction.add(R.id.content_frame, mListFragment);
			}
		}
		else {
			transaction.add(R.id.content_frame, mListFragment);
		}

		mDrawer.setEnabled(true);
		transaction.commit();

		// The listeners are set on the fragment object after the commit, which only queues the
		// transaction, so they are in place before the fragment is shown.
		mListFragment.setOnArticleItemClickListener(this);
		mListFragment.setOnPullToRefreshListener(this);

	}

	/**
	 * Rebuilds the drawer rows as a "sections" header followed by every stored section, then a
	 * needs header followed by every stored solution. When an adapter already exists, its selected
	 * item ID is carried into the new one, so a refresh keeps the highlighted row.
	 */
	private void initDrawerList() {
		// Add items to list
		ArrayList<DrawerItem> objects = new ArrayList<DrawerItem>();
		objects.add(new SectionDrawerItem(getResources().getString(R.string.sections)));
		if (mDataManager.getListSections().size() > 0) {
			for (int i = 0; i < mDataManager.getListSections().size(); i++) {
				objects.add(new ClickableDrawerItem(mDataManager.getListSections().get(i)));
			}
		}
		objects.add(new SectionDrawerItem(getString(R.string.menu_cat_need)));
		if (mDataManager.getListSolutions().size() > 0) {
			for (int i = 0; i < mDataManager.getListSolutions().size(); i++) {
				objects.add(new ClickableDrawerItem(mDataManager.getListSolutions().get(i)));
			}
		}

		// Create adapter with the list items
		if (mDrawerListAdapter != null) {
			// Taken from the old adapter before it is replaced; once the field is reassigned the
			// old selection can no longer be read.
			int selectedItem = mDrawerListAdapter.getSelectedItemId();
			mDrawerListAdapter = new DrawerListAdapter(getApplicationContext(), objects, selectedItem);

		}
		else {
			mDrawerListAdapter = new DrawerListAdapter(getApplicationContext(), objects);
		}
		mDrawerList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mDrawerList.setOnItemClickListener(this);
		mDrawerList.setAdapter(mDrawerListAdapter);
		// Each change in scroll state makes the adapter refresh its touched row.
		mDrawerList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mDrawerListAdapter.updateTouchedItem();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handles the action bar buttons and the "All items" button, which are told apart by
	 * reference.
	 */
	@Override
	public void onClick(View v) {
		// If user clicked on left button on action bar
		if (v.equals(leftMenuItem)) {
			android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
			// With the list showing, the left button opens or closes the drawer; with the pager or
			// details view showing, it returns to the list.
			if (fm.findFragmentById(R.id.content_frame) instanceof ListFragment) {
				if (mDrawer.isMenuVisible()) {
					mDrawer.closeMenu();
				}
				else {
					setMenuSize();
					mDrawer.openMenu();
				}
			}
			else if (fm.findFragmentById(R.id.content_frame) instanceof ViewPagerFragment
					|| fm.findFragmentById(R.id.content_frame) instanceof DetailsFragment) {
				goBackToList(fm);
			}
		}
		// If user tapped on right button on action bar
		else if (v.equals(rightMenuItem)) {
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		}
		// If user tapped on "All Items" button
		else if (v.equals(allItemsButton)) {
			// -1 stands for "no row selected", which dataJustChanged reads as "show all articles".
			mDrawerListAdapter.setSelectedItem(-1);
			mDrawerListAdapter.notifyDataSetChanged();
			// Posting runs the update on a later turn of the main thread's queue, after the
			// adapter change has been handled, rather than inside this click.
			mDrawerList.post(new Runnable() {
				@Override
				public void run() {
					mDrawerListAdapter.updateTouchedItem();
					dataJustChanged();
				}
			});
		}
	}

	/**
	 * Sets the drawer width to the screen width less the left button's width, so that button stays
	 * visible beside the open menu; a 1080-pixel screen with a 144-pixel button gives a 936-pixel
	 * menu.
	 */
	public void setMenuSize() {
		LinearLayout menu = (LinearLayout) findViewById(R.id.mdMenu);
		android.view.Display display = getWindowManager().getDefaultDisplay();
		int width = 0;
		// API level 13 added Display.getSize; older levels fall back to getWidth.
		if (Build.VERSION.SDK_INT >= 13) {
			android.graphics.Point size = new android.graphics.Point();
			display.getSize(size);
			width = size.x;
		}
		else if (Build.VERSION.SDK_INT < 13) {
			width = display.getWidth();
		}

		mDrawer.setMenuSize(width - leftMenuItem.getWidth());
		menu.setLayoutParams(new FrameLayout.LayoutParams(width - leftMenuItem.getWidth(), FrameLayout.LayoutParams.MATCH_PARENT));
		// Bezel mode lets a swipe from the screen edge open the drawer again; this is what undoes
		// the TOUCH_MODE_NONE set when an article is opened.
		mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
	}

	/**
	 * Back first closes an open drawer, then returns from an article to the list, and only from
	 * the list leaves the app.
	 */
	@Override
	public void onBackPressed() {
		if (mDrawer.isMenuVisible()) {
			mDrawer.closeMenu();
		}
		else {
			android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
			if (fm.findFragmentById(R.id.content_frame) instanceof ListFragment) {
				// Leaving from the list starts the home screen and finishes this activity;
				// onDestroy then ends the process.
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
			else {
				goBackToList(fm);
			}
		}
	}

	/**
	 * The exit check runs after super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A configuration change recreates the activity; any other end of it ends the app.
		if (!isChangingConfigurations())
			android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Puts the kept list fragment back in the content frame, restores the menu icon, title and
	 * drawer, and hides the share button.
	 */
	public void goBackToList(android.support.v4.app.FragmentManager fm) {
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.content_frame, mListFragment);
		// The return is added to the back stack, so repeated trips between list and article push
		// more entries, while onBackPressed itself never pops the stack.
		transaction.addToBackStack(null);
		transaction.commit();
		leftMenuItem.setImageResource(R.drawable.icon_menu);
		// Sets bezel touch mode again, since opening an article set it to none.
		setMenuSize();
		mDrawer.setEnabled(true);
		mDrawer.setActivated(true);
		mActionBarFragment.setTitleVisibility(View.VISIBLE);
		leftMenuItem.setImageResource(R.drawable.icon_menu);
		mActionBarFragment.hideShareButton();
	}

	/**
	 * Opens a pager at the tapped position over the list the fragment holds now, so the pager
	 * pages only through the filtered articles.
	 */
	@Override
	public void onArticleItemClicked(int itemPosition) {
		mActionBarFragment.setTitleVisibility(View.INVISIBLE);
		// The list is read from the fragment so that itemPosition indexes the same list the user
		// tapped.
		mListArticles = mListFragment.getListArticles();
		android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.content_frame, ViewPagerFragment.newInstance(mListArticles, itemPosition));
		// This replace is not added to the back stack; returning from the pager goes through
		// goBackToList.
		transaction.commit();
		leftMenuItem.setImageResource(R.drawable.icon_back);
		// The article is taken at the same position, so itemPosition must lie inside the
		// fragment's list.
		setShareButtonIfNeeded(mListArticles.get(itemPosition));
		mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
	}

	private void setShareButtonIfNeeded(Article article) {
		// currentArticle only changes when the new article has a URL to share; otherwise only the
		// share button is hidden. The parser leaves a missing URL empty, not null.
		if (article != null && !TextUtils.isEmpty(article.getUrlToShare())) {
			currentArticle = article;
			mActionBarFragment.setShareIntent();
		}
		else {
			mActionBarFragment.hideShareButton();
		}
	}

	/**
	 * Opens the share chooser with a minimal ShareContent; the real content is built in share once
	 * an app is chosen.
	 */
	public void openShare() {

		// you need to create one of these
		ShareContent shareContent = new ShareContent();
		// lets just fill in enough to be able to share
		shareContent.setContentTitle("init");

		// Show sharing sheet
		SocialNetworkManager.showChooserSheet(this, "", true, shareContent, new OnChooseListener() {
			@Override
			public void onChoose(ShareApp shareApp) {
				share(shareApp);
			}

		}, getSupportFragmentManager(), 500);
	}

	/**
	 * Builds the content for the chosen app from currentArticle and starts the intent that
	 * SocialNetworkManager makes for that app; with no current article, nothing happens.
	 */
	private void share(final ShareApp shareApp) {

		if (currentArticle != null) {
			IntentUtils.OnReadySharingCallback callback = new IntentUtils.OnReadySharingCallback() {
				@Override
				public void onReady(ShareContent shareContent) {
					Intent intent = SocialNetworkManager.createIntent(shareContent, shareApp);
					startActivity(intent);
				}
			};

			// Twitter, LinkedIn and Facebook each get their own content builder; any app not
			// listed uses the general one.
			switch (shareApp) {
			case TWITTER:
				IntentUtils.buildContentTwitter(this, currentArticle, callback);
				break;
			case LINKEDIN:
				IntentUtils.buildContentLinkedin(this, currentArticle, callback);
				break;
			case FACEBOOK:
				IntentUtils.buildContentFacebook(this, currentArticle, callback);
				break;
			case EMAIL:
			case SMAIL:
				// EMAIL and SMAIL share one path with true as the flag, GMAIL below passes false;
				// both set a text type and put the description, turned from HTML into styled text,
				// as the message body.
				IntentUtils.buildContentEmail(this, currentArticle, true, new IntentUtils.OnReadySharingCallback() {
					@Override
					public void onReady(ShareContent shareContent) {
						Intent intent = SocialNetworkManager.createIntent(shareContent, shareApp);
						intent.setType("text/*");
						intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareContent.getContentDescription()));
						startActivity(intent);
					}
				});
				break;
			case GMAIL:
				IntentUtils.buildContentEmail(this, currentArticle, false, new IntentUtils.OnReadySharingCallback() {
					@Override
					public void onReady(ShareContent shareContent) {
						Intent intent = SocialNetworkManager.createIntent(shareContent, shareApp);
						intent.setType("text/*");
						intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareContent.getContentDescription()));
						startActivity(intent);
					}
				});
				break;
			default:
				IntentUtils.buildContent(this, currentArticle, callback);
				break;
			}
		}
	}

	/**
	 * Selects the tapped drawer row and, as with the "All items" button, defers the list update to
	 * a posted runnable.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mDrawerListAdapter.setSelectedItem(position);
		mDrawerListAdapter.notifyDataSetChanged();
		mDrawerList.post(new Runnable() {
			@Override
			public void run() {
				mDrawerListAdapter.updateTouchedItem();
				dataJustChanged();
			}
		});
	}

	/**
	 * A finished pull-to-refresh rebuilds the drawer, since the sections and solutions may have
	 * changed, while the selection is kept.
	 */
	@Override
	public void onPullToRefreshSuccess() {
		initDrawerList();
	}

	/**
	 * Loads the list that matches the adapter's selection and always ends by scrolling the drawer
	 * to the top and closing it.
	 */
	public void dataJustChanged() {
		int selectedItem = mDrawerListAdapter.getSelectedItemId();
		int previousSelectedItem = mDrawerListAdapter.getPreviousSelectedItemId();
		// Tapping the row already selected leaves the list as it is; only the scroll and close
		// below run.
		if (selectedItem != previousSelectedItem) {
			// With no row selected, the "All items" button is highlighted and every stored article
			// is shown.
			if (selectedItem == -1) {
				allItemsButton.setBackgroundColor(getResources().getColor(R.color.hoverlight_section_color));
				allItemsButton.setTextColor(getResources().getColor(android.R.color.white));
				mListArticles = mDataManager.getListArticles();
				mListFragment.setListArticles(mListArticles);
			}
			else {
				allItemsButton.setBackgroundColor(getResources().getColor(R.color.blue_m_world));
				allItemsButton.setSelected(false);

				DrawerItem item = mDrawerListAdapter.getSelectedItem();
				// A solution row filters by its need ID; any other row is a section, whose name
				// gives both its articles and its section ID.
				if (item.isSolution()) {
					mListArticles = mDataManager.getArticlesWithNeedId(item.getId());
					mListFragment.setListArticlesWithSolution(mListArticles, item.getId());
				}
				else {
					mListArticles = mDataManager.getArticlesWithSectionName(item.getName());
					int idSection = mDataManager.getSectionIdWithName(item.getName());
					mListFragment.setListArticlesWithSection(mListArticles, idSection);
				}
			}
		}
		// Runs on every path so the drawer reopens at its top.
		mDrawerList.scrollTo(0, 0);
		mDrawer.closeMenu();
	}

	/**
	 * Any drawer state change refreshes the list fragment's touched row.
	 */
	@Override
	public void onDrawerStateChange(int oldState, int newState) {
		mListFragment.updateTouchedItem();
	}

	/**
	 * Passes a refresh request through to the list fragment.
	 */
	public void updateList() {
		mListFragment.updateListFragment();
	}

	@Override
	public void onDrawerSlide(float openRatio, int offsetPixels) {
	}

	/**
	 * Returns true only when Play services report success. On any other result it shows the Play
	 * services error dialog when the error can be fixed by the user, and a toast in every case.
	 */
	private boolean checkPlayServices() {
		boolean isCompatible = false;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}

			Toast.makeText(getApplicationContext(), "Notification Push non disponnible", Toast.LENGTH_SHORT).show();
		}
		else {
			isCompatible = true;
		}
		return isCompatible;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 */
	private String getRegistrationId(Context context) {
		// Returns "" both when no ID is stored and when the stored ID was saved under another
		// versionCode.
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString("registration_id", "");
		if (registrationId.isEmpty()) {
			Log.i("GCM_REGISTRATION", "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		// The stored version defaults to Integer.MIN_VALUE, so an ID saved without a version
		// counts as stale.
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i("GCM_REGISTRATION", "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// The preferences file is named after this class and is private to the app.
		return getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * Reads the installed package's versionCode; a NameNotFoundException for the app's own package
	 * is rethrown as a RuntimeException.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Sends the registration ID to the server over HTTP.
	 */
	private void sendRegistrationIdToBackend() {
		// Posts the current regid with the app language and platform name to the register URL, off
		// the main thread, and logs the response body.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {

					LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<String, Object>();
					// Get the language string (en/fr) of the application
					paramsMap.put("lang", SharedPreferencesManager.getInstance(getApplicationContext()).getLanguage());
					paramsMap.put("plateforme", "Android");
					paramsMap.put("token", regid);
					System.out.println("Token : " + regid);
					String request = AppController.getInstance(getApplicationContext()).getRegisterUrl();
					// A non-2xx reply makes callHttpPost throw, and the catch below turns any
					// failure into an empty message.
					Response response = callHttpPost(MainActivity.this.getApplicationContext(), request, paramsMap);

					StringBuilder sb = new StringBuilder();
					if (response.body() != null) {

						BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));

						String lineString;
						// readLine drops line breaks, so a multi-line body is logged as one joined
						// line.
						while ((lineString = reader.readLine()) != null) {
							sb.append(lineString);
						}
						reader.close();
					}
					msg = sb.toString();

				}
				catch (Exception e) {
					System.out.println("[registerNotification] Exception = " + e.getMessage());
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.d("GCM_SEND_REGISTRATION", msg + "\n");
			}
		}.execute(null, null, null);
	}

	/**
	 * Posts the map as a JSON-like body in the map's insertion order and returns the response only
	 * for a 2xx status. For the register call the body reads as
	 * {"lang":"en","plateforme":"Android","token":"abc"}.
	 */
	private static Response callHttpPost(Context context, String requestString, LinkedHashMap<String, Object> mapData)
			throws IOException {

		String message = "";
		int cpt = 0;
		// A null map sends an empty body.
		if (mapData != null) {
			message += "{";
			for (String keyString : mapData.keySet()) {
				if (cpt != 0) {
					message += ',';
				}
				// Only String and Integer values are written; a String is put in quotes as it
				// stands.
				Object valueObject = mapData.get(keyString);
				if (valueObject != null) {
					message += '"' + keyString + "\":";
					if (valueObject instanceof String) {
						message += '"' + (String) valueObject + '"';
					}
					else if (valueObject instanceof Integer) {
						message += valueObject;
					}
				}
				cpt++;
			}
			message += "}";
		}

		// The header and the body are both labelled text/xml with UTF-8, although the body is
		// built as JSON.
		Request request = new Request.Builder().url(requestString).header("Content-Type", "text/xml;charset=UTF-8")
				.post(RequestBody.create(MediaType.parse("text/xml;charset=UTF-8"), message)).build();

		// The same 20000 ms, that is 20 seconds, applies to connecting, writing and reading.
		int timeoutConnection = 20000;
		OkHttpClient client = new OkHttpClient();
		client.setConnectTimeout(timeoutConnection, TimeUnit.MILLISECONDS);
		client.setWriteTimeout(timeoutConnection, TimeUnit.MILLISECONDS);
		client.setReadTimeout(timeoutConnection, TimeUnit.MILLISECONDS);
		// execute blocks until the reply arrives, so this is only called from the AsyncTasks'
		// background threads.
		Response response = client.newCall(request).execute();
		// Any non-2xx status becomes an IOException, so callers get a Response only on success.
		if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
		return response;
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's {@code SharedPreferences}.
	 *
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		// Saves the new ID with the current versionCode, which getRegistrationId checks later.
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i("GCM_REGISTRATION", "Saving regId on app version " + appVersion);
		// When an older, different ID is stored, it is first removed on the server in a separate
		// task; a missing or equal old ID skips that call.
		String oldRegid = prefs.getString("registration_id", "");
		if (!oldRegid.isEmpty() && !oldRegid.equals(regId)) {
			unregisterInBackground(oldRegid);
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", regId);
		editor.putInt("appVersion", appVersion);
		// commit writes synchronously, which is fine here because this runs on
		// registerInBackground's worker thread.
		editor.commit();
	}

	/**
	 * Gets an ID from GCM on a background thread, then starts the server post and stores the ID;
	 * an IOException skips both and only its message is logged.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					// The instance made in onCreate is reused; one is made here only when none
					// exists.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
					}
					// register blocks on the network, which is why it runs inside doInBackground.
					regid = gcm.register("YOUR_GCM_SENDER_ID");
					msg = "Device registered, registration ID=" + regid;

					// Persist the regID - no need to register again.
					sendRegistrationIdToBackend();
					// The server post runs in its own task and reads regid, which is set by now,
					// while storing runs here, after the post has been started.
					storeRegistrationId(getApplicationContext(), regid);

				}
				catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.d("GCM_REGISTER", msg + "\n");
			}
		}.execute(null, null, null);
	}

	/**
	 * Same request flow as sendRegistrationIdToBackend, but it posts the replaced ID to the
	 * unregister URL.
	 */
	private void unregisterInBackground(final String oldRegid) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {

					LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<String, Object>();
					// Get the language string (en/fr) of the application
					paramsMap.put("lang", SharedPreferencesManager.getInstance(getApplicationContext()).getLanguage());
					paramsMap.put("plateforme", "Android");
					// The old ID is sent as the token, so the server drops that ID rather than the
					// new one.
					paramsMap.put("token", oldRegid);
					System.out.println("Token : " + regid);
					String request = AppController.getInstance(getApplicationContext()).getUnregisterUrl();
					// As for registration, failures are caught below and leave the logged message
					// empty.
					Response response = callHttpPost(MainActivity.this.getApplicationContext(), request, paramsMap);

					StringBuilder sb = new StringBuilder();
					if (response.body() != null) {

						BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));

						String lineString;
						while ((lineString = reader.readLine()) != null) {
							sb.append(lineString);
						}
						reader.close();
					}
					msg = sb.toString();

				}
				catch (Exception e) {
					System.out.println("[registerNotification] Exception = " + e.getMessage());
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.d("GCM_SEND_REGISTRATION", msg + "\n");
			}
		}.execute(null, null, null);
	}

}
