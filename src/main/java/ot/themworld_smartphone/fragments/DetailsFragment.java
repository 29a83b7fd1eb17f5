/*
 * Shows one article on a parallax scroll view: title, section and time line, lead text, header
 * image, need icons and the body in a WebView, with margins scaled to the screen size. newInstance
 * stores the article, and onCreateView fills every view from it and reads the section name from
 * DataManager. The header image comes from the AppController bitmap cache or from a Volley request
 * that also fills that cache. Links tapped in the article body are not followed by the WebView;
 * showDialog asks the user first and then hands the URL to another app.
 */
package ot.themworld_smartphone.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.nirhart.parallaxscroll.views.ParallaxScrollView;

import ot.themworld_smartphone.AppController;
import ot.themworld_smartphone.R;
import ot.themworld_smartphone.activities.MainActivity;
import ot.themworld_smartphone.enums.NewColorDrawable;
import ot.themworld_smartphone.event.PushNotificationEvent;
import ot.themworld_smartphone.models.Article;
import ot.themworld_smartphone.utils.CustomFonts;
import ot.themworld_smartphone.utils.DataManager;

public class DetailsFragment extends Fragment {

    private TextView title;
    private TextView chapo;
    private TextView sectionDate;
    private View separator;
    private LinearLayout needImageContainer;
    private WebView content;
    private ImageView parallaxImageView;
    private LinearLayout details_layout;
    /**
     * Set only by newInstance and kept in a field rather than in the fragment arguments, so an
     * instance made through the empty constructor has no article.
     */
    private Article article;
    private DataManager mDataManager;
    private Context context;
    private AppController controller;
    /**
     * Recorded on each onCreateView; decides whether an uncached header image is requested or
     * replaced by the solitude colour.
     */
    private boolean isConnected;
    
    public DetailsFragment() {
    }
    
    public static DetailsFragment newInstance(Article article) {
        DetailsFragment newInstance = new DetailsFragment();
        newInstance.setArticle(article);
        return newInstance;
    }
    
    private void setArticle(Article article) {
        this.article = article;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // With no article, the host is asked to return to the list and no view is made.
        if (article == null) {
            
            // getActivity can be null when the fragment is not attached, so the host is only told
            // when present; the cast assumes it is a MainActivity.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).goBackToList(getActivity().getSupportFragmentManager());
            }
            return null;
        }
        
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_details, null);
        
        context = getActivity().getApplicationContext();
        controller = AppController.getInstance(context);
        
        // test if there is some internet connection
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network info is taken as offline; any non-null NetworkInfo counts as
        // connected, whatever its state.
        if (ni == null) {
            isConnected = false;
        } else {
            isConnected = true;
        }

        mDataManager = DataManager.getInstance();

        // The layout's root view is the ParallaxScrollView itself, so the inflated root is cast
        // directly.
        ParallaxScrollView scrollview = (ParallaxScrollView) root;
        scrollview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollview.setVerticalScrollBarEnabled(false);

        details_layout = (LinearLayout) root.findViewById(R.id.details);
        title = (TextView) root.findViewById(R.id.title);
        chapo = (TextView) root.findViewById(R.id.chapo);
        sectionDate = (TextView) root.findViewById(R.id.section_date);
        separator = root.findViewById(R.id.separator);
        needImageContainer = (LinearLayout) root.findViewById(R.id.solution_image_need_container);
        parallaxImageView = (ImageView) root.findViewById(R.id.parallax_image_view);
        
        // The title may carry HTML markup, which Html.fromHtml turns into styled text after the
        // uppercasing.
        title.setText(Html.fromHtml(article.getTitle().toUpperCase()));
        CustomFonts.getInstance(context);
        title.setTypeface(CustomFonts.ultraBlackFont);
        
        // We build the section name/date line
        if (article.postedToday()) {
            // The section name is uppercased and followed by a middle dot (&#183;). Articles
            // posted today show the hour, older ones the day. getSectionWithId must return a
            // section for the article's id.
            String htmlText = "<font color=#4b7aba>"
                    + mDataManager.getSectionWithId(article.getIdSection()).getName().toUpperCase()
                    + " &#183; </font> <font color=#9c9c9c>" + article.getHeure() + "</font>";
            sectionDate.setText(Html.fromHtml(htmlText));
        }
        else {
            // Same line as above but with getJour in place of getHeure; the two colours match the
            // CSS used for headings and body text below.
            String htmlText = "<font color=#4b7aba>"
                    + mDataManager.getSectionWithId(article.getIdSection()).getName().toUpperCase()
                    + " &#183; </font> <font color=#9c9c9c>" + article.getJour() + "</font>";
            sectionDate.setText(Html.fromHtml(htmlText));
        }

        CustomFonts.getInstance(context);
        sectionDate.setTypeface(CustomFonts.regularFont);

        // An empty chapo hides its view, though its typeface and margins below are still set.
        if (article.getChapo().isEmpty()) {
            chapo.setVisibility(View.GONE);
        } else {
            chapo.setText(article.getChapo());
        }

        CustomFonts.getInstance(context);
        chapo.setTypeface(CustomFonts.boldFont);

        // Final because the Volley listener below reads it; it must not be null, since isEmpty is
        // called on it.
        final String iconUrl = article.getUrlToImage();

        if (!iconUrl.isEmpty()) {

            // Bitmaps are cached in AppController by URL, so a second visit to the same article
            // shows the header without a request.
            if (controller.contains(iconUrl)) {

                Bitmap bitmap = controller.get(iconUrl);
                parallaxImageView.setImageBitmap(bitmap);

            } else {

                if (isConnected) {
                    // maxWidth and maxHeight of 0 ask Volley for the full-size bitmap; with a null
                    // error listener a failed request leaves the image view unchanged.
                    ImageRequest imageReq = new ImageRequest(iconUrl,
                            new Response.Listener<Bitmap>() {
                                public void onResponse(Bitmap response) {
                                    // Sets the image on this fragment's view and stores the
                                    // bitmap, so later calls find it with contains.
                                    parallaxImageView.setImageBitmap(response);
                                    controller.put(iconUrl, response);
                                }
                            }, 0, 0, null, null);

                    controller.addToRequestQueue(imageReq);
                } else {
                    // Offline and uncached, the header shows the solitude colour instead of an
                    // image.
                    parallaxImageView.setImageResource(R.color.solitude);
                }
            }
        }
        else {
            parallaxImageView.setImageResource(R.color.solitude);
        }
        
        // Starts from an empty container, so only the icons added below appear.
        needImageContainer.removeAllViews();
        
        // A null or empty need array hides the container altogether.
        if ((article.getIdNeed() != null) && (article.getIdNeed().length > 0)) {
            
            for (int needId : article.getIdNeed()) {
                
                // Unknown IDs come back as transparent, which the next check skips; if every ID is
                // unknown the container stays visible but empty.
                int resId = NewColorDrawable.getDetailsDrawableFromNeedId(needId);
                if (resId != android.R.color.transparent) {
                    
                    ImageView imageView = new ImageView(needImageContainer.getContext());
                    // Adding 0.5 before the int cast rounds to the nearest pixel: a 24.6-pixel
                    // dimension becomes 25.
                    int dpWidthInPx = (int) (imageView.getContext().getResources().getDimension(R.dimen.details_icon_size) + 0.5f);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpWidthInPx,
                            dpWidthInPx);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setImageResource(resId);
                    needImageContainer.addView(imageView);
                }
            }
        } else {
            needImageContainer.setVisibility(View.GONE);
        }

        content = (WebView) root.findViewById(R.id.content);

        // If we have infography, we show an image
        if ((article.getInfography() != null) && (article.getInfography().length() > 0)) {

            // With an infography the article body is not shown; the WebView holds only the image
            // at full width, and no link handler is installed.
            String htmlContent = "<img src=\"" + article.getInfography() +  "\" width=\"100%\" />";
            content.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");

        } else {

            String css = "<style type=\"text/css\"> " +

                    "@font-face { " +
                    "font-family: 'regular'; " +
                    "src: url('file:///android_asset/Interstate-RegularCondensed.otf'); " +
                    " } " +

                    "@font-face { " +
                    "font-family: 'bold'; " +
                    "src: url('file:///android_asset/Interstate-BoldCondensed.otf'); " +
                    " } " +

                    "@font-face { " +
                    "font-family: 'light'; " +
                    "src: url('file:///android_asset/Interstate-LightCondensed.otf'); " +
                    " } " +

                    "* { " +
                    "font-family: light; " +
                    "font-size: 17px; " +
                    "line-height: 22.75px; " +
                    "font-weight: 300; " +
                    "color: #9c9c9c; " +
                    "text-align: left;" +
                    "}" +

                    "body { margin: 0; padding: 0; text-align: left; line-height: 11.75pt;} " +

                    "p { " +
                    "font-family: light; " +
                    "font-size: 17px; " +
                    "line-height: 22.75px; " +
                    "font-weight: 300; " +
                    "color: #9c9c9c; " +
                    "text-align: left;" +
                    "}" +

                    "h1 { " +
                    "font-family: light; " +
                    "font-size: 19px; " +
                    "line-height: 22.75px; " +
                    "font-weight: 300; " +
                    "margin-top: 20px; " +
                    "margin-bottom: -15px; " +
                    "color: #4b7aba; " +
                    "text-align: left; " +
                    "}" +
                    "h2 { " +
                    "font-family: light; " +
                    "font-size: 19px; " +
                    "line-height: 22.75px; " +
                    "font-weight: 300; " +
                    "margin-top: 20px; " +
                    "margin-bottom: -15px; " +
                    "color: #4b7aba; " +
                    "text-align: left; " +
                    "}" +

                    "h3 { " +
                    "font-family: light; " +
                    "font-size: 19px; " +
                    "line-height: 22.75px; " +
                    "font-weight: 300; " +
                    "margin-top: 20px; " +
                    "margin-bottom: -15px; " +
                    "color: #4b7aba; " +
                    "text-align: left; " +
                    "}"+

                    "h4 { " +
                    "font-family: light; " +
                    "font-size: 19px; " +
                    "line-height: 22.75px; " +
                    "font-weight: 300; " +
                    "margin-top: 20px; " +
                    "margin-bottom: -15px; " +
                    "color: #4b7aba; " +
                    "text-align: left; " +
                    "}"+

                    "a { font-family: regular; color: #9c9c9c; font-size: 17px;} "+

                    "img {width: 100%; height: auto;} "+

                    "strong {" +
                    "font-family: bold;" +
                    "font-size: 17px;" +
                    "line-height: 22.75px;" +
                    "} " +

                    ".chapo {" +
                    "font-family: bold;" +
                    "color: #9c9c9c;" +
                    "font-size: 18px;" +
                    "line-height: 22.75px;" +
                    "}" +
                    "</style>";

            css += "<body>" + article.getContent() + "</body>";

            content.loadDataWithBaseURL("", css, "text/html", "UTF-8", "");

            // Returning true stops the WebView from loading the link itself, so every tapped URL
            // goes through showDialog.
            content.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    showDialog(url);
                    return true;
                }
            });
        }

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int totalHeight = size.y;
        int totalWidth = size.x;


        // get all the margins/padding we will need
        int marginTop = (int) Math.round((totalHeight / 100) * 4.6);
        // Each margin is a share of the screen taken after integer division by 100. On a 1080 x
        // 1920 screen, marginTop is round(19 * 4.6) = 87 and this one is round(10 * 5.8) = 58; the
        // long from Math.round is cast back to int.
        int sideMargins = (int) Math.round((totalWidth / 100) * 5.8);
        // Math.round on an int gives the same value back: 1080 wide gives 10 * 8 = 80.
        int titleSideMargins = Math.round((totalWidth / 100) * 8);
        // Subtracted from the top padding: with marginTop 87 and a 2-pixel line, the padding is
        // 85.
        int lineSize = (int) context.getResources().getDimension(R.dimen.details_line_size);
        // 1920 / 100 gives 19 pixels; sectionDateMargins and chapoMargins then round 19 * 4.7 =
        // 89.3 to 89, and separatorMargins gives 95.
        int titleMargins = Math.round(totalHeight / 100);
        int sectionDateMargins = (int) Math.round((totalHeight / 100) * 4.7);
        int separatorMargins = (int) Math.round((totalHeight / 100) * 5.0);
        int chapoMargins = (int) Math.round((totalHeight / 100) * 4.7);

        // and apply them
        details_layout.setPadding(sideMargins,
                marginTop - lineSize,
                sideMargins,
                0);

        LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
        titleLayoutParams.setMargins(titleSideMargins, 0, titleSideMargins, titleMargins);
        title.setLayoutParams(titleLayoutParams);

        LinearLayout.LayoutParams sectionDateLayoutParams = (LinearLayout.LayoutParams) sectionDate.getLayoutParams();
        sectionDateLayoutParams.setMargins(0, 0, 0, sectionDateMargins);
        sectionDate.setLayoutParams(sectionDateLayoutParams);

        LinearLayout.LayoutParams separatorLayoutParams = (LinearLayout.LayoutParams) separator.getLayoutParams();
        separatorLayoutParams.setMargins(0, 0, 0, separatorMargins);
        separator.setLayoutParams(separatorLayoutParams);

        LinearLayout.LayoutParams chapoLayoutParams = (LinearLayout.LayoutParams) chapo.getLayoutParams();
        // Keeps the chapo's left and right margins from the layout and replaces only top and
        // bottom.
        chapoLayoutParams.setMargins(chapoLayoutParams.leftMargin, 0, chapoLayoutParams.rightMargin, chapoMargins);
        chapo.setLayoutParams(chapoLayoutParams);

        return root;
    }

    /**
     * Takes a push notification event and does nothing with it; no state of the fragment changes.
     */
    public void onEventMainThread(PushNotificationEvent ev) {}

    //here we ask the user if he wants to be redirected outside of the app
    public void showDialog(final String url) {

        // Uses the fragment's activity and resources, so the fragment must be attached when a link
        // is tapped.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.alert_text));
        builder.setPositiveButton(getResources().getString(R.string.alert_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming passes the URL to whatever app handles ACTION_VIEW for it;
                        // cancelling only closes the dialog.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.alert_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
