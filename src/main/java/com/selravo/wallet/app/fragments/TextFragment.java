/*
 * Shows HTML text from the server: the FAQ for type 1, terms for other values. Links can be
 * tapped, and ul and ol items appear as bullets or numbers. The type comes from the arguments and
 * survives recreation through saved state. DataLoader fetches the HTML and caches it in html. When
 * the view is rebuilt while this instance is kept, such as on return from the back stack, the
 * cached text is shown without a new request.
 */
package com.selravo.wallet.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selravo.wallet.app.Account;
import com.selravo.wallet.app.CApplication;
import com.selravo.wallet.app.MainActivity;
import com.selravo.wallet.app.mng.RewardsManager;
import com.selravo.wallet.app.network.ServerRequests;
import com.selravo.wallet.app.utils.CLog;
import com.wildwallet.makemoney.R;

import org.xml.sax.XMLReader;

public class TextFragment extends BaseFragment {
	private TextView textView;
	private Activity activity;
	private String html;
	private Account account;
	private int type;
	private final String logTag = "TextFragment";
	private RewardsManager rewardsManager;

	// handles clicks on views tagged with a reward id
	private View.OnClickListener rewardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is cast to RewardsId, so only views tagged with one can use this listener.
			RewardsManager.RewardsId rewardId = (RewardsManager.RewardsId) v.getTag();
			CLog.debug("TextFragment", rewardId.name());
			rewardsManager.shareReward(rewardId, account);
		}
	};

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		this.activity = a;
		account = Account.getInstance(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are required here; a value in saved state then replaces the argument.
		type = getArguments().getInt("type");
		if(savedInstanceState != null)
			type = savedInstanceState.getInt("type");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			type = savedInstanceState.getInt("type");
		}
		View rootView = inflater.inflate(R.layout.text_ragment, container, false);
		textView = rootView.findViewById(R.id.text);
		// Needed for links in the rendered HTML to respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		// html stays null until a fetch succeeds, so a failed load is retried the next time the
		// view is created.
		if (html == null) {
			new DataLoader(activity).execute();
		} else {
			textView.setText(Html.fromHtml(html, null, new ListTagHandler()));

		}

		Tracker t = ((CApplication) activity.getApplication()).getTracker(CApplication.TrackerName.APP_TRACKER);
		if(type == 1)
			t.setScreenName("FAQ");
		else
			t.setScreenName("Terms");
		t.send(new HitBuilders.AppViewBuilder().build());

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Keeps the SETTINGS tab marked, since this screen is opened from settings.
		Intent i = new Intent("main_menu_tabs");
		i.putExtra("tab_name", MainActivity.TabsMenu.SETTINGS);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Adds list rendering to Html.fromHtml, which calls this for both the opening and the closing
	 * li. The first flag toggles, so only every other li call appends a prefix. For example,
	 * <ol><li>A</li><li>B</li></ol> yields "\n\t1. A\n\t2. B". Numbering starts at 1 for each
	 * ordered list.
	 */
	public class ListTagHandler implements Html.TagHandler {
		/**
		 * first is true before each opening li, because every li produces an opening call and a
		 * closing call.
		 */
		boolean first = true;
		String parent = null;
		int index = 1;

		@Override
		public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
			if (tag.equals("ul"))
				parent = "ul";
			else if (tag.equals("ol")) {
				parent = "ol";
				// Only ol resets the counter; a ul leaves index as it was.
				index = 1;
			}
			if (tag.equals("li")) {
				if (parent.equals("ul")) {
					if (first) {
						output.append("\n\t\u2022\t");
						first = false;
					} else {
						first = true;
					}
				} else {
					if (first) {
						output.append("\n\t" + index + ". ");
						first = false;
						index++;
					} else {
						first = true;
					}
				}
			}
		}
	}

	public class DataLoader extends AsyncTask<Void, Void, String> {

		private Activity activity;

		public DataLoader(Activity a) {
			activity = a;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("show_progress"));
		}

		@Override
		protected String doInBackground(Void... params) {
			// Uses the fragment's type and account; a null result means nothing was fetched.
			return ServerRequests.fetchText(account, activity, type);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// Caching the text lets a rebuilt view render it without fetching again.
				html = result;
				textView.setText(Html.fromHtml(html, null, new ListTagHandler()));
			}
			// Sent on both outcomes, balancing the show_progress from onPreExecute.
			LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("close_progress"));
		}
	}
}
