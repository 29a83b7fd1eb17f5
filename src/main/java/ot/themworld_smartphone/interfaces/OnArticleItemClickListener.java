/*
 * Callback that receives the list position of a clicked article item.
 */
package ot.themworld_smartphone.interfaces;

public interface OnArticleItemClickListener {
    void onArticleItemClicked(int position);
}
