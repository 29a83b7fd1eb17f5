/*
 * Downloads articles, sections and needs from the backend as JSON arrays through Volley requests
 * queued on the app controller, parses them into model lists and reports results through three
 * optional listeners. startDownloads runs the first load: it fetches categories, then fetches
 * either every article or, once a timestamp has been saved in shared preferences, only the
 * articles changed since then, merged into the cached article JSON. startUpdate repeats that
 * incremental fetch for pull-to-refresh or push updates after checking that a network exists, and
 * it also refreshes categories into DataManager without any listener. The saved timestamp is state
 * shared by every article path: it chooses the request URL, decides whether deletion markers
 * survive parsing, and is advanced only after a response parses. Listeners should be set before
 * starting, because the listener-driven paths check theirs when building the request and call it
 * again when the response arrives.
 */
package ot.themworld_smartphone.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ot.themworld_smartphone.AppController;
import ot.themworld_smartphone.interfaces.OnDownloadListener;
import ot.themworld_smartphone.interfaces.OnPushUpdateListener;
import ot.themworld_smartphone.interfaces.OnUpdateListener;
import ot.themworld_smartphone.models.Article;
import ot.themworld_smartphone.models.Section;
import ot.themworld_smartphone.models.Solution;

/**
 * Handle all internet request (JSON downloading) for the app.
 */
public class NetworkManager {


    // Listeners
    private OnDownloadListener mDownloadListener;
    /**
     * Each listener is read again inside the Volley callbacks, so the listener set when a response
     * arrives is the one called, not necessarily the one present when the request was queued.
     */
    private OnPushUpdateListener mPushUpdateListener;
    private OnUpdateListener mUpdateListener;

    // Update types
    public static final int PULL_TO_REFRESH_UPDATE = 1;
    /**
     * These are the values accepted by update and startUpdate; any other int makes update do
     * nothing, while startUpdate still refreshes categories and returns true when a network
     * exists.
     */
    public static final int PUSH_UPDATE = 2;
    /**
     * Used to reach the shared-preferences and app-controller singletons and the connectivity
     * service.
     */
    private Context context;

    /**
     * Constructor. Set the context.
     * @param context the context
     */
    public NetworkManager(Context context){
        this.context = context;
    }

    /**
     * Fetches the full article list with no timestamp filter; the parsed list goes to the listener
     * as is, without reading the cached JSON. startDownloads uses it when no timestamp is saved.
     * Without a download listener it only logs and queues nothing.
     */
    private void getAllArticles(){
        if(mDownloadListener != null) { // If we have a listener
            // Declared final so the anonymous response callback can capture it.
            final SharedPreferencesManager spManager = SharedPreferencesManager.getInstance(context);
            // Creating the request
            JsonArrayRequest req = new JsonArrayRequest(AppController.getInstance(context).getAllArticlesUrl(),
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                // Parsing runs before setTimestamp, so parseJsonArticle still sees
                                // the old timestamp (0 on a first download) and drops deletion
                                // markers. A JSONException here skips the timestamp and language
                                // update, so the next start again requests every article.
                                ArrayList<Article> listArticles = NetworkManager.this.parseJsonArticle(response);
                                // Save timestamp after the parsing of all articles
                                spManager.setTimestamp();
                                spManager.setLanguage();
                                // Call the listener with the list of articles downloaded
                                mDownloadListener.onArticlesDownloadSuccess(listArticles);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Call the listener in case json parsing failed
                                mDownloadListener.onArticlesDownloadFailed();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failures land here. Preferences are left unchanged, so the
                    // next attempt uses the same timestamp.
                    VolleyLog.d("getAllArticles", "Error: " + error.getMessage());
                    // Call the listener in case of request failure
                    mDownloadListener.onArticlesDownloadFailed();
                }
            });

            // Adding the request to the app controller
            AppController.getInstance(context).addToRequestQueue(req);
        }else{
            Log.d("NetworkManager", "OnDownloadListener is null");
        }
    }

    /**
     * Fetches only the articles changed since the saved timestamp and merges them into the cached
     * list through compare before handing the result to the download listener.
     */
    private void getArticlesWithTimestamp(){
        if(mDownloadListener != null) { // If we have a listener
            // Fetching the timestamp from shared preferences
            final SharedPreferencesManager spManager = SharedPreferencesManager
                    .getInstance(context);
            // The timestamp is appended as decimal text to the URL base; for example, a stored
            // 1500 gives the base followed by "1500".
            long timestamp = spManager.getTimestamp();

            // Creating the request
            JsonArrayRequest req = new JsonArrayRequest(AppController.getInstance(context)
                    .getArticlesWithTimestampUrl() + Long.toString(timestamp),
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                // Parsing new articles from the server
                                ArrayList<Article> timestampList = NetworkManager.this
                                        .parseJsonArticle(response);

                                // Getting cached articles
                                String jsonStr = spManager.getArticlesJson();
                                // The cached articles are deserialised from the JSON string kept
                                // in preferences. compare then edits this list in place, so the
                                // listener receives the cached list with the server's changes
                                // applied.
                                ArrayList<Article> actualList = new Gson().fromJson(jsonStr,
                                        new TypeToken<ArrayList<Article>>(){}.getType());

                                // Saving timestamp after the fetching of all actual articles
                                spManager.setTimestamp();
                                spManager.setLanguage();

                                // Calling the listener with the new list of articles
                                mDownloadListener.onArticlesDownloadSuccess(NetworkManager.this
                                        .compare(actualList, timestampList));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Call the listener in case json parsing failed
                                mDownloadListener.onArticlesDownloadFailed();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("getAllArticles", "Error: " + error.getMessage());
                    // Call the listener in case of request failure
                    mDownloadListener.onArticlesDownloadFailed();
                }
            });

            // Adding the request in the app controller
            AppController.getInstance(context).addToRequestQueue(req);
        }else{
            Log.d("NetworkManager", "OnDownloadListener is null");
        }
    }

    // Compare two lists of article and returns the result
    private ArrayList<Article> compare(ArrayList<Article> actualList, ArrayList<Article> timestampList){
        // The loops iterate over these copies while removals, replacements and additions go to
        // actualList, which avoids a ConcurrentModificationException from changing a list inside
        // its own for-each. actualList is both modified and returned.
        ArrayList<Article> tmpActualList = new ArrayList<>(actualList);
        ArrayList<Article> tmpTimestampList = new ArrayList<>(timestampList);
        boolean isUpdate = false;
        // Example: a cache [A1, B2, C3] and a server list [B2 marked delete, C3', D4] give the
        // following. B2 is removed, leaving [A1, C3]. C3' is found in the copy, and indexOf finds
        // C at index 1, giving [A1, C3']. D4 is not in the copy and is appended, giving [A1, C3',
        // D4].
        for(Article newArticle : tmpTimestampList){
            // A deletion marker whose id is not cached is ignored, and only the first cached match
            // is removed.
            if(newArticle.toDelete()){
                for(Article oldArticle: tmpActualList){
                    if(newArticle.getId() == oldArticle.getId()){
                        actualList.remove(oldArticle);
                        break;
                    }
                }
            }else {
                // Reset for each server article, so a match for one entry does not stop the next
                // entry from being appended.
                isUpdate = false;
                for (Article oldArticle : tmpActualList) {
                    if (newArticle.getId() == oldArticle.getId()) {
                        // Earlier deletions shift actualList, so the index is looked up there.
                        actualList.set(actualList.indexOf(oldArticle), newArticle);
                        isUpdate = true;
                        break;
                    }
                }

                // Server articles with no cached id are appended after all existing ones, in
                // server order.
                if (!isUpdate) {
                    actualList.add(newArticle);
                }
            }
        }
        return actualList;
    }

    /**
     * Runs the same incremental fetch and merge as getArticlesWithTimestamp. The two branches
     * differ only in which listener is checked before queuing and called from the callbacks.
     */
    private void update(int updateState){
        // A value other than PULL_TO_REFRESH_UPDATE and PUSH_UPDATE queues nothing and calls no
        // listener.
        switch(updateState) {
            case PULL_TO_REFRESH_UPDATE:
                // With a null listener nothing is queued, and only a log line is written.
                if(mUpdateListener != null) { // If we have a listener
                    // Fetching the timestamp from shared preferences
                    final SharedPreferencesManager spManager = SharedPreferencesManager
                            .getInstance(context);
                    long timestamp = spManager.getTimestamp();

                    // Creating the request
                    JsonArrayRequest req = new JsonArrayRequest(AppController
                            .getInstance(context).getArticlesWithTimestampUrl() + Long.toString(timestamp),
                            new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray response) {
                                    try {
                                        // Parsing new articles from the server
                                        ArrayList<Article> timestampList = NetworkManager.this
                                                .parseJsonArticle(response);

                                        // Getting cached articles
                                        String jsonStr = spManager.getArticlesJson();
                                        // The same merge as in getArticlesWithTimestamp: the
                                        // cached list, updated in place by compare, goes to the
                                        // update listener, and the timestamp advances only after
                                        // parsing succeeds.
                                        ArrayList<Article> actualList = new Gson().fromJson(jsonStr,
                                                new TypeToken<ArrayList<Article>>(){}.getType());

                                        // Saving timestamp after the fetching of all actual articles
                                        spManager.setTimestamp();
                                        spManager.setLanguage();

                                        // Calling the listener with the new list of articles
                                        mUpdateListener.onUpdateSuccess(NetworkManager.this
                                                .compare(actualList, timestampList));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Call the listener in case json parsing failed
                                        mUpdateListener.onUpdateFailed();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("update", "Error: " + error.getMessage());
                            // Call the listener in case of request failure
                            mUpdateListener.onUpdateFailed();
                        }
                    });

                    // Adding the request in the app controller
                    AppController.getInstance(context).addToRequestQueue(req);
                }else{
                    Log.d("NetworkManager", "OnUpdateListener is null");
                }
                break;
            case PUSH_UPDATE:
                // Same flow as the pull-to-refresh branch, but success and failure go to the push
                // listener.
                if(mPushUpdateListener != null) { // If we have a listener
                    // Fetching the timestamp from shared preferences
                    final SharedPreferencesManager spManager = SharedPreferencesManager
                            .getInstance(context);
                    long timestamp = spManager.getTimestamp();

                    // Creating the request
                    JsonArrayRequest req = new JsonArrayRequest(AppController
                            .getInstance(context).getArticlesWithTimestampUrl() + Long.toString(timestamp),
                            new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray response) {
                                    try {
                                        // Parsing new articles from the server
                                        ArrayList<Article> timestampList = NetworkManager.this
                                                .parseJsonArticle(response);

                                        // Getting cached articles
                                        String jsonStr = spManager.getArticlesJson();
                                        ArrayList<Article> actualList = new Gson().fromJson(jsonStr,
                                                new TypeToken<ArrayList<Article>>(){}.getType());

                                        // Saving timestamp after the fetching of all actual articles
                                        spManager.setTimestamp();
                                        spManager.setLanguage();

                                        // Calling the listener with the new list of articles
                                        mPushUpdateListener.onPushUpdateSuccess(NetworkManager.this.compare(actualList,
                                                timestampList));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Call the listener in case json parsing failed
                                        mPushUpdateListener.onPushUpdateFailed();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("update", "Error: " + error.getMessage());
                            // Call the listener in case of request failure
                            mPushUpdateListener.onPushUpdateFailed();
                        }
                    });

                    // Adding the request in the app controller
                    AppController.getInstance(context).addToRequestQueue(req);
                }else{
                    Log.d("NetworkManager", "OnPushUpdateListener is null");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Parse json object from backoffice to a list of articles
     * @param response the json JSONArray response
     * @return ArrayList<Article> a list of parsed articles
     * @throws JSONException possible error on parsing
     */
    public ArrayList<Article> parseJsonArticle(JSONArray response) throws JSONException{
        // The timestamp is read once before the loop and decides whether deletion markers survive.
        // With 0, meaning no prior successful sync, they are dropped, since the full download path
        // has no cached copy for them to remove.
        final SharedPreferencesManager spManager = SharedPreferencesManager.getInstance(context);
        long timestamp = spManager.getTimestamp();
        //Getting Articles
        ArrayList<Article> listArticles = new ArrayList<>();
        // Each element must be a JSONObject for the cast to succeed, and it must contain id, date,
        // heure, idSection, idSolution, title, chapo, illustration, infographyMobile, url and
        // content. JSONObject.get throws JSONException for a missing key, which aborts the whole
        // array.
        for (int i = 0; i < response.length(); i++) {
            JSONObject article = (JSONObject) response.get(i);
            // These defaults are kept when a field has an unexpected type: -1 for ids, an empty
            // needs array, empty strings and false flags.
            int id = -1;
            int idSection = -1;
            int idSolution = -1;
            int[] needs = new int[0];
            String date = "";
            String heure = "";
            String title = "";
            String chapo = "";
            String content = "";
            String urlToImage = "";
            String infography = "";
            String url = "";
            boolean toDelete = false;
            boolean isBlogPost = false;
            boolean isMobilePost = false;

            // A JSON integer arrives as Integer and a quoted number as String. Any other type,
            // such as a decimal, leaves id at -1.
            Object temp = article.get("id");
            if(temp instanceof Integer) {
                id = (Integer)temp;
            }else if(temp instanceof String){
                id = Integer.parseInt((String)temp);
            }

            temp = article.get("date");
            if(temp instanceof String) {
                date = (String) temp;
            }

            temp = article.get("heure");
            if(temp instanceof String) {
                heure = (String) temp;
            }

            // A non-numeric idSection string is caught and leaves -1, which later excludes the
            // article.
            temp = article.get("idSection");
            if(temp instanceof String) {
                try {
                    idSection = Integer.parseInt((String) temp);
                }catch(NumberFormatException ex){
                    ex.printStackTrace();
                }
            }else if(temp instanceof Integer){
                idSection = (Integer) temp;
            }

            temp = article.get("idSolution");
            if(temp instanceof String) {
                try {
                    idSolution = Integer.parseInt((String) temp);
                }catch(NumberFormatException ex){
                    ex.printStackTrace();
                }
            }else if(temp instanceof Integer){
                idSolution = (Integer) temp;
            }

            // idNeed is optional; for example, [4, 2, 9] becomes the sorted array {2, 4, 9}. A
            // non-array value is caught and leaves the array empty. A bad element partway through
            // keeps the values read so far, with zeros after them, unsorted.
            if(article.has("idNeed")){
                try {
                    JSONArray tempObject = article.getJSONArray("idNeed");
                    if(tempObject != null && tempObject.length() > 0){
                        needs = new int[tempObject.length()];
                        for(int j = 0; j < tempObject.length(); j++){
                            needs[j] = tempObject.getInt(j);
                        }
                        Arrays.sort(needs);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            temp = article.get("title");
            if(temp instanceof String) {
                title = (String) temp;
            }

            temp = article.get("chapo");
            if(temp instanceof String) {
                chapo = (String) temp;
            }

            temp = article.get("illustration");
            if(temp instanceof String) {
                urlToImage = (String) temp;
            }

            temp = article.get("infographyMobile");
            if(temp instanceof String) {
                infography = (String) temp;
            }

            temp = article.get("url");
            if(temp instanceof String) {
                url = (String) temp;
            }

            temp = article.get("content");
            if(temp instanceof String) {
                content = (String) temp;
            }

            // delete, isBlogPost and isMobilePost are optional and count only as real JSON
            // booleans; a string such as "true" leaves them false.
            if(article.has("delete")){
                try {
                    temp = article.get("delete");
                    if(temp instanceof Boolean) {
                        toDelete = (boolean) temp;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if(article.has("isBlogPost")){
                temp = article.get("isBlogPost");
                if(temp instanceof Boolean){
                    isBlogPost = (boolean) temp;
                }
            }

            if(article.has("isMobilePost")){
                temp = article.get("isMobilePost");
                if(temp instanceof Boolean){
                    isMobilePost = (boolean) temp;
                }
            }

            // Example: with a stored timestamp of 0, an entry with idSection 3 and delete true is
            // skipped. With a nonzero timestamp the same entry is kept, so compare can remove the
            // cached copy. An entry with idSection -1 is skipped either way.
            if(idSection != -1) {
                if (toDelete) {
                    if (timestamp != 0) {
                        Article obj = new Article(id, heure, date, idSection, idSolution, needs, title,
                                chapo, urlToImage, url, isBlogPost, isMobilePost, content, toDelete, infography);
                        listArticles.add(obj);
                    }
                } else {
                    Article obj = new Article(id, heure, date, idSection, idSolution, needs, title,
                            chapo, urlToImage, url, isBlogPost, isMobilePost, content, toDelete, infography);
                    listArticles.add(obj);
                }
            }
        }
        // The order follows the server array, minus the skipped entries.
        return listArticles;
    }

    // Download sections and needs and hand them to the download listener
    private void getCategories(){
        // Queues the sections request and the needs request, and both report to the download
        // listener. The needs result goes through the solutions callbacks, since needs share the
        // Solution model and parser.
        if(mDownloadListener != null) { // If we have a listener
            // Sections request
            JsonArrayRequest req = new JsonArrayRequest(AppController.getInstance(context).getSectionsUrl(),
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                ArrayList<Section> listSections = parseJsonSection(response);
                                // Sorted before delivery, so the listener gets sections in
                                // Section.compareTo order rather than server order.
                                sortSectionsList(listSections);
                                mDownloadListener.onSectionsDownloadSuccess(listSections);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Call the listener in case json parsing failed
                                mDownloadListener.onSectionsDownloadFailed();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("Get Categories : Sections", "Error: " + error.getMessage());
                    // Call the listener in case of request failure
                    mDownloadListener.onSectionsDownloadFailed();
                }
            });

            // Solutions request (built but not queued)
            JsonArrayRequest solutionsReq = new JsonArrayRequest(AppController
                    .getInstance(context).getSolutionsUrl(), new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        // parsing solutions
                        ArrayList<Solution> listSolutions = parseJsonSolution(response);
                        sortSolutionsList(listSolutions);
                        // Calling the listener
                        mDownloadListener.onSolutionsDownloadSuccess(listSolutions);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Call the listener in case json parsing failed
                        mDownloadListener.onSolutionsDownloadFailed();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("Get Categories : Solutions", "Error: " + error.getMessage());
                    // Call the listener in case of request failure
                    mDownloadListener.onSolutionsDownloadFailed();
                }
            });

            // Needs request
            JsonArrayRequest needsReq = new JsonArrayRequest(AppController
                    .getInstance(context).getNeedsUrl(), new Response.Listener<JSONArray>() {
                // Each need is read from the id, nomCategorie and order keys, the same keys as a
                // solution.
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        // parsing needs
                        ArrayList<Solution> listSolutions = parseJsonSolution(response);
                        sortSolutionsList(listSolutions);
                        // Calling the listener
                        mDownloadListener.onSolutionsDownloadSuccess(listSolutions);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Call the listener in case json parsing failed
                        mDownloadListener.onSolutionsDownloadFailed();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("Get Categories : Solutions", "Error: " + error.getMessage());
                    // Call the listener in case of request failure
                    mDownloadListener.onSolutionsDownloadFailed();
                }
            });


            // Queue order does not fix callback order, because Volley runs requests on several
            // network threads, so sections and needs can arrive in either order.
            AppController.getInstance(context).addToRequestQueue(req);
            AppController.getInstance(context).addToRequestQueue(needsReq);
        }else{
            Log.d("NetworkManager", "OnDownloadListener is null");
        }
    }

    /**
     * Refreshes sections and needs straight into the DataManager singleton without any listener.
     * Parse and network errors are only logged, and the setters run only on success, so
     * DataManager keeps its previous lists when a request fails.
     */
    private void updateCategories(){
        // Sections request
        JsonArrayRequest req = new JsonArrayRequest(AppController.getInstance(context).getSectionsUrl(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            ArrayList<Section> listSections = parseJsonSection(response);
                            sortSectionsList(listSections);
                            DataManager manager = DataManager.getInstance();
                            manager.setListSections(listSections);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Get Categories : Sections", "Error: " + error.getMessage());
            }
        });

        // Solutions request (built but not queued)
        JsonArrayRequest solutionsReq = new JsonArrayRequest(AppController
                .getInstance(context).getSolutionsUrl(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // parsing solutions
                    ArrayList<Solution> listSolutions = parseJsonSolution(response);
                    sortSolutionsList(listSolutions);
                    DataManager manager = DataManager.getInstance();
                    manager.setListSolutions(listSolutions);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Get Categories : Solutions", "Error: " + error.getMessage());
            }
        });

        // Needs request
        JsonArrayRequest needsReq = new JsonArrayRequest(AppController
                .getInstance(context).getNeedsUrl(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // parsing needs
                    ArrayList<Solution> listSolutions = parseJsonSolution(response);
                    sortSolutionsList(listSolutions);
                    DataManager manager = DataManager.getInstance();
                    // The needs list is stored through setListSolutions.
                    manager.setListSolutions(listSolutions);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Get Categories : Solutions", "Error: " + error.getMessage());
            }
        });

        // These requests are queued whether or not any listener is set.
        AppController.getInstance(context).addToRequestQueue(req);
        AppController.getInstance(context).addToRequestQueue(needsReq);
    }

    /**
     * Parse the json object to a list of section.
     * @param response the JSON response
     * @return an ArrayList<Section> all the sections from the response
     * @throws JSONException possible error on parsing
     */
    public ArrayList<Section> parseJsonSection(JSONArray response) throws JSONException{
        ArrayList<Section> listSections = new ArrayList<>();
        // Unlike articles, every element becomes a Section, even when id or order stays -1 after a
        // non-numeric string. A missing id, nomCategorie or order key throws JSONException and
        // aborts the array.
        for (int i = 0; i < response.length(); i++) {
            JSONObject section = (JSONObject) response.get(i);
            int id = -1;
            String nom = "";
            int order = -1;
            Object temp = section.get("id");
            if(temp instanceof Integer) {
                id = (Integer)temp;
            }else if(temp instanceof String){
                try {
                    id = Integer.parseInt((String) temp);
                }catch (NumberFormatException e){}
            }

            temp = section.get("nomCategorie");
            if(temp instanceof String) {
                nom = (String)temp;
            }

            // Example: an order of 2 or "2" gives 2, while "x" leaves -1.
            temp = section.get("order");
            if(temp instanceof Integer) {
                order = (Integer)temp;
            }else if(temp instanceof String){
                try {
                    order = Integer.parseInt((String) temp);
                }catch (NumberFormatException e){}
            }

            Section obj = new Section(id, nom, order);
            listSections.add(obj);
        }
        return listSections;
    }

    /**
     * Parse the json object to a list of solution.
     * @param response the JSON response
     * @return an ArrayList<Solution> all the solutions from the response
     * @throws JSONException possible error on parsing
     */
    public ArrayList<Solution> parseJsonSolution(JSONArray response) throws JSONException{
        ArrayList<Solution> listSolutions = new ArrayList<>();

        // This reads the same keys as parseJsonSection, including nomCategorie, and applies the
        // same -1 defaults; it also parses the needs response.
        for (int i = 0; i < response.length(); i++) {
            JSONObject solution = (JSONObject) response.get(i);
            int id = -1;
            String nom = "";
            int order = -1;
            Object temp = solution.get("id");
            if(temp instanceof Integer) {
                id = (Integer)temp;
            }else if(temp instanceof String){
                try {
                    id = Integer.parseInt((String) temp);
                }catch (NumberFormatException e){}
            }

            temp = solution.get("nomCategorie");
            if(temp instanceof String) {
                nom = (String)temp;
            }

            temp = solution.get("order");
            if(temp instanceof Integer) {
                order = (Integer)temp;
            }else if(temp instanceof String){
                try {
                    order = Integer.parseInt((String) temp);
                }catch (NumberFormatException e){}
            }

            Solution obj = new Solution(id, nom, order);
            listSolutions.add(obj);
        }
        return listSolutions;
    }

    /**
     * Start the download of json articles and categories
     */
    public void startDownloads(){
        final SharedPreferencesManager spManager = SharedPreferencesManager
                .getInstance(context);
        getCategories();
        // A saved timestamp of 0 means no previous successful article download, so the full list
        // is requested. Any other value requests only the changes since then.
        if(spManager.getTimestamp() != 0){
            getArticlesWithTimestamp();
        }else {
            getAllArticles();
        }
    }

    /**
     * Returns false with no request queued when there is no active network. A true result only
     * means requests were queued; the article outcome is reported later through the update or push
     * listener. Categories refresh into DataManager here even for an unknown updateState.
     */
    public boolean startUpdate(int updateState){
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        if (ni == null) {
            // There are no active networks.
            return false;
        }else{
            updateCategories();
            SharedPreferencesManager.getInstance(context);
            update(updateState);
            return true;
        }
    }

    /**
     * Sorts in place; because Collections.sort is stable, sections that compare equal keep their
     * server order.
     */
    private void sortSectionsList(ArrayList<Section> sectionsList){
        // The resulting order is whatever Section.compareTo defines.
        Collections.sort(sectionsList, new Comparator<Section>() {
            @Override
            public int compare(Section s1, Section s2) {
                return s1.compareTo(s2);
            }
        });
    }

    /**
     * The same in-place, stable sort for solutions and needs, ordered by Solution.compareTo.
     */
    private void sortSolutionsList(ArrayList<Solution> solutionsList){
        Collections.sort(solutionsList, new Comparator<Solution>() {
            @Override
            public int compare(Solution s1, Solution s2) {
                return s1.compareTo(s2);
            }
        });
    }

    /**
     * Set the listener that will be called after the download and return an ArrayList of Article
     * @param listener an OnDownloadListener
     */
    public void setDataDownloadedListener(OnDownloadListener listener){
        // Must be set before startDownloads. While it is null, getAllArticles,
        // getArticlesWithTimestamp and getCategories only log.
        this.mDownloadListener = listener;
    }

    /**
     * Set the listener that will be called after a push update and return an ArrayList of Article
     * @param listener an OnPushUpdateListener
     */
    public void setPushListener(OnPushUpdateListener listener){
        // Must be set before startUpdate(PUSH_UPDATE) for articles to be fetched. Without it the
        // call still returns true when online and refreshes categories.
        this.mPushUpdateListener = listener;
    }

    /**
     * Set the listener that will be called after an update and return an ArrayList of Article
     * @param listener an OnUpdateListener
     */
    public void setUpdateListener(OnUpdateListener listener){
        // Must be set before startUpdate(PULL_TO_REFRESH_UPDATE). Without it the call still
        // returns true and refreshes categories, but fetches no articles.
        this.mUpdateListener = listener;
    }

}
