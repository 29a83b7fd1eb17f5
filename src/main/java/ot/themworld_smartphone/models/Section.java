package ot.themworld_smartphone.models;

import android.text.Html;

import org.json.JSONObject;

/**
 * Class Section.
 */
@SuppressWarnings("unused")
public class Section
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
    public Section(int id, String name, int order)
    {
        this.id = id;
        // Remove possible HTML tags characters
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
        // The name is written, escaped, under the key "nomCategorie", and order is written as a
        // quoted string, not a number.
        toString += "\"nomCategorie\" : " + JSONObject.quote(name) + ",";
        toString += "\"order\" : " + "\"" + order + "\"";
        toString += "}";

        return toString;
    }

    /**
     * Compare this section to the one given in parameter.
     * @param s Section to compare with.
     * @return 1 if this section has a greater order, -1 otherwise.
     */
    public int compareTo(Section s) {
        // Never returns 0. Equal orders give -1, so this only tells "greater" from "not greater".
        return (order > s.getOrder()) ? 1 : -1;
    }
}
