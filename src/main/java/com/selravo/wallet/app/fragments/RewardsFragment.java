/*
 * Lists the rewards offered by RewardsManager in three sections: PayPal, social and gift cards.
 * Account flags decide whether the social and gift card sections are visible. Each row is tagged
 * with its RewardsId. On a tap the listener reads the tag back, stops with a broadcast toast if
 * the account is blocked, and otherwise asks RewardsManager to open the redeem form for that id.
 * The activity, title views, action button and share listeners are inherited fields that this
 * class assigns.
 */
package com.selravo.wallet.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selravo.wallet.app.Account;
import com.selravo.wallet.app.CApplication;
import com.selravo.wallet.app.MainActivity;
import com.selravo.wallet.app.mng.RewardsManager;
import com.selravo.wallet.app.utils.CLog;
import com.selravo.wallet.app.utils.Utils;
import com.wildwallet.makemoney.R;

import java.util.List;

public class RewardsFragment extends BaseFragment {

    private Account account;
    /**
     * Created lazily on the first onCreateView and reused when the view is rebuilt.
     */
    RewardsManager rewardsManager;

    private final String logTag = "RewardsFragment";

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a MainActivity.
        this.activity = (MainActivity) activity;
        account = Account.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rewards_fragment, container, false);

        titleView = v.findViewById(R.id.fb_like_text);
        titleView.setOnClickListener(facebookListener);
        subtitleView = v.findViewById(R.id.twitter_like_text);
        subtitleView.setOnClickListener(twitterListener);
        actionButton = v.findViewById(R.id.share_get_credits);
        actionButton.setOnClickListener(shareBannerListener);

        LinearLayout payPalRewards = v.findViewById(R.id.paypal_rewards_container);
        LinearLayout socialRewards = v.findViewById(R.id.social_rewards_container);
        LinearLayout giftCardRewards = v.findViewById(R.id.gift_card_rewards_container);

        LinearLayout socialRewardsLayout = v.findViewById(R.id.social_rewards);
        // Each flag only toggles visibility; the rows for both sections are filled below either
        // way.
        if (Account.getInstance(activity).isSocialRewardsEnabled()) {
            socialRewardsLayout.setVisibility(View.VISIBLE);
        } else {
            socialRewardsLayout.setVisibility(View.GONE);
        }

        LinearLayout giftCardRewardsLayout = v.findViewById(R.id.gift_card_rewards);
        if (Account.getInstance(activity).isGiftCardRewardsEnabled()) {
            giftCardRewardsLayout.setVisibility(View.VISIBLE);
        } else {
            giftCardRewardsLayout.setVisibility(View.GONE);
        }

        if (rewardsManager == null)
            rewardsManager = RewardsManager.getInstance(activity);
        addRewardItems(inflater, payPalRewards, rewardsManager.getPaypalRewards());
        addRewardItems(inflater, socialRewards, rewardsManager.getSocialRewards());
        addRewardItems(inflater, giftCardRewards, rewardsManager.getGiftRewards());

        Tracker t = ((CApplication) activity.getApplication()).getTracker(CApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Rewards");
        t.send(new HitBuilders.AppViewBuilder().build());
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent tabIntent = new Intent("main_menu_tabs");
        tabIntent.putExtra("tab_name", MainActivity.TabsMenu.REWARDS);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(tabIntent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void addRewardItems(LayoutInflater li, LinearLayout container, List<RewardsManager.RewardItem> rewardItems) {
        // Removes earlier rows so that a rebuilt view does not list each reward twice.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        View v;
        View divider;
        int size = rewardItems.size();

        for (int i = 0; i < size; i++) {
            RewardsManager.RewardItem rewardItem = rewardItems.get(i);

            // Inflated with no parent; the container's addView call attaches the row.
            v = li.inflate(R.layout.rewards_list_item, null, false);

            ImageView iconView = v.findViewById(R.id.reward_logo);
            iconView.setImageResource(rewardItem.iconRes);

            TextView titleView = v.findViewById(R.id.reward_title);
            titleView.setText(rewardItem.titleRes);
            TextView priceView = v.findViewById(R.id.price_num);
            priceView.setText(String.valueOf(rewardItem.cost));

            // The tag holds a RewardsManager.RewardsId, and rewardClickListener casts it back to
            // that type.
            v.setTag(rewardItem.rewardId);
            v.setOnClickListener(rewardClickListener);

            // The last row gets the last-item selector and no divider. For example, three rewards
            // give rows 0 and 1 a 2dp divider, so the section holds 3 rows and 2 dividers. An
            // empty list adds nothing.
            if (i + 1 == size) {
                v.setBackgroundResource(R.drawable.offer_list_last_item_selector);
                divider = null;
            } else {
                v.setBackgroundResource(R.drawable.offer_list_item_selector);
                divider = new View(activity);
                divider.setBackgroundColor(activity.getResources().getColor(R.color.offer_list_divider));
                divider.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        Utils.dpToPx(activity, 2))
                );

            }
            container.addView(v);
            if (divider != null) {
                container.addView(divider);
            }

        }

    }

    private View.OnClickListener rewardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RewardsManager.RewardsId tag = (RewardsManager.RewardsId) v.getTag();
            CLog.debug(logTag, tag.name());

            // A blocked account gets a long toast, sent through the "show_toast" broadcast, and
            // the redeem form is not opened.
            if (account.blocked) {
                CLog.debug(logTag, "user blocked");
                Intent blockedIntent = new Intent("show_toast");
                blockedIntent.putExtra("msg", activity.getString(R.string.err_account_blocked));
                blockedIntent.putExtra("length", Toast.LENGTH_LONG);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(blockedIntent);
                return;
            }

            rewardsManager.openRedeemFragment(tag);
        }
    };
}
