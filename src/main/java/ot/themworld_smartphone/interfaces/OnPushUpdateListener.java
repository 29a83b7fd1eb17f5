package ot.themworld_smartphone.interfaces;

import java.util.ArrayList;

import ot.themworld_smartphone.models.Article;

/**
 * Interface for the push article update.
 */

public interface OnPushUpdateListener {
	void onPushUpdateFailed();
	/**
	 * Receives the articles delivered by the push update.
	 */
	void onPushUpdateSuccess(ArrayList<Article> list);
}
