/*
 * Binds credit history entries to list rows showing an icon, a description, a credit amount, a
 * formatted date and a completed or processing status. The adapter reads the list passed in by
 * reference, so the owner can append to it and call notifyDataSetChanged. Rendering the fifth row
 * from the end also broadcasts a local "load_more" intent, so a listener can fetch the next batch
 * before the user reaches the bottom.
 */
package com.selravo.wallet.app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravo.wallet.app.items.CreditHistoryItem;
import com.selravo.wallet.app.utils.TimeUtils;
import com.wildwallet.makemoney.R;

import java.util.List;

public class CreditHistoryAdapter extends BaseAdapter {
    private final List<CreditHistoryItem> items;
    private LayoutInflater inflater;
    private Activity activity;

    public CreditHistoryAdapter(Activity activity, List<CreditHistoryItem> items) {
        this.items = items;
        inflater = activity.getLayoutInflater();
        this.activity = activity;
    }

    @Override
    public Object getItem(int i) {
        return getCreditHistoryItem(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public CreditHistoryItem getCreditHistoryItem(int position) {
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
            view = inflater.inflate(R.layout.credit_history_item, null);

            ViewHolder holder = new ViewHolder();
            holder.logo = view.findViewById(R.id.history_logo);
            holder.title = view.findViewById(R.id.title);
            holder.date = view.findViewById(R.id.date);
            holder.price = view.findViewById(R.id.price_num);
            holder.statusComplete = view.findViewById(R.id.status_complete);
            holder.statusProcessing = view.findViewById(R.id.status_proccesing);


            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)view.getTag();

        CreditHistoryItem item = getCreditHistoryItem(position);
        holder.logo.setImageResource(item.iconRes);
        holder.price.setText(String.valueOf(item.credits));
        holder.title.setText(item.description);
        // The timestamp is shown as abbreviated month, two-digit day and four-digit year.
        holder.date.setText(TimeUtils.format(item.timestamp, "MMM dd, yyyy"));

        // Each branch shows one status label and removes the other with GONE, so recycled rows
        // don't keep a stale status.
        if (item.pending) {
            holder.statusComplete.setVisibility(View.GONE);
            holder.statusProcessing.setVisibility(View.VISIBLE);
        } else {
            holder.statusComplete.setVisibility(View.VISIBLE);
            holder.statusProcessing.setVisibility(View.GONE);
        }

        // Only the final row gets the end-cap drawable. Every other row is reset to the plain
        // color because a recycled view may still carry the drawable from an earlier last row.
        if (position == (getCount() - 1) || getCount() == 1) {
            view.setBackgroundResource(R.drawable.credit_hostory_item_last);
        } else {
            view.setBackgroundColor(activity.getResources().getColor(R.color.offer_list_item_bg));
        }

        // With 20 items the broadcast fires when position 15 is rendered. Lists under five items
        // never match, since getCount() - 5 is negative, and the same position fires again
        // whenever it is re-rendered.
        if (position == (getCount()- 5)) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("load_more"));
        }
        return view;
    }

    private class ViewHolder {
        ImageView logo;
        TextView title;
        TextView price;
        TextView date;
        TextView statusComplete;
        TextView statusProcessing;;
    }
}
