/*
 * Builds the customer-care content once at class load: an FAQ group followed by a links group.
 * Each child has a title, a body text, a boolean flag and an int that is 0 or a drawable id. The
 * flag is false for every FAQ entry and true for both link entries, whose body is a web address.
 * getCustomerCares hands out the prebuilt list of groups.
 */
package au.com.quasavel.OnTapPassenger.model.library;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.model.CustomerCareChild;
import au.com.quasavel.OnTapPassenger.model.CustomerCareGroup;

import java.util.ArrayList;

public class CustomerCareLibrary {

    /**
     * Titles passed to the two groups below. They are public, so other code can use the same
     * strings.
     */
    public static final String GROUP_LINK = "Handy links";
    public static final String GROUP_FAQ = "Frequently asked questions";

    private static ArrayList<CustomerCareGroup> customerCareItems = new ArrayList<>();

    static {
        // FAQs are added before links, so index 0 is the FAQ group and index 1 is the links group.
        customerCareItems.clear();
        customerCareItems.add(new CustomerCareGroup(GROUP_FAQ, getFAQs()));
        customerCareItems.add(new CustomerCareGroup(GROUP_LINK, getLinks()));
    }

    /**
     * Builds a new list on each call. Being private, it is only called from the static block, so
     * it runs once.
     */
    private static ArrayList<CustomerCareChild> getFAQs() {
        ArrayList<CustomerCareChild> faqs = new ArrayList<>();
        faqs.add(new CustomerCareChild(
                "Corporate account",
                "To enquiry about an CITYRIDE™ Corporate Solution please visit www.cityride.example, call 1300 000 000 or email corporate@cityride.example for details. We offer a tailored corporate ground transport solution to approved business customers that makes it seamless to manage and monitor usage of CITYRIDE™ services company-wide. Depending on requirements, solutions can also include monthly accounts, aggregated reporting, online booking and staff approval facilities",
                false,
                0));

        faqs.add(new CustomerCareChild(
                "Lost items",
                "If you have left anything in an CITYRIDE™ vehicle call the CITYRIDE™ Support line 1300 000 000 immediately and we will assist in coordinating the driver to deliver it back to you asap.",
                false,
                0));

        faqs.add(new CustomerCareChild(
                "Compliments/ Complaints",
                "We value your feedback as it help us provide a better service for all CITYRIDE™ customers.  Please email feedback@cityride.example . Any complaints will be dealt with in confidence and no personal details will ever be shared with a driver.",
                false,
                0));

        faqs.add(new CustomerCareChild(
                "Deleting account/ Change number",
                "To delete or change your mobile number please email support@cityride.example. Currently you are unable to change your mobile number via the app. If you change SIM cards or mobile number then simply delete and reinstall the CITYRIDE™ app.",
                false,
                0));

        // The last argument here is a drawable id instead of 0. This entry and the next are the
        // only FAQ items that carry an image.
        faqs.add(new CustomerCareChild(
                "Pricing guidelines",
                "The fare rates vary for each city and are dependent on which ‘vehicle class’ you select.",
                false,
                R.drawable.ic_pricing_guideline));

        // The 90-second threshold is plain text in this message, and nothing in this file reads or
        // enforces it.
        faqs.add(new CustomerCareChild(
                "Minimum Fares & Cancellation Policy",
                "Minimum fares and Cancellation fees are based on the vehicle type selected. Cancellation fees only apply if a booking is cancelled more than 90 seconds after a driver has accepted the booking.",
                false,
                R.drawable.ic_pricing_canacellations));
        return faqs;
    }

    /**
     * Both link entries set the flag to true and carry the same address as their body, differing
     * only in title.
     */
    private static ArrayList<CustomerCareChild> getLinks() {
        ArrayList<CustomerCareChild> links = new ArrayList<>();
        links.add(new CustomerCareChild(
                "Terms of Use",
                "http://www.cityride.example/terms-and-conditions",
                true,
                0));
        links.add(new CustomerCareChild(
                "Privacy Policy",
                "http://www.cityride.example/terms-and-conditions",
                true,
                0));
        return links;
    }

    /**
     * Returns the live list of groups, not a copy, so a caller that changes it changes what every
     * later caller gets.
     */
    public static ArrayList<CustomerCareGroup> getCustomerCares() {
        return customerCareItems;
    }
}
