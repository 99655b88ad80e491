/*
 * Pairs a group title with its list of help entries. The list is kept and returned as the same
 * object the caller passed, so changes to it show through getChild.
 */
package au.com.quasavel.OnTapPassenger.model;

import java.util.ArrayList;

/**
 * A titled group of help entries.
 */
public class CustomerCareGroup
{
    private String                       title;
    private ArrayList<CustomerCareChild> child;

    public CustomerCareGroup( String title, ArrayList<CustomerCareChild> child )
    {
        this.title = title;
        this.child = child;
    }

    public String getTitle()
    {
        return title;
    }

    public ArrayList<CustomerCareChild> getChild()
    {
        return child;
    }
}
