package ot.themworld_smartphone.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ot.themworld_smartphone.R;
import ot.themworld_smartphone.adapters.ListArticleAdapter;
import ot.themworld_smartphone.event.PushNotificationEvent;
import ot.themworld_smartphone.interfaces.OnArticleItemClickListener;
import ot.themworld_smartphone.interfaces.OnPullToRefreshListener;
import ot.themworld_smartphone.interfaces.OnUpdateListener;
import ot.themworld_smartphone.models.Article;
import ot.themworld_smartphone.utils.DataManager;
import ot.themworld_smartphone.utils.NetworkManager;

/**
 * ListFragment class with list of Articles displayed with the help of its
 * adapter
 */
public class ListFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener, OnUpdateListener {
    // Number of of the section for the articles list if needed
    private int idSection = -1;
    // Number of of the Solution for the articles list if needed
    private int idSolution = -1;

    /**
     * Stays null until newInstance or a setter assigns it. It is held only in this field, not in
     * the arguments Bundle, so an instance recreated through the empty constructor starts with a
     * null list.
     */
    private ArrayList<Article> mListArticles;
    private PullToRefreshListView mListView;

    private ListArticleAdapter mAdapter;
    private OnArticleItemClickListener mArticleItemClickListener;
    private DataManager mDataManager;

    private Context context;

    // Listener for the pull to Refresh action
    private OnPullToRefreshListener mPullToRefreshListener;

    /**
     * Constructor
     */
    public ListFragment() {
    }

    /**
     * Creates a new instance of ListFragment
     * @param listArticles the list of articles to display in the fragment
     * @return a new instance of ListFragment
     */
    public static ListFragment newInstance(ArrayList<Article> listArticles) {
        ListFragment listFragment = new ListFragment();
        listFragment.init(listArticles);
        return listFragment;
    }

    /**
     * Called by the OS to create the layout view associated with the fragment
     * from the XML file and initialize the ListView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for our fragment
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_list_article, null);
        // The application context is stored here, and later setters and updates reuse it. Those
        // methods, like every one that touches mListView or mAdapter, must run only after
        // onCreateView.
        context = getActivity().getApplicationContext();

        //Link the ListView to its associated fragment object
        mListView = (PullToRefreshListView) root.findViewById(R.id.pull_refresh_list);
        //Link the adapter to the ListView
        mAdapter = new ListArticleAdapter(context, mListArticles);
        mListView.setAdapter(mAdapter);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
        // Any scroll state change refreshes the adapter's touched-item state.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mAdapter.updateTouchedItem();

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Every pull event refreshes the touched-item state too, not only a completed refresh.
        mListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ListView> listViewPullToRefreshBase, PullToRefreshBase.State state, PullToRefreshBase.Mode mode) {
                mAdapter.updateTouchedItem();

            }
        });

        //I hide the "PullToRefresh" default View
        TextView loadingLabel = (TextView) mListView.findViewById(R.id.pull_to_refresh_text);
        loadingLabel.setVisibility(View.GONE);
        ImageView loadingImageView = (ImageView) mListView.findViewById(R.id.pull_to_refresh_image);
        loadingImageView.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        loadingImageView.setLayoutParams(params);
        LinearLayout labelContainer = (LinearLayout) loadingLabel.getParent();
        labelContainer.setBackgroundColor(getResources().getColor(R.color.blue));
        labelContainer.setVisibility(View.GONE);
        FrameLayout imageContainer = (FrameLayout)loadingImageView.getParent();
        imageContainer.setVisibility(View.GONE);

        FrameLayout fl = (FrameLayout)mListView.findViewById(R.id.fl_inner);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
        // The same LayoutParams object used for the hidden image is reused, so the progress bar is
        // also centred, wrap-content, inside fl_inner.
        progressBar.setLayoutParams(params);
        fl.addView(progressBar);

        return root;
    }

    /**
     * Method used to setup the listener
     *
     * @param l An object of a Class which implements the
     *          OnArticleItemClickListener interface
     */
    public void setOnArticleItemClickListener(OnArticleItemClickListener l) {
        this.mArticleItemClickListener = l;
    }

    /**
     * Called when u click on a Item of the ListView
     *
     * @param parent The AdapterView where the click happened.
     * @param v      The view within the AdapterView that was clicked (this
     *               will be a view provided by the adapter)
     * @param index  The position of the view in the adapter.
     * @param id     The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
        if (mArticleItemClickListener != null) {
            // The raw adapter position is passed on unchanged.
            mArticleItemClickListener.onArticleItemClicked(index);
        }
        else {
            Log.e("OnArticleItemClicked", "Listener is null, have you initialised it ?");
        }
    }

    /**
     * Method used to init the fragment's values after calling its constructor.
     *
     * @param listArticles The list of articles you want to Display in the
     *                     fragment
     */
    private void init(ArrayList<Article> listArticles) {
        this.mListArticles = listArticles;
    }

    /**
     * Method used to reset the list of articles of the Fragment
     * @param newListArticles the new list of articles
     */
    public void setListArticles(List<Article> newListArticles) {
        idSection = -1;
        idSolution = -1;
        // The argument is cast, so it must be an ArrayList. Unlike setListArticlesWithSection, a
        // null list is not replaced here and would reach Collections.sort.
        this.mListArticles = (ArrayList<Article>)newListArticles;
        mAdapter = new ListArticleAdapter(context, mListArticles);
        mListView.setAdapter(mAdapter);
        // Sorting runs after the adapter is attached. The notifyDataSetChanged call that follows
        // is what makes the rows redraw in sorted order.
        sortArticlesList();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Method used to reset the list of articles of the Fragment
     * @param newListArticles the new list of articles
     * @param idSolution the Solution number of the new list of articles
     */
    public void setListArticlesWithSolution(List<Article> newListArticles, int idSolution) {
        // Setting a solution clears the section, so at most one filter is ever active. -1 means no
        // filter.
        this.idSolution = idSolution;
        idSection = -1;
        this.mListArticles = (ArrayList<Article>)newListArticles;
        mAdapter = new ListArticleAdapter(context, mListArticles);
        mListView.setAdapter(mAdapter);
        sortArticlesList();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Method used to reset the list of articles of the Fragment
     * @param newListArticles the new list of articles
     * @param idSection the section number of the new list of articles
     */
    public void setListArticlesWithSection(List<Article> newListArticles, int idSection) {
        this.idSection = idSection;
        idSolution = -1;
        this.mListArticles = (ArrayList<Article>)newListArticles;
        // A null list becomes an empty one, so the sort and the adapter always get a list.
        if(mListArticles == null) {
            mListArticles = new ArrayList<>();
        }
        mAdapter = new ListArticleAdapter(context, mListArticles);
        mListView.setAdapter(mAdapter);
        sortArticlesList();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Method used to reorder the list of articles using their natural ordering
     */
    private void sortArticlesList() {
        Collections.sort(mListArticles, new Comparator<Article>() {
            @Override
            public int compare(Article article1, Article article2) {
                return article1.compareTo(article2);
            }
        });
    }

    /**
     * Method to access the current list of Articles
     @return List of Articles
     */
    public ArrayList<Article> getListArticles() {
        return this.mListArticles;
    }

    /**
     * Method called when the user makes a Pull to refresh action on the ListView
     */
    @Override
    public void onRefresh(PullToRefreshBase pullToRefreshBase) {
        updateWithPullToRefresh();
    }

    /**
     * Method to actually start the update to refresh the lits of articles
     */
    public void startUpdate() {
        mAdapter.updateTouchedItem();
        NetworkManager networkManager = new NetworkManager(context);
        networkManager.setUpdateListener(this);
        if(!networkManager.startUpdate(NetworkManager.PULL_TO_REFRESH_UPDATE)) {
            // If the update did not start, the refresh indicator is closed after 500 ms. new
            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            }, 500);
        }
    }

    /**
     * Method called when a pull to refresh is detected
     */
    private void updateWithPullToRefresh() {
        startUpdate();
    }

    /**
     * Method used to refresh the full list of articles, without section or solution filter
     */
    public void updateListFragment() {
        mListView.setRefreshing(true);
        // The filters are cleared before the update starts, so onUpdateSuccess shows the full
        // list.
        idSection = -1;
        idSolution = -1;
        startUpdate();
    }

    /**
     * Method to handle a success in updating the list of articles
     * @param listArticles the updated list of articles
     */
    @Override
    public void onUpdateSuccess(ArrayList<Article> listArticles) {
        mDataManager = DataManager.getInstance();
        // The full downloaded list goes into the shared DataManager first, and the filtered list
        // is read back from it.
        mDataManager.setListArticles(listArticles);
        // Section is checked before solution. The setters keep only one of them different from -1,
        // and with neither set the full list is shown.
        if (idSection != -1) {
            this.mListArticles = mDataManager.getArticlesWithSectionId(idSection);
        }
        else if (idSolution != -1) {
            this.mListArticles = mDataManager.getArticlesWithNeedId(idSolution);
        }
        else {
            this.mListArticles = mDataManager.getListArticles();
        }
        mAdapter = new ListArticleAdapter(context, mListArticles);
        mListView.setAdapter(mAdapter);
        sortArticlesList();
        mAdapter.notifyDataSetChanged();
        // The indicator is closed only after the new list is attached and sorted. The listener is
        // told last.
        mListView.onRefreshComplete();
        if(mPullToRefreshListener != null)
            mPullToRefreshListener.onPullToRefreshSuccess();
    }

    public void onEventMainThread(PushNotificationEvent event){}

    public void updateTouchedItem() {
        mAdapter.updateTouchedItem();
    }

    @Override
    public void onUpdateFailed() {

            // Failure only closes the refresh indicator. The current list and filters are kept.
            mListView.onRefreshComplete();
    }

    public void onRefreshComplete() {
        mListView.onRefreshComplete();
    }

    public void setOnPullToRefreshListener(OnPullToRefreshListener listener) {
        this.mPullToRefreshListener = listener;
    }

}
