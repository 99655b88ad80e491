/*
 * Holds the fare components of an invoice. It answers whether a minimum fare applies, what that
 * minimum is, and the sum of all components.
 */
package au.com.quasavel.OnTapPassenger.model;

import java.util.ArrayList;

public class Invoice
{
    /**
     * getFares returns this list itself, so a caller that changes it also changes what the totals
     * below read.
     */
    ArrayList<InvoiceFare> fares = new ArrayList<>();

    public Invoice()
    {
    }

    public ArrayList<InvoiceFare> getFares()
    {
        return fares;
    }

    public void setFares( ArrayList<InvoiceFare> fares )
    {
        this.fares = fares;
    }

    public boolean isMinimumApplied()
    {
        boolean out = false;

        for ( InvoiceFare curr : fares )
        {
            // Only the first MINIMUM component is checked, and it counts as applied only when its
            // total is above zero.
            if ( InvoiceFare.Component.MINIMUM.equals( curr.getName() ) && curr.getTotal() > 0 )
            {
                out = true;
                break;
            }
        }

        return out;
    }

    public double getMinimum()
    {
        // Stays 0 when no component is named MINIMUM.
        double out = 0;

        for ( InvoiceFare curr : fares )
        {
            if ( InvoiceFare.Component.MINIMUM.equals( curr.getName() ) )
            {
                out = curr.getTotal();
                break;
            }
        }

        return out;
    }

    public float getTotal()
    {
        // The sum is kept in a float and adds every component, including any MINIMUM entry.
        float total = 0;

        for ( InvoiceFare curr : fares )
        {
            total += curr.getTotal();
        }

        return total;
    }
}
