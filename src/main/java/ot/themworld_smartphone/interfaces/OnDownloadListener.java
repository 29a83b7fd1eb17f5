/*
 * Callbacks for three separate downloads (solutions, sections and articles), each reporting either
 * success with the parsed list or a failure that carries no detail.
 */
package ot.themworld_smartphone.interfaces;

import java.util.List;

import ot.themworld_smartphone.models.Article;
import ot.themworld_smartphone.models.Section;
import ot.themworld_smartphone.models.Solution;

/**
 * Interface for download manager listener.
 */

public interface OnDownloadListener {

	void onSolutionsDownloadSuccess(List<Solution> listSolutions);
	void onSolutionsDownloadFailed();
	void onSectionsDownloadSuccess(List<Section> listSections);
	void onSectionsDownloadFailed();
	void onArticlesDownloadSuccess(List<Article> listArticles);
	void onArticlesDownloadFailed();

}
