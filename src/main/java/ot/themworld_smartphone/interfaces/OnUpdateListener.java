/*
 * Callback pair for an article update: failure carries nothing, success carries the updated
 * articles.
 */
package ot.themworld_smartphone.interfaces;

import java.util.ArrayList;

import ot.themworld_smartphone.models.Article;

/**
 * Interface for the update listener.
 */

public interface OnUpdateListener {

	void onUpdateFailed();
	void onUpdateSuccess(ArrayList<Article> articles);
}
