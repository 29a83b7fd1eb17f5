package ot.themworld_smartphone.models;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Class Article.
 */
@SuppressWarnings("unused")
public class Article
{

    private int     id;

    private String  content;


    private int     idSection;
    private int     idSolution;
    private int[]   idNeed;
    private String  title;
    private String  chapo;

    // Cached under the web service's keys, so that the offline start parses them back.
    @SerializedName("illustration")
    private String  urlToImage;
    @SerializedName("infographyMobile")
    private String  infography;
    @SerializedName("url")
    private String  urlToShare;
    private boolean isBlogPost;
    private boolean isMobilePost;

    private Date    pubDate;
    private String  heure;
    private String  date;
    private String  editDate;

    private boolean toDelete;

    /**
     * The formats are static and shared by every Article, and SimpleDateFormat keeps mutable
     * state, so they must not be used from several threads at once. kk is the hour 1-24; heure
     * "14:30" and a date in yyyy-MM-dd form are joined as "14:30 yyyy-MM-dd".
     */
    private static SimpleDateFormat sdfGlobal  = new SimpleDateFormat("kk:mm yyyy-MM-dd");
    /**
     * 12-hour clock with a marker, so 14:30 is written as "02:30 PM"; the marker text follows the
     * default locale.
     */
    private static SimpleDateFormat sdfHeure   = new SimpleDateFormat("hh:mm aa");
    private static SimpleDateFormat sdfJourEN  = new SimpleDateFormat("yyyy.MM.dd");
    private static SimpleDateFormat sdfJourFR  = new SimpleDateFormat("dd.MM.yyyy");

    /**
    * Constructor.
    *
    */
    public Article(int id, String heure, String date, int idSection, int idSolution, int[] idNeed,
                   String title, String chapo, String urlToImage, String urlToShare,
                   boolean isBlogPost, boolean isMobilePost, String content, boolean toDelete,
                   String infography)
    {
        this.id = id;
        this.heure = heure;
        this.date = date;
        this.idSection = idSection;
        this.idSolution = idSolution;
        this.idNeed = idNeed;
        this.title = title;
        this.chapo = chapo;
        this.urlToImage = urlToImage;
        this.infography = infography;
        this.urlToShare = urlToShare;
        this.isBlogPost = isBlogPost;
        this.isMobilePost = isMobilePost;
        this.content = content;
        this.toDelete = toDelete;

        try {
            // getHeure, getJour, postedToday and compareTo all need a non-null pubDate, so an
            // article whose time or date can't be read counts as the oldest (1970-01-01).
            pubDate = sdfGlobal.parse(heure + " " + date);
        } catch (ParseException e) {
            e.printStackTrace();
            pubDate = new Date(0);
        }
    }

    /**
     * Constructor.
     *
     */
    public Article()
    {
    }

    /**
     * Return the Id.
     * @return The Id.
     */
    public int getId()
    {
        return id;
    }

    /**
     * Return the title.
     * @return The title.
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * Return the summary.
     * @return The summary.
     */
    public String getChapo()
    {
        return chapo;
    }

    /**
     * Return the content.
     * @return The content.
     */
    public String getContent()
    {
        return content;
    }

    /**
     * Return the heure.
     * @return The heure.
     */
    public String getHeure()
    {
        return sdfHeure.format(pubDate);
    }

    /**
     * The day is written dd.MM.yyyy when the default language is French, otherwise yyyy.MM.dd.
     */
    public String getJour()
    {
        return (Locale.getDefault().getLanguage().equals("fr")) ?
                sdfJourFR.format(pubDate) : sdfJourEN.format(pubDate);
    }

    public Date getPubDate()
    {
        return pubDate;
    }

    /**
     * Return the idSection.
     * @return The idSection.
     */
    public int getIdSection()
    {
        return idSection;
    }

    /**
     * Return the idSolution.
     */
    public int getIdSolution()
    {
        return idSolution;
    }

    /**
     * Return the urlToImage.
     * @return The urlToImage;
     */
    public String getUrlToImage()
    {
        return urlToImage;
    }

    /**
     * Return the infographUrl.
     * @return The infographUrl;
     */
    public String getInfography()
    {
        return infography;
    }

    /**
     * Return the toDelete state.
     * @return The toDelete state.
     */
    public boolean toDelete()
    {
        return toDelete;
    }

    /**
     * Return the url to share link.
     * @return The url to share link.
     */
    public String getUrlToShare()
    {
        return urlToShare;
    }

    /**
     * Return true if the article is a blog post.
     * @return true if the article is a blog post.
     */
    public boolean isBlogPost()
    {
        return isBlogPost;
    }

    /**
     * Return true if the article is a mobile post.
     * @return true if the article is a mobile post.
     */
    public boolean isMobilePost()
    {
        return isMobilePost;
    }

    /**
     * Return the id need.
     * @return The id need.
     */
    public int[] getIdNeed()
    {
        return idNeed;
    }

    /**
     * Compares year, week of year and day of month in the default time zone. A matching day of
     * month inside the same week and year means the same calendar day.
     */
    public boolean postedToday()
    {
        Calendar cToday = Calendar.getInstance();
        int yearToday = cToday.get(Calendar.YEAR);
        int weekToday = cToday.get(Calendar.WEEK_OF_YEAR);
        int dayToday = cToday.get(Calendar.DAY_OF_MONTH);

        Calendar cPubDate = Calendar.getInstance();
        cPubDate.setTimeInMillis(pubDate.getTime());
        int yearPubDate = cPubDate.get(Calendar.YEAR);
        int weekPubDate = cPubDate.get(Calendar.WEEK_OF_YEAR);
        int dayPubDate = cPubDate.get(Calendar.DAY_OF_MONTH);

        return (yearToday == yearPubDate) && (weekToday == weekPubDate) && (dayToday == dayPubDate);
    }

    /**
     * Orders newest first: it returns -1 when this article is later, so a sort puts recent
     * articles at the top. It returns 0 only for equal timestamps.
     */
    public int compareTo(Article a) {
        return pubDate.after(a.getPubDate()) ? -1 : pubDate.before(a.getPubDate()) ? 1 : 0;
    }
}
