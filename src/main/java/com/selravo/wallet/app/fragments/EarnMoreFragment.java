/*
 * Builds the earn-more screen: it inflates the layout, wires two header text views to the
 * inherited Facebook and Twitter listeners, fills a list of sharing rewards from RewardsManager,
 * colours parts of two texts orange and sends a screen view to the analytics tracker. Each reward
 * row carries its RewardsId as its view tag. One shared click listener reads that tag, then either
 * shows a no-internet dialog or passes the id and the account cached in onAttach to
 * RewardsManager.shareReward. onResume broadcasts that this tab is showing.
 */
package com.selravo.wallet.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selravo.wallet.app.Account;
import com.selravo.wallet.app.CApplication;
import com.selravo.wallet.app.MainActivity;
import com.selravo.wallet.app.mng.AlertDialogManager;
import com.selravo.wallet.app.mng.RewardsManager;
import com.selravo.wallet.app.utils.CLog;
import com.selravo.wallet.app.utils.Utils;
import com.wildwallet.makemoney.R;

import java.util.List;

public class EarnMoreFragment extends BaseFragment
{
    /**
     * Tag for the debug log in the click listener, which logs the tapped reward's name.
     */
    private final String logTag = "EarnMoreFragment";
    private RewardsManager rewardsManager;
    private Account account;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The account is cached here because the reward click listener passes it to shareReward;
        // onAttach runs before onCreateView, so the field is set before any row can be tapped.
        this.account = Account.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.earn_more_fragment, container, false);

        titleView = layout.findViewById(R.id.fb_like_text);
        titleView.setOnClickListener(facebookListener);
        subtitleView = layout.findViewById(R.id.twitter_like_text);
        subtitleView.setOnClickListener(twitterListener);

        LinearLayout layoutRewardContainer = layout.findViewById(R.id.sharing_rewards_container);
        // The manager is fetched once per fragment instance and reused if the view is created
        // again.
        if (rewardsManager == null)
        {
            rewardsManager = RewardsManager.getInstance(activity);
        }

        populateRewards(inflater, layoutRewardContainer, rewardsManager.getSharingRewards());

        ForegroundColorSpan orangeText = new ForegroundColorSpan(activity.getResources().getColor(R.color.orange_down));
        TextView youWin = layout.findViewById(R.id.earn_more_you_win_text);
        // The cast needs the TextView to already hold a Spannable; plain text would throw
        // ClassCastException. Spans set on it change the shown text in place, so no setText call
        // follows.
        Spannable wordtoSpan = (Spannable) youWin.getText();
        // The text must contain "200", or indexOf returns -1 and setSpan gets a negative start.
        // For example, "You win 200 coins" gives index 8, so both spans cover characters 8 to 11.
        int startIndexOfPrice = youWin.getText().toString().indexOf("200");
        wordtoSpan.setSpan(orangeText, startIndexOfPrice, startIndexOfPrice + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Enlarges the same three characters by a factor of 1.2. Unlike the colour span, text
        // typed at the span's start would not pick up this span.
        wordtoSpan.setSpan(new RelativeSizeSpan(1.2f), startIndexOfPrice, startIndexOfPrice + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView noticeText = layout.findViewById(R.id.earn_more_attention_text);
        wordtoSpan = (Spannable) noticeText.getText();
        // The range comes from integer resources instead of a text search, so both ends must stay
        // within the length of the notice string shown.
        wordtoSpan.setSpan(orangeText, activity.getResources().getInteger(R.integer.earn_more_attention_start), activity.getResources().getInteger(R.integer.earn_more_attention_end),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        Tracker tracker = ((CApplication) activity.getApplication()).getTracker(CApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("EarnMore");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        return layout;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Tells listeners of "main_menu_tabs" that EARN_MORE is the tab now showing.
        Intent updateTabs = new Intent("main_menu_tabs");
        updateTabs.putExtra("tab_name", MainActivity.TabsMenu.EARN_MORE);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(updateTabs);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Replaces the container's children with one row per reward, plus a divider after each row but
     * the last. Three rewards give five children: row, divider, row, divider, row. An empty list
     * leaves the container empty.
     */
    private void populateRewards(LayoutInflater inflater, LinearLayout container, List<RewardsManager.RewardItem> rewards)
    {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        if (container.getChildCount() > 0)
        {
            container.removeAllViews();
        }
        View divider, offer;
        // The counter i and the size num exist only to spot the last row.
        int i = 0, num = rewards.size();
        for (RewardsManager.RewardItem reward : rewards)
        {
            offer = inflater.inflate(R.layout.sharing_rewards_list_item, null, false);
            ((ImageView) offer.findViewById(R.id.reward_logo)).setImageResource(reward.iconRes);
            ((TextView) offer.findViewById(R.id.reward_title)).setText(reward.titleRes);
            ((TextView) offer.findViewById(R.id.price_num)).setText(String.valueOf(reward.cost));
            ((TextView) offer.findViewById(R.id.reward_desc)).setText(reward.descriptionRes);
            // clickListener reads this tag back as a RewardsId, so the tag type must match that
            // cast.
            offer.setTag(reward.rewardId);
            offer.setOnClickListener(clickListener);

            // The last item gets no divider below it
            if (i + 1 == num)
            {
                // The last row takes its own background selector, matching the missing divider
                // below it.
                offer.setBackgroundResource(R.drawable.offer_list_last_item_selector);
                divider = null;
            } else
            {
                offer.setBackgroundResource(R.drawable.offer_list_item_selector);
                divider = new View(activity);
                divider.setBackgroundColor(activity.getResources().getColor(R.color.offer_list_divider));
                // The divider spans the full width and is 2 dp tall, converted to pixels for this
                // device.
                divider.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(activity, 2)));

            }

            container.addView(offer);
            if (divider!= null)
            {
                container.addView(divider);
            }
            i++;
        }
    }

    /**
     * Handles taps on every reward row. The reward comes from the row's tag, not from a position.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            RewardsManager.RewardsId rewardId = (RewardsManager.RewardsId) view.getTag();
            CLog.debug(logTag, rewardId.name());
            // Only the email, Facebook and Twitter sharing rewards need a network check; any other
            // reward goes on to shareReward even when offline.
            if (!Utils.isOnline(activity) && (rewardId == RewardsManager.RewardsId.SHARING_EMAIL || rewardId == RewardsManager.RewardsId.SHARING_FB || rewardId == RewardsManager.RewardsId.SHARING_TW) )
            {
                AlertDialogManager.createAmountDialog(activity, AlertDialogManager.AlertType.NO_INTERNET, 0, null).show();
            }
            else
            {
                Tracker tracker = ((CApplication) activity.getApplication()).getTracker(CApplication.TrackerName.APP_TRACKER);
                // The screen name includes the reward, for example "EarnMore-SHARING_FB".
                tracker.setScreenName("EarnMore-" + rewardId.name());
                tracker.send(new HitBuilders.AppViewBuilder().build());
                rewardsManager.shareReward(rewardId, account);
            }
        }
    };
}
