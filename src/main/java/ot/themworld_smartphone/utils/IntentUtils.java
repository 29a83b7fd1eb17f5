/*
 * Builds a ShareContent for an article on each share channel and hands it to a callback instead of
 * returning it. Twitter, LinkedIn and email first shorten the article's share URL through
 * URLShorten, so their callback runs once the short URL arrives. When there is no share URL, they
 * fill in the text directly. Facebook and the generic builder put the raw share URL in the
 * description and call back at once. currentAccount stands apart: it picks the first device
 * account whose name looks like an email address.
 */
package ot.themworld_smartphone.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Patterns;

import com.miroza.mobility.URLShorten;

import java.util.regex.Pattern;

import mobility.insign.library.socialnetwork.share.ShareContent;

import ot.themworld_smartphone.R;
import ot.themworld_smartphone.models.Article;

/**
 * Helper class for creating the share contents.
 * Use shortURL.
 */
public class IntentUtils {
    /**
     * Receives the finished content. On the shortening paths it is called from inside URLShorten's
     * callback, whenever that fires.
     */
    public interface OnReadySharingCallback {
        void onReady(ShareContent shareContent);
    }

    public static void buildContentTwitter(final Context context, final Article article,
                                           @NonNull final OnReadySharingCallback callback) {
        // urlExtend holds the article title, which becomes the first line of the description.
        final String urlExtend = article.getTitle();

        final ShareContent shareContent = new ShareContent();
        if (article.getUrlToShare() != null) {
            URLShorten.create(article.getUrlToShare(), new
                    URLShorten.OnShortenURLCreate() {
                        @Override
                        public void onCreate(String shortUrl) {
                            // The description is four newline-separated lines: title, hashtag
                            // resource, signature resource, then the short URL.
                            shareContent.setContentDescription(urlExtend + "\n"
                                    + context.getString(R.string.twitter_hashtag) + "\n"
                                    + context.getString(R.string.twitter_signature) + "\n"+
                                    shortUrl);
                            callback.onReady(shareContent);
                        }
                    });
        } else {
            // Without a share URL, only the title and signature remain, and the hashtag is dropped
            // as well.
            shareContent.setContentDescription(urlExtend + "\n"
                    + context.getString(R.string.twitter_signature));
            callback.onReady(shareContent);
        }
    }

    /**
     * Produces the same text as buildContentTwitter, including the Twitter hashtag and signature
     * resources.
     */
    public static void buildContentLinkedin(final Context context, final Article article,
                                            @NonNull final OnReadySharingCallback callback) {
        final String urlExtend = article.getTitle();

        final ShareContent shareContent = new ShareContent();
        if (article.getUrlToShare() != null) {
            URLShorten.create(article.getUrlToShare(), new
                    URLShorten.OnShortenURLCreate() {
                @Override
                public void onCreate(String shortUrl) {
                    shareContent.setContentDescription(urlExtend + "\n"
                            + context.getString(R.string.twitter_hashtag) + "\n"
                            + context.getString(R.string.twitter_signature) + "\n"+
                            shortUrl);
                    callback.onReady(shareContent);
                }
            });
        } else {
            shareContent.setContentDescription(urlExtend + "\n"
                    + context.getString(R.string.twitter_signature));
            callback.onReady(shareContent);
        }
    }

    public static void buildContentFacebook(final Context context, final Article article,
                                            @NonNull final OnReadySharingCallback callback) {
        final ShareContent shareContent = new ShareContent();
        // The description is only the share URL, which may be null. It adds no title and does no
        // shortening.
        shareContent.setContentDescription(article.getUrlToShare());
        callback.onReady(shareContent);
    }

    public static void buildContentEmail(final Context context, final Article article,
                                         final boolean displayUrlInText, @NonNull final OnReadySharingCallback callback){
        final ShareContent shareContent = new ShareContent();
        // The subject is the mail_title resource formatted with the article title.
        shareContent.setContentTitle(context.getString(R.string.mail_title, article.getTitle()));
        // Every email gets this same fixed image URL, whatever the article.
        shareContent.setImageUrl("http://media.example/img/logo/logo.png");
        if (article.getUrlToShare() != null) {
            URLShorten.create(article.getUrlToShare(), new
                    URLShorten.OnShortenURLCreate() {
                        @Override
                        public void onCreate(String shortUrl) {
                            // mail_body takes two arguments: the short URL, and the title followed
                            // by "<br/>" and the short URL again when displayUrlInText is true.
                            shareContent.setContentDescription(
                                    context.getString(R.string.mail_body,
                                    shortUrl,
                                    article.getTitle() + (displayUrlInText ?
                                            "<br/>" + shortUrl : "")));
                            callback.onReady(shareContent);
                        }
                    });
        } else {
            // Uses the same format as the shortened case, with the unshortened share URL in place
            // of the short one.
            shareContent.setContentDescription(
                    context.getString(R.string.mail_body,
                    article.getUrlToShare(),
                    article.getTitle() + (displayUrlInText ?
                            "<br/>" + article.getUrlToShare() : "")));
            callback.onReady(shareContent);
        }
    }

    /**
     * Build the share content with the article URL.
     *
     */
    public static void buildContent(final Context context, final Article article,
                                    @NonNull final OnReadySharingCallback callback) {
        final ShareContent shareContent = new ShareContent();
        // Gives the same content as buildContentFacebook: only the raw share URL, delivered at
        // once.
        shareContent.setContentDescription(article.getUrlToShare());
        callback.onReady(shareContent);
    }

    /**
     * Returns the first account, in the order AccountManager lists them, whose name fully matches
     * Patterns.EMAIL_ADDRESS. Returns null if there are no accounts or none matches.
     */
    public static Account currentAccount(Context context) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccounts();
        Account first = null;
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                first = account;
                break;
            }
        }
        return first;
    }
}
