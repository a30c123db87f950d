package com.selravo.wallet.app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selravo.wallet.app.items.OwnOfferItem;
import com.wildwallet.makemoney.R;

import java.util.List;

/**
 * Lists offers. Items with package "like_us" get the launcher icon and no credit figures. All
 * others get a loaded icon, a remaining count and a credit amount.
 */
public class OwnOffersAdapter extends BaseAdapter {
    private List<OwnOfferItem> items;
    private Activity activity;
    private LayoutInflater inflater;
    private DisplayImageOptions imageOptions;

    public OwnOffersAdapter(Activity activity, List<OwnOfferItem> items) {
        this.items = items;
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        // Built once in the constructor and shared by every row's image load.
        this.imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public Object getItem(int i) {
        return getOwnOfferItem(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public OwnOfferItem getOwnOfferItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        OwnOfferItem item = getOwnOfferItem(position);
        if (convertView == null) {
            v = inflater.inflate(R.layout.offer_item, null);
            Holder holder = new Holder();
            holder.appName = v.findViewById(R.id.app_name);
            holder.desc = v.findViewById(R.id.desc);
            holder.creditAmount = v.findViewById(R.id.credit_amount);
            holder.leftAmount = v.findViewById(R.id.left_amount);
            holder.appIcon = v.findViewById(R.id.app_icon);
            holder.creditsLayout = v.findViewById(R.id.credits_layout);

            holder.appPackage = item.getAppPackage();
            v.setTag(holder);
        }

        Holder holder = (Holder) v.getTag();

        holder.appName.setText(item.title);
        holder.desc.setText(item.description);

        // equals is called on the package, so a null package throws here. Both branches set the
        // visibility of leftAmount and creditsLayout, so recycled rows are restored either way.
        if (item.getAppPackage().equals("like_us")) {
            holder.appIcon.setImageResource(R.drawable.ic_launcher);
            holder.leftAmount.setVisibility(View.INVISIBLE);
            holder.creditsLayout.setVisibility(View.GONE);
        } else {
            holder.leftAmount.setVisibility(View.VISIBLE);
            holder.creditsLayout.setVisibility(View.VISIBLE);

            // Joins the two strings with the remaining count between them, separated by single
            // spaces.
            holder.leftAmount.setText(activity.getString(R.string.only) + " " + item.countLeft + " " + activity.getString(R.string.left));
            holder.creditAmount.setText("+"+item.credits);
            // ImageLoader fills the icon asynchronously from the offer's image URL.
            ImageLoader.getInstance().displayImage(item.imageUrl, holder.appIcon, imageOptions);
        }

        return v;
    }

    private class Holder {
        public TextView appName, desc, creditAmount, leftAmount;
        public ImageView appIcon;
        public LinearLayout creditsLayout;
        public String appPackage;
    }
}
