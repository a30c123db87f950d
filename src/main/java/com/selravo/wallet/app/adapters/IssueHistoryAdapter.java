/*
 * Binds support issue entries to list rows, showing the item's status text as the title, its
 * credits value after an "ID: " label, a formatted date and a completed or processing marker.
 * Backgrounds give the list shaped first and last rows. Rendering the fifth row from the end
 * broadcasts a local "load_more" intent, so a listener can fetch more.
 */
package com.selravo.wallet.app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selravo.wallet.app.items.IssueHistoryItem;
import com.selravo.wallet.app.utils.TimeUtils;
import com.wildwallet.makemoney.R;

import java.util.List;

public class IssueHistoryAdapter extends BaseAdapter {
    private List<IssueHistoryItem> items;
    private LayoutInflater inflater;
    private Activity activity;

    public IssueHistoryAdapter(Activity activity, List<IssueHistoryItem> items) {
        this.items = items;
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;

    }

    @Override
    public Object getItem(int i) {
        return getIssueHistoryItem(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public IssueHistoryItem getIssueHistoryItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (convertView == null) {
            view = inflater.inflate(R.layout.support_issue_item, null);

            ViewHolder holder = new ViewHolder();
            holder.title = view.findViewById(R.id.title);
            holder.date = view.findViewById(R.id.date);
            holder.idNum = view.findViewById(R.id.id_num);
            holder.statusComplete = view.findViewById(R.id.status_complete);
            holder.statusProcessing = view.findViewById(R.id.status_proccesing);

            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)view.getTag();

        IssueHistoryItem item = getIssueHistoryItem(position);
        holder.idNum.setText("ID: " + String.valueOf(item.credits));
        holder.title.setText(item.status);
        holder.date.setText(TimeUtils.format(item.timestamp, "MMM dd, yyyy"));

        // Both visibilities are set in each branch, so a recycled row always ends up with exactly
        // one status label.
        if (item.pending) {
            holder.statusComplete.setVisibility(View.GONE);
            holder.statusProcessing.setVisibility(View.VISIBLE);
        } else {
            holder.statusComplete.setVisibility(View.VISIBLE);
            holder.statusProcessing.setVisibility(View.GONE);
        }

        // The background is chosen by position. A single row gets the standalone shape; otherwise
        // the first and last rows get their end shapes and middle rows get the plain color. With 3
        // items, row 0 is first, row 1 is plain and row 2 is last. The plain color is set
        // explicitly because a recycled view may still hold an end drawable.
        if (getCount() == 1) {
            view.setBackgroundResource(R.drawable.credit_hostory_item_alone);
        } else if(position == 0) {
            view.setBackgroundResource(R.drawable.credit_hostory_item_first);
        } else if(position == getCount() - 1) {
            view.setBackgroundResource(R.drawable.credit_hostory_item_last);
        } else {
            view.setBackgroundColor(activity.getResources().getColor(R.color.offer_list_item_bg));
        }

        // With 8 items, rendering position 3 sends the broadcast; with fewer than five items it
        // never fires.
        if (position == (getCount()- 5)) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("load_more"));
        }
        return view;

    }

    private class ViewHolder {
        TextView title, idNum, date, statusComplete, statusProcessing;
    }
}
