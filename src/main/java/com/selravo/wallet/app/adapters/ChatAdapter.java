/*
 * Adapts a list of ChatItem objects for a list view, rendering each as a message bubble on either
 * the left or the right side of one row layout. The side is chosen per item from its read flag,
 * and row views are recycled through a ViewHolder kept in the view's tag.
 */
package com.selravo.wallet.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selravo.wallet.app.items.ChatItem;
import com.wildwallet.makemoney.R;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
    private List<ChatItem> items;
    private LayoutInflater inflater;

    /**
     * The list is stored by reference, so items the caller adds later appear once
     * notifyDataSetChanged is called.
     */
    public ChatAdapter(LayoutInflater inflater, List<ChatItem> items) {
        this.inflater = inflater;
        this.items = items;

    }

    @Override
    public Object getItem(int i) {
        return getChatItem(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public ChatItem getChatItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Views are built and looked up only for a fresh row; a recycled convertView already
        // carries its holder in the tag, which is read back below.
        if (convertView == null) {
            view = inflater.inflate(R.layout.chat_item, null);

            ViewHolder holder = new ViewHolder();
            holder.layoutLeft = view.findViewById(R.id.layout_left);
            holder.messageLeft = view.findViewById(R.id.message_left);
            holder.triangleLeft = view.findViewById(R.id.triangle_left);

            holder.layoutRight = view.findViewById(R.id.layout_right);
            holder.messageRight = view.findViewById(R.id.message_right);
            holder.triangleRight = view.findViewById(R.id.triangle_right);

            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)view.getTag();

        ChatItem item = getChatItem(position);
        // Each branch sets both layouts' visibility, so a recycled row never keeps the other side
        // showing. INVISIBLE rather than GONE keeps the hidden side's space in the row.
        if (item.read) {
            holder.layoutLeft.setVisibility(View.VISIBLE);
            holder.layoutRight.setVisibility(View.INVISIBLE);
            holder.messageLeft.setText(item.message);

        } else {
            holder.layoutLeft.setVisibility(View.INVISIBLE);
            holder.layoutRight.setVisibility(View.VISIBLE);
            holder.messageRight.setText(item.message);
        }

        return view;
    }

    private class ViewHolder {
        LinearLayout layoutLeft;
        TextView messageLeft;
        ImageView triangleLeft;

        LinearLayout layoutRight;
        TextView messageRight;
        ImageView triangleRight;
    }
}
