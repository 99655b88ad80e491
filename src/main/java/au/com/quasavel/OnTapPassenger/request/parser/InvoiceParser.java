/*
 * Reads a JSON array of invoice items and appends one InvoiceFare to the held Invoice for each
 * object in the array.
 */
package au.com.quasavel.OnTapPassenger.request.parser;

import android.content.Context;

import au.com.quasavel.OnTapPassenger.model.Invoice;
import au.com.quasavel.OnTapPassenger.model.InvoiceFare;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the invoice items of a booking, [{name, total}], into an Invoice with one fare per item.
 */
public class InvoiceParser extends ApiResponseParser {

    private Invoice invoice = new Invoice();

    public InvoiceParser(Context context) {
        super(context);
    }

    public Invoice getInvoice() {
        return invoice;
    }

    @Override
    public void parseResponse(JSONArray response) {
        // A null array leaves the invoice unchanged. A second call appends to the same invoice
        // instead of replacing what it holds.
        if (response != null) {
            for (int i = 0; i < response.length(); i++) {
                JSONObject obj = response.optJSONObject(i);
                if (obj != null) {
                    // An entry that isn't an object is skipped. A missing name gives "", and a
                    // missing or non-numeric total gives 0, so {"name":"Toll"} adds a fare of 0.
                    invoice.getFares().add(new InvoiceFare(obj.optString("name"), obj.optDouble("total", 0)));
                }
            }
        }
    }
}
