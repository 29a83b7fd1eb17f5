package ot.themworld_smartphone.interfaces;

/**
 * Interface for the pull-to-refresh.
 */

public interface OnPullToRefreshListener {
    /**
     * Called only on success; there is no failure callback here.
     */
    void onPullToRefreshSuccess();
}
