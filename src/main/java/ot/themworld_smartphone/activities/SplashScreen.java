/*
 * Shows a splash layout while the app's content is prepared, then opens MainActivity and passes on
 * any "idArticle" extra it was launched with. With no active network it loads offline content into
 * the shared DataManager and opens MainActivity after a fixed delay. With a network it registers
 * itself as the listener of a new NetworkManager and waits for callbacks. Each success callback
 * stores its list in DataManager and sets its flag, and goToMainActivity moves on only once all
 * three flags are set. A failure callback sets downloadFailed, which makes goToMainActivity call
 * appController.cancelAllRequests() and start the downloads again.
 */
package ot.themworld_smartphone.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import ot.themworld_smartphone.AppController;
import ot.themworld_smartphone.R;
import ot.themworld_smartphone.gcm.GcmIntentService;
import ot.themworld_smartphone.interfaces.OnDownloadListener;
import ot.themworld_smartphone.models.Article;
import ot.themworld_smartphone.models.Section;
import ot.themworld_smartphone.models.Solution;
import ot.themworld_smartphone.utils.DataManager;
import ot.themworld_smartphone.utils.NetworkManager;
import ot.themworld_smartphone.utils.SharedPreferencesManager;

public class SplashScreen extends Activity implements OnDownloadListener {

    private DataManager mDataManager;
    private NetworkManager networkManager;

    /**
     * Each flag is set by its own success callback and never cleared, so goToMainActivity can test
     * all three whatever order the callbacks arrive in.
     */
    private boolean isArticlesDownloaded = false;
    private boolean isSectionsDownloaded = false;
    private boolean isSolutionsDownloaded = false;
    private boolean loadComplete = false;
    /**
     * Set by any failure callback and cleared by goToMainActivity just before it restarts, so each
     * failure report leads to one restart.
     */
    private boolean downloadFailed = false;

    private String idArticle = "";
    private ProgressBar spinner;
    
    //A reference to the instance of AppController
    private AppController appController;

    // Splash screen timer
    private static int SPLASH_TIME_OUT = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getString returns null when the extras lack this key; the later TextUtils.isEmpty
            // checks treat null like an empty string, so no extra is forwarded.
            idArticle = extras.getString("idArticle");
            System.out.println("Article id in Splash : " + idArticle);
        }

        //Clear notifications
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes only the notification posted with GcmIntentService's id.
        notificationManager.cancel(GcmIntentService.NOTIFICATION_ID);
        
        appController = AppController.getInstance(getApplicationContext());
        
        spinner = (ProgressBar) findViewById(R.id.progress);
        mDataManager = DataManager.getInstance();

        //Check if connected to internet, if not then show offline content
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // networkManager is created only in the else branch, and only that branch registers this
        // activity as the listener whose callbacks reach goToMainActivity.
        if (ni == null) {
            // There are no active networks.
            mDataManager.loadOfflineContent();

            // The Handler is created on the UI thread in onCreate, so the Runnable runs there
            // after SPLASH_TIME_OUT (2000 ms), keeping the splash on screen that long even though
            // offline content is already loaded.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // This method will be executed once the timer is over
                    // Start your app main activity
                    Intent mainIntent = new Intent(SplashScreen.this, MainActivity.class);

                    if (!TextUtils.isEmpty(idArticle)) {
                        mainIntent.putExtra("idArticle", idArticle);
                    }

                    startActivity(mainIntent);
                    // Called right after startActivity so the transition uses these fade
                    // animations; finish then removes the splash so Back does not return to it.
                    overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                    // Fermeture de l'activité
                    finish();
                }
            }, SPLASH_TIME_OUT);
        } else {
        	//Initialize network manager to start downloads
            networkManager = new NetworkManager(getApplicationContext());
            // The listener is set before startDownloads so that every result callback has a
            // receiver.
            networkManager.setDataDownloadedListener(this);
            networkManager.startDownloads();
        }
    }

    @Override
    public void onArticlesDownloadSuccess(List<Article> articles) {
        SharedPreferencesManager.getInstance(this);
        // The list passed in must be an ArrayList, or this cast throws ClassCastException; the
        // same holds in the two other success callbacks.
        mDataManager.setListArticles((ArrayList<Article>) articles);
        isArticlesDownloaded = true;
        goToMainActivity();
    }

    @Override
    public void onSectionsDownloadSuccess(List<Section> sections) {
        mDataManager.setListSections((ArrayList<Section>) sections);
        isSectionsDownloaded = true;
        goToMainActivity();
    }

    @Override
    public void onSolutionsDownloadSuccess(List<Solution> solutions) {
        mDataManager.setListSolutions((ArrayList<Solution>) solutions);
        isSolutionsDownloaded = true;
        goToMainActivity();
    }

    /**
     * A failure records the flag and goes through goToMainActivity, which restarts the downloads
     * while a list is still missing.
     */
    @Override
    public void onArticlesDownloadFailed() {
        downloadFailed = true;
        goToMainActivity();
    }

    @Override
    public void onSectionsDownloadFailed() {
        downloadFailed = true;
        goToMainActivity();
    }

    @Override
    public void onSolutionsDownloadFailed() {
        downloadFailed = true;
        goToMainActivity();
    }

    public void goToMainActivity() {
        // Example: sections and solutions are stored but articles are still pending, so this is
        // false; if articles then fails, the branch below restarts the downloads, and a later
        // articles success completes the set.
        if (isArticlesDownloaded && isSectionsDownloaded && isSolutionsDownloaded) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            if (!TextUtils.isEmpty(idArticle)) {
                mainIntent.putExtra("idArticle", idArticle);
            }
            startActivity(mainIntent);
            overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
            finish();
        } else if (downloadFailed) {
        	// The flag is cleared before restarting so that only a new failure callback triggers
        	// the next restart; success flags stay set, so lists already received still count
        	// toward the check above.
        	Log.e("SplashScreen", "A download just failed");
        	appController.cancelAllRequests();
        	downloadFailed = false;
        	networkManager.startDownloads();
        }
    }

    public AlertDialog getDialog(String title, String msg) {
    	// Hides the spinner as soon as the dialog is built; the single OK button dismisses the
    	// dialog and finishes the activity, closing the splash without opening MainActivity.
    	spinner.setVisibility(View.GONE);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(msg).setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
