/*
 * Adapts a Section, a Solution or a catch-all entry into a drawer row that is never a separator.
 * Solutions are flagged as such and get a colour looked up by their id. Sections and the catch-all
 * entry get the NULL colour. getDrawable and getColor resolve that stored colour through
 * NewColorDrawable on each call.
 */
package ot.themworld_smartphone.models;

import ot.themworld_smartphone.enums.NewColorDrawable;
import ot.themworld_smartphone.interfaces.DrawerItem;

public class ClickableDrawerItem implements DrawerItem {

    private String title;
    private NewColorDrawable.Color color;
    private boolean isSolution;
    private int id;

    public ClickableDrawerItem(Section section) {
        this.title = section.getName();
        this.color = NewColorDrawable.Color.NULL;
        this.isSolution = false;
        this.id = section.getId();
    }

    public ClickableDrawerItem(Solution solution) {
        this.title = solution.getName();
        this.color = NewColorDrawable.getColorFromNeedId(solution.getId());
        this.isSolution = true;
        this.id = solution.getId();
    }

    /**
     * The id is never set here, so it stays 0, the same id every SectionDrawerItem reports.
     */
    public ClickableDrawerItem() {
        this.title = "ALL ITEMS";
        this.color = NewColorDrawable.Color.NULL;
        this.isSolution = false;
    }

    public int getDrawable() {
        return NewColorDrawable.getDrawableFromColor(this.color);
    }

    public int getColor() {
        return NewColorDrawable.getColor(this.color);
    }

    @Override
    public boolean isSeparatorItem() {
        return false;
    }

    @Override
    public boolean isSolution() {
        return isSolution;
    }

    @Override
    public String getName() {
        return this.title;
    }

    @Override
    public int getId() {
        return this.id;
    }
}
