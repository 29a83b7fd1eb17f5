package ot.themworld_smartphone.models;

import android.text.Html;

import org.json.JSONObject;

/**
 * Class Solution.
 */
@SuppressWarnings("unused")
public class Solution
{

    /**
     * Id.
     */
    private int id;

    /**
     * Name.
     */
    private String name;

    /**
     * Order in menu.
     */
    private int order;

    /**
    * Constructor.
    *
    */
    public Solution(int id, String name, int order)
    {
        this.id = id;
        // Markup and entities are stripped from the name, as in Section.
        this.name = Html.fromHtml(name).toString();
        this.order = order;
    }

    /**
     * Return the name.
     * @return The name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Return the Id.
     * @return The Id.
     */
    public int getId()
    {
        return id;
    }

    /**
     * Return the order.
     * @return The order.
     */
    public int getOrder()
    {
        return order;
    }

    /**
     * Return a JSON formatted String of the object variables.
     * @return String The object variables in JSON format.
     */
    @Override
    public String toString(){
        String toString = "{";
        toString += "\"id\" : " + id + ",";
        // Same layout as Section: the key is "nomCategorie" and order is a quoted string.
        toString += "\"nomCategorie\" : " + JSONObject.quote(name) + ",";
        toString += "\"order\" : " + "\"" + order + "\"";
        toString += "}";

        return toString;
    }

    /**
     * Compare this solution to the one given in parameter.
     * @param s Solution to compare with.
     * @return 1 if this solution has a greater order, -1 otherwise.
     */
    public int compareTo(Solution s) {
        // Never returns 0. Equal orders give -1.
        return (order > s.getOrder()) ? 1 : -1;
    }
}
