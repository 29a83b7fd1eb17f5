/*
 * Separator row for the drawer that carries only a title, reports id 0 and is never a solution.
 * Because a catch-all ClickableDrawerItem also has id 0, isSeparatorItem is what tells the two
 * apart.
 */
package ot.themworld_smartphone.models;

import ot.themworld_smartphone.interfaces.DrawerItem;

public class SectionDrawerItem implements DrawerItem {

    private String title;

    public SectionDrawerItem(String title) {
        this.title = title;
    }

    @Override
    public boolean isSeparatorItem() {
        return true;
    }

    @Override
    public String getName() {
        return this.title;
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public boolean isSolution() {
        return false;
    }
}
