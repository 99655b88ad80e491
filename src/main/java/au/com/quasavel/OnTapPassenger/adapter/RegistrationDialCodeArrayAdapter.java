/*
 * Supplies a country dial-code spinner in which each row shows the country name, dial code and
 * flag from a DialCode. The same country_code_dropdown_item layout serves both the closed view and
 * the open list. The list given to the superclass is also kept in dialCodes, and getItem and both
 * view methods read it, so positions match the base adapter.
 */
package au.com.quasavel.OnTapPassenger.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.model.DialCode;

import java.util.ArrayList;

public class RegistrationDialCodeArrayAdapter
        extends ArrayAdapter<DialCode> {

    private ArrayList<DialCode> dialCodes;

    private Activity activity;

    public RegistrationDialCodeArrayAdapter(Activity context, ArrayList<DialCode> objects) {
        super(context, R.layout.country_code_dropdown_item, objects);

        this.dialCodes = objects;
        this.activity = context;
    }

    /**
     * Inflates a new row on every call and ignores convertView, so open-list rows are never
     * recycled and no holder tag is set. Only here are the name and code forced to white.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        ViewHolder viewHolder = new ViewHolder();

        convertView = inflater.inflate(R.layout.country_code_dropdown_item, parent, false);
        viewHolder.tvCountry = (TextView) convertView.findViewById(R.id.tvCountry);
        viewHolder.tvCountry.setTextColor(Color.WHITE);

        viewHolder.tvCode = (TextView) convertView.findViewById(R.id.tvCode);
        viewHolder.tvCode.setTextColor(Color.WHITE);

        viewHolder.ivFlag = (ImageView) convertView.findViewById(R.id.ivFlag);

        viewHolder.tvCountry.setText(dialCodes.get(position).getName());
        viewHolder.tvCode.setText(dialCodes.get(position).getDialCode());
        viewHolder.ivFlag.setImageResource(dialCodes.get(position).getFlagResId());

        return convertView;
    }

    @Override
    public DialCode getItem(int position) {
        return dialCodes.get(position);
    }

    /**
     * Reuses convertView through the tagged holder. The text keeps the layout's own colors, unlike
     * the open list.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.country_code_dropdown_item, parent, false);
            viewHolder.tvCountry = (TextView) convertView.findViewById(R.id.tvCountry);
            viewHolder.tvCode = (TextView) convertView.findViewById(R.id.tvCode);
            viewHolder.ivFlag = (ImageView) convertView.findViewById(R.id.ivFlag);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // All three fields are rebound on every call, so a recycled view never keeps the previous
        // country's name, code or flag.
        viewHolder.tvCountry.setText(dialCodes.get(position).getName());
        viewHolder.tvCode.setText(dialCodes.get(position).getDialCode());
        viewHolder.ivFlag.setImageResource(dialCodes.get(position).getFlagResId());

        return convertView;
    }

    class ViewHolder {
        TextView tvCountry;
        TextView tvCode;

        ImageView ivFlag;
    }
}
