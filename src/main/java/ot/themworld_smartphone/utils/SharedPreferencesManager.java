/*
 * Keeps one shared store of cached content in a private preferences file: articles, sections and
 * solutions held as JSON strings, a save time in seconds, and a language tag. Article lists are
 * turned into JSON by Gson; section and solution lists are joined from each item's toString().
 * When the object is first built, it compares the stored language with the device language. If
 * they differ, it clears the time and all three JSON strings. setLanguage records the current
 * language and must be called for later checks to match.
 */
package ot.themworld_smartphone.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

import ot.themworld_smartphone.models.Article;
import ot.themworld_smartphone.models.Section;
import ot.themworld_smartphone.models.Solution;

public class SharedPreferencesManager {

    private static SharedPreferencesManager instance;

    private Context context;
    private SharedPreferences prefs;
    private static String SP_THE_OT_NEWS = "fr.themworld";
    private static String SP_ARTICLES = "the_m_world_articles";
    private static String SP_SECTIONS = "the_m_world_sections";
    private static String SP_SOLUTIONS = "the_m_world_solutions";
    private static String SP_TIMESTAMP = "the_m_world_timestamp";
    private static String SP_LANGUAGE = "the_m_world_language";

    /**
     * The first call creates the instance with its context, and later calls return that same
     * object whatever context they pass.
     */
    public static SharedPreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesManager(context);
        }
        return instance;
    }

    private SharedPreferencesManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(SP_THE_OT_NEWS, Context.MODE_PRIVATE);

        // Cached content is language-specific, so drop it when the device language changed
        if (!this.isSameLanguage()) {
            // Only the timestamp and the JSON strings are cleared here; the stored language is
            // left as it was until setLanguage writes it.
            this.resetPrefs();
        }
    }

    private void resetPrefs() {
        this.resetTimestamp();
        this.resetArticlesJson();
        this.resetSectionsJson();
        this.resetSolutionsJson();
    }

    public void setTimestamp() {
        SharedPreferences.Editor editor = this.prefs.edit();
        // Integer division truncates to whole seconds, so 12,345 ms is stored as 12.
        long now = System.currentTimeMillis() / 1000L;
        editor.putLong(SP_TIMESTAMP, now);
        editor.commit();
    }

    private void resetTimestamp() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong(SP_TIMESTAMP, 0L);
        editor.commit();
    }

    /**
     * Returns 0 both when nothing was ever saved and after a reset, so callers cannot tell these
     * apart.
     */
    public long getTimestamp() {
        return this.prefs.getLong(SP_TIMESTAMP, 0L);
    }

    public void setArticlesJson(ArrayList<Article> articles) {
        Gson gson = new Gson();
        // An empty list is still written here, as "[]", while the section and solution setters
        // skip empty lists.
        String finalString = gson.toJson(articles);

        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(SP_ARTICLES, finalString);
        editor.commit();
    }

    public void resetArticlesJson() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(SP_ARTICLES, "");
        editor.commit();
    }

    public String getArticlesJson() {
        // Gives an empty string when nothing is stored or after a reset.
        String articles = this.prefs.getString(SP_ARTICLES, "");
        return articles;
    }

    public void setSectionsJson(ArrayList<Section> sections) {
        // An empty list writes nothing and keeps the earlier value. For sections A and B, the loop
        // adds "A," and then the tail adds "B]", which gives "[A,B]".
        if (sections.size() > 0) {
            // Builds a JSON array from each section's toString()
            String sectionPrefs = "[";
            for (int i = 0; i < sections.size() - 1; i++) {
                sectionPrefs += sections.get(i).toString() + ",";
            }

            sectionPrefs += sections.get(sections.size() - 1).toString() + "]";
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putString(SP_SECTIONS, sectionPrefs);
            editor.commit();
        }
    }

    public void resetSectionsJson() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(SP_SECTIONS, "");
        editor.commit();
    }

    public String getSectionsJson() {
        String sections = this.prefs.getString(SP_SECTIONS, "");
        return sections;
    }

    public void setSolutionsJson(ArrayList<Solution> solutions) {
        // An empty list leaves the stored solutions unchanged, in the same way as sections.
        if (solutions.size() > 0) {
            // Builds a JSON array from each solution's toString()
            String solutionPrefs = "[";
            for (int i = 0; i < solutions.size() - 1; i++) {
                solutionPrefs += solutions.get(i).toString() + ",";
            }

            solutionPrefs += solutions.get(solutions.size() - 1).toString() + "]";
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putString(SP_SOLUTIONS, solutionPrefs);
            editor.commit();
        }
    }

    public void resetSolutionsJson() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(SP_SOLUTIONS, "");
        editor.commit();
    }

    public String getSolutionsJson() {
        String solutions = this.prefs.getString(SP_SOLUTIONS, "");
        return solutions;
    }

    public void setLanguage() {
        // Every language except French is stored as "en", so a German device stores "en".
        String finalLang = "en";
        String currentLang = Locale.getDefault().getLanguage();

        if (currentLang.equals("fr")) {
            finalLang = "fr";
        }

        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(SP_LANGUAGE, finalLang);
        editor.commit();
    }

    public boolean isSameLanguage() {
        String currentLang = this.getLanguage();
        // If no language was ever saved, "en" is assumed, so on a French device the first check
        // reports a change.
        String storedLang = this.prefs.getString(SP_LANGUAGE, "en");
        return storedLang.equals(currentLang);
    }

    public String getLanguage() {
        // This uses the same French-or-English mapping as setLanguage so that the stored and
        // current values can match.
        String currentLang = Locale.getDefault().getLanguage();

        if (!currentLang.equals("fr")) {
            currentLang = "en";
        }

        return currentLang;
    }
}
