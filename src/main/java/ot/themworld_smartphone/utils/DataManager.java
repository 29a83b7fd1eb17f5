package ot.themworld_smartphone.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

import ot.themworld_smartphone.models.Article;
import ot.themworld_smartphone.models.Section;
import ot.themworld_smartphone.models.Solution;

/**
 * Class data manager, used as storage for solutions, sections and articles downloaded.
 */

public class DataManager {

    /**
     * List of articles.
     */
    private ArrayList<Article> mListArticles;

    /**
     * List of sections.
     */
    private ArrayList<Section> mListSections;

    /**
     * List of solutions.
     */
    private ArrayList<Solution> mListSolutions;

    /**
     * Instance of itself (singleton).
     */
    private static DataManager instance = null;

    /**
     * Fetched again in each setter and in loadOfflineContent just before it is used.
     */
    private SharedPreferencesManager mSPManager;

    /**
     * Constructor.
     */
    private DataManager() {
        mListArticles = new ArrayList<>();
        mListSections = new ArrayList<>();
        mListSolutions = new ArrayList<>();
    }

    /**
     * Return the unique instance of DataManager.
     * @return The unique instance of DataManager.
     */
    public static DataManager getInstance() {
        // Created lazily with no synchronisation, so the first access must happen on a single
        // thread.
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * Set the article list.
     * @param listArticles List of articles.
     */
    public void setListArticles(ArrayList<Article> listArticles) {

        // Sorts the caller's list in place, newest first, using Article.compareTo.
        Collections.sort(listArticles, new Comparator<Article>() {
            @Override
            public int compare(Article lhs, Article rhs) {
                return lhs.compareTo(rhs);
            }
        });

        // A fresh list holds only mobile posts, and the order from the sort is kept.
        mListArticles = new ArrayList<>();
        for (Article a : listArticles) {
            if (a.isMobilePost()) {
                mListArticles.add(a);
            }
        }

        mSPManager = SharedPreferencesManager.getInstance(OTApplication.getContext());
        // Only the filtered list is persisted.
        mSPManager.setArticlesJson(mListArticles);
    }

    /**
     * Set the section list and sort it
     * @param listSections List of sections.
     */
    public void setListSections(ArrayList<Section> listSections) {

        // Sections whose ids are listed come first, in the listed order. The loop returns at the
        // first listed id it meets. If s1 has it, s1 goes first (-1); if s2 has it, s1 goes after
        // (1). For s1=13 and s2=11, index 1 (11) matches s2, giving 1, so 11 precedes 13. Unlisted
        // ids follow, in ascending order.
        final int[] displayOrder = { 15, 11, 13, 10, 14, 12, 31 };

        Collections.sort(listSections, new Comparator<Section>() {
            @Override
            public int compare(Section s1, Section s2) {
                boolean b1 = false;
                for (int i = 0; i < displayOrder.length; i++) {
                    if (s1.getId() == displayOrder[i]) {
                        b1 = true;
                        break;
                    }
                    if (s2.getId() == displayOrder[i]) {
                        return 1;
                    }
                }

                if(b1) {
                    return -1;
                }
                else
                    return (s1.getId() < s2.getId()) ? -1 : (s1.getId() == s2.getId()) ? 0 : 1;
            }
        });

        // Keeps the caller's list itself, so later changes by the caller show here.
        this.mListSections = listSections;

        mSPManager = SharedPreferencesManager.getInstance(
                OTApplication.getContext());
        mSPManager.setSectionsJson(mListSections);
    }

    /**
     * Set the solution list and sort it.
     * @param listSolutions List of solutions.
     */
    public void setListSolutions(ArrayList<Solution> listSolutions) {

        // Same ordering scheme as the sections, with these solution ids.
        final int[] displayOrder = { 29, 33, 20};

        Collections.sort(listSolutions, new Comparator<Solution>() {
            @Override
            public int compare(Solution s1, Solution s2) {
                boolean b1 = false;
                for (int i = 0; i < displayOrder.length; i++) {
                    if (s1.getId() == displayOrder[i]) {
                        b1 = true;
                        break;
                    }
                    if (s2.getId() == displayOrder[i]) {
                        return 1;
                    }
                }

                if(b1) {
                    return -1;
                }
                else
                    return (s1.getId() < s2.getId()) ? -1 : (s1.getId() == s2.getId()) ? 0 : 1;
            }
        });

        this.mListSolutions = listSolutions;

        mSPManager = SharedPreferencesManager.getInstance(
                OTApplication.getContext());
        mSPManager.setSolutionsJson(mListSolutions);
    }

    /**
     * Return the list of articles.
     * @return The list of articles.
     */
    public ArrayList<Article> getListArticles() {
        return mListArticles;
    }

    /**
     * Return the Article from catalog given in parameter, at the given position
     * @param index Index of the article in catalog list.
     * @return The Article from catalog at the given index.
     */
    public Article getArticleWithIndex(int index) {
        // Returns null for an index at or past the end. A negative index makes ArrayList.get
        // throw.
        return index < mListArticles.size() ? mListArticles.get(index) : null;
    }

    /**
     * Return the list of articles with specific section given.
     * @param section Name of the section.
     * @return The list of articles for the given section name.
     */
    public ArrayList<Article> getArticlesWithSectionName(String section) {
        // Matches by section name, so an article whose section id is unknown gets a null name and
        // is never returned. section must not be null.
        ArrayList<Article> listArticlesSorted = new ArrayList<>();

        for (int index = 0; index < mListArticles.size(); index++) {
            String sectionArticle = getSectionNameWithId(
                    mListArticles.get(index).getIdSection());

            if (section.equals(sectionArticle)) {
                listArticlesSorted.add(mListArticles.get(index));
            }
        }
        return listArticlesSorted;
    }

    /**
     * Return the list of articles with specific section.
     * @param idSection Id of the section.
     * @return The list of articles for the given section id.
     */
    public ArrayList<Article> getArticlesWithSectionId(int idSection) {
        ArrayList<Article> listArticlesSorted = new ArrayList<>();

        for (int index = 0; index < mListArticles.size(); index++) {
            int sectionArticle = mListArticles.get(index).getIdSection();

            if (idSection == sectionArticle) {
                listArticlesSorted.add(mListArticles.get(index));
            }
        }
        return listArticlesSorted;
    }

    /**
     * Return the article with the given id.
     * @param idArticle Id of the article.
     * @return The article with the given id, or null if none matches.
     */
    public Article getArticleWithId(int idArticle) {
        // Returns the first article with this id.
        for (int index = 0; index < mListArticles.size(); index++) {
            Article article = mListArticles.get(index);

            if (idArticle == article.getId()) {
                return article;
            }
        }
        return null;
    }

    /**
     * Return the list of sections.
     * @return The list of sections.
     */
    public ArrayList<Section> getListSections() {
        return mListSections;
    }

    /**
     * Return the section for the given id.
     * @param id Id of the section.
     * @return The section concerned by given id.
     */
    public Section getSectionWithId(int id) {

        // When no id matches, falls back to the first section, so the list must not be empty.
        for (int index = 0; index < mListSections.size(); index++) {
            if (mListSections.get(index).getId() == id) {
                return mListSections.get(index);
            }
        }

        return mListSections.get(0);
    }

    /**
     * Return the name of section with the given id.
     * @param id Id of the section.
     * @return The name of section for the given id.
     */
    public String getSectionNameWithId(int id) {
        // Returns null when no section has this id.
        String ret = null;
        for (int index = 0; index < mListSections.size(); index++) {
            if (mListSections.get(index).getId() == id) {
                ret = mListSections.get(index).getName();
                break;
            }
        }
        return ret;
    }

    /**
     * Return the id of section with the given name.
     * @param nameSection Name of the section.
     * @return The id of section for the given name or -1 if the section doesn't exist.
     */
    public int getSectionIdWithName(String nameSection) {
        // First name match wins.
        int sectionId = -1;
        for (int index = 0; index < mListSections.size(); index++) {
            if (mListSections.get(index).getName().equals(nameSection)) {
                sectionId = mListSections.get(index).getId();
                break;
            }
        }
        return sectionId;
    }

    /**
     * Return the list of articles for the given solution name.
     * @param solution Name of the solution.
     * @return The list of articles for the given solution name.
     */
    public ArrayList<Article> getArticlesWithSolutionName(String solution) {
        ArrayList<Article> listArticlesSorted = new ArrayList<>();

        for (int index = 0; index < mListArticles.size(); index++) {

            // Remove no solution articles
            if (mListArticles.get(index).getIdSolution() != -1) {

                String solutionArticle = getSolutionNameWithId(
                        mListArticles.get(index).getIdSolution());

                if (solution.equals(solutionArticle)) {
                    listArticlesSorted.add(mListArticles.get(index));
                }
            }
        }
        return listArticlesSorted;
    }

    public ArrayList<Article> getArticlesWithNeedId(int idNeed) {
        ArrayList<Article> listArticlesSorted = new ArrayList<>();
        for (Article article : mListArticles) {
            if (article.getIdNeed() != null
                    && article.getIdNeed().length > 0) {
                // The article is added once per matching entry, so duplicate ids in idNeed add it
                // several times.
                for (int id : article.getIdNeed()) {
                    if (id == idNeed) {
                        listArticlesSorted.add(article);
                    }
                }
            }
        }
        return listArticlesSorted;
    }

    /**
     * Return the list of articles for the given solution id.
     * @param idSolution Id of the solution.
     * @return The list of articles for the given solution id.
     */
    public ArrayList<Article> getArticlesWithSolutionId(int idSolution) {
        ArrayList<Article> listArticlesSorted = new ArrayList<>();

        for (int index = 0; index < mListArticles.size(); index++) {
            int solutionArticle = mListArticles.get(index).getIdSolution();

            if (idSolution == solutionArticle) {
                listArticlesSorted.add(mListArticles.get(index));
            }
        }
        return listArticlesSorted;
    }

    /**
     * Return the list of solutions.
     * @return The list of solutions.
     */
    public ArrayList<Solution> getListSolutions() {
        return mListSolutions;
    }

    /**
     * Load the locally stored content.
     */
    public void loadOfflineContent() {

        // Each list is parsed on its own. A JSONException keeps the previous list for that kind
        // and does not stop the other two.
        mSPManager = SharedPreferencesManager.getInstance(OTApplication.getContext());
        NetworkManager nm = new NetworkManager(OTApplication.getContext());
        JSONArray jsonArray;

        try {
            jsonArray = new JSONArray(mSPManager.getSolutionsJson());
            mListSolutions = nm.parseJsonSolution(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonArray = new JSONArray(mSPManager.getSectionsJson());
            mListSections = nm.parseJsonSection(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonArray = new JSONArray(mSPManager.getArticlesJson());
            mListArticles = nm.parseJsonArticle(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Return the Solution concerned by the given id.
     * @param id Solution id.
     * @return The solution concerned by the given id.
     */
    public Solution getSolutionWithId(int id) {

        // Returns null when nothing matches, unlike getSectionWithId, which falls back to the
        // first section.
        for (int index = 0; index < mListSolutions.size(); index++) {
            if (mListSolutions.get(index).getId() == id) {
                return mListSolutions.get(index);
            }
        }
        return null;
    }

    /**
     * Return the name of the solution for the given id.
     * @param id Id of the solution.
     * @return The name of the solution for the given id.
     */
    public String getSolutionNameWithId(int id) {
        // Returns null when no solution has this id.
        String ret = null;
        for (int index = 0; index < mListSolutions.size(); index++) {
            if (mListSolutions.get(index).getId() == id) {
                ret = mListSolutions.get(index).getName();
                break;
            }
        }
        return ret;
    }

    /**
     * Return the id of solution with the given name.
     * @param solutionName Name of the solution.
     * @return The id of solution for the given name or -1 if the solution doesn't exist.
     */
    public int getSolutionIdWithName(String solutionName) {
        // First name match wins; -1 when none matches.
        int ret = -1;
        for (int i = 0; i < mListSolutions.size(); i++) {
            if (mListSolutions.get(i).getName().equals(solutionName)) {
                ret = mListSolutions.get(i).getId();
                break;
            }
        }
        return ret;
    }
}
