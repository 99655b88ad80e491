package au.com.quasavel.OnTapPassenger.model;

/**
 * One line of an invoice: a named component and its amount.
 */
public class InvoiceFare
{
    /**
     * Names of components the app treats specially.
     */
    public interface Component
    {
        /**
         * Matched against a component's name as this exact lowercase text.
         */
        String MINIMUM = "minimum";
    }

    private String name;
    /**
     * The amount is kept as given; no rounding is applied here.
     */
    private double total;

    public InvoiceFare( String name, double total )
    {
        this.name = name;
        this.total = total;
    }

    public String getName()
    {
        return name;
    }

    public double getTotal()
    {
        return total;
    }
}
