/*
 * Common shape for drawer rows, so separator and clickable entries share one list.
 */
package ot.themworld_smartphone.interfaces;

public interface DrawerItem {

    boolean isSeparatorItem();

    String getName();

    int getId();

    boolean isSolution();
}
