/*
 * Builds an expandable help list from the groups in CustomerCareLibrary and forces every group
 * open each time its header is drawn. Link children show only a title. Other children show a
 * title, content and an image, and the content and image are hidden until toggled. Tapping a title
 * calls onItemClick, which flips a hidden/shown flag only for the group titled "Frequently asked
 * questions". It then calls notifyDataSetChanged so getChildView redraws the rows and reads that
 * flag again.
 */
package au.com.quasavel.OnTapPassenger.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.R;
import au.com.quasavel.OnTapPassenger.model.CustomerCareChild;
import au.com.quasavel.OnTapPassenger.model.CustomerCareGroup;
import au.com.quasavel.OnTapPassenger.model.library.CustomerCareLibrary;

import java.util.ArrayList;

public class CustomerCareExpandableListAdapter extends BaseExpandableListAdapter {

    private ArrayList<CustomerCareGroup> mItems = new ArrayList<>();
    /**
     * Hidden/shown state of FAQ answers, keyed by child position. A key that was never put reads
     * as false, which means hidden.
     */
    private SparseBooleanArray mFaqItemCheckedPosition = new SparseBooleanArray();
    private Context mContext;

    public CustomerCareExpandableListAdapter(Context _context) {
        this.mContext = _context;

        // Replaces the empty list from the field initializer. Group order and titles come from
        // CustomerCareLibrary.
        mItems = CustomerCareLibrary.getCustomerCares();

        //init to close item position
        for (int i = 0; i < mItems.size(); i++) {
            String title = mItems.get(i).getTitle();
            if (title.equals("Frequently asked questions")) {
                ArrayList<CustomerCareChild> children = mItems.get(i).getChild();
                for (int j = 0; j < children.size(); j++) {
                    mFaqItemCheckedPosition.put(i, false);
                }
                break;
            }
        }
    }

    @Override
    public int getGroupCount() {
        return mItems.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mItems.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();

            LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.customer_care_group_item, parent, false);

            holder.tvHeader = (TextView) convertView.findViewById(R.id.tvHeader);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.tvHeader.setText(mItems.get(groupPosition).getTitle());

        // parent must be an ExpandableListView, or the cast throws ClassCastException. Expanding
        // the group on every draw keeps all groups open, so a collapse is undone the next time
        // this header is drawn.
        ExpandableListView eLV = (ExpandableListView) parent;
        eLV.expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mItems.get(groupPosition).getChild().size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mItems.get(groupPosition).getChild().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        ChildViewHolder holder;
        // The item is looked up before the view is prepared, so both branches below can use it on
        // a fresh or a recycled row.
        final CustomerCareChild item = mItems.get(groupPosition).getChild().get(childPosition);

        if (convertView == null) {
            holder = new ChildViewHolder();

            convertView = inflater.inflate(R.layout.customer_care_child_item, parent, false);

            holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.ivImageContent = (ImageView) convertView.findViewById(R.id.ivImageContent);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        if (!item.isLink()) {
            holder.tvTitle.setText(item.getTitle());
            // The listener is attached again on each bind, so a recycled row reports the positions
            // it currently shows, not those of an earlier row.
            holder.tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(groupPosition, childPosition);
                }
            });
            holder.tvContent.setText(item.getContent());
            holder.ivImageContent.setImageResource(item.getImageContentResId());

            // Both branches set both views, so a recycled row never keeps the visibility of the
            // row it last showed.
            boolean checked = mFaqItemCheckedPosition.get(childPosition);
            if (checked) {
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.ivImageContent.setVisibility(View.VISIBLE);
            } else {
                holder.tvContent.setVisibility(View.GONE);
                holder.ivImageContent.setVisibility(View.GONE);
            }
        } else {
            // Link children show the title only. The content text and image resource 0 are cleared
            // so nothing carries over from a recycled non-link row.
            holder.tvTitle.setText(item.getTitle());
            holder.tvContent.setText(null);
            holder.tvContent.setVisibility(View.GONE);
            holder.ivImageContent.setVisibility(View.GONE);
            holder.ivImageContent.setImageResource(0);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Toggles an answer only in the FAQ group; taps in other groups return at once. For example,
     * child 2 starts false and becomes true, and the refresh makes getChildView show its content
     * and image. A second tap hides them again.
     */
    public void onItemClick(int groupPosition, int childPosition) {
        if (!mItems.get(groupPosition).getTitle().equals("Frequently asked questions")) return;

        boolean checked = mFaqItemCheckedPosition.get(childPosition);
        mFaqItemCheckedPosition.put(childPosition, !checked);

        notifyDataSetChanged();
    }

    private class GroupViewHolder {
        TextView tvHeader;
    }

    public class ChildViewHolder {
        ImageView ivImageContent;
        TextView tvContent;
        TextView tvTitle;
    }
}
