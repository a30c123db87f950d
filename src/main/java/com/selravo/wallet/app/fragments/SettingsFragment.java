/*
 * Shows the signed-in account's profile and lets the user redeem an invitation code, edit the
 * PayPal account and redeem e-mail, switch login provider, and open credit history, FAQ, terms or
 * a support e-mail. onAttach must run before onCreateView, because every handler reads the
 * MainActivity and Account captured there. The invite code goes to the server in an AsyncTask that
 * sends show_progress and close_progress local broadcasts around the request. The PayPal and
 * e-mail fields are saved through the static SettingsSender when they lose focus. Every networked
 * action checks connectivity first and otherwise shows the NO_INTERNET dialog.
 */
package com.selravo.wallet.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selravo.wallet.app.Account;
import com.selravo.wallet.app.CApplication;
import com.selravo.wallet.app.MainActivity;
import com.selravo.wallet.app.mng.AlertDialogManager;
import com.selravo.wallet.app.network.ServerRequests;
import com.selravo.wallet.app.utils.CLog;
import com.selravo.wallet.app.utils.RoundCornersProccesor;
import com.selravo.wallet.app.utils.Utils;
import com.wildwallet.makemoney.R;

public class SettingsFragment extends Fragment {

	private ImageView photoView;
	private TextView nameText, emailText, inviteCodeText, referralsText;
	private EditText inviteCodeInput, paypalInput, emailInput;
	private ImageButton facebookButton, googleButton, paypalEditButton, emailEditButton;
	private LinearLayout focusLayout;
	private RelativeLayout creditHistoryLayout, supportLayout, termsLayout, faqLayout;
	private RelativeLayout inviteCodeLayout;
	private TextView inviteCodeTitle;
	private MainActivity mainActivity;
	/**
	 * Created in onCreateView and used only to take focus back to an input 100 ms after a save was
	 * refused for lack of a connection.
	 */
	private Handler handler;
	private final String logTag = "SettingsFragment";
	/**
	 * Instance obtained in onAttach and shared by every handler here and by SettingsSender, which
	 * writes saved values back into it.
	 */
	private Account account;
	/**
	 * Built in onCreateView before bindProfile runs, since bindProfile passes it to the image
	 * loader.
	 */
	private DisplayImageOptions imageOptions;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be MainActivity; any other activity throws
		// ClassCastException here.
		mainActivity = (MainActivity) activity;
		account = Account.getInstance(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.settings, null);

		handler = new Handler();
		photoView = rootView.findViewById(R.id.photo);
		nameText = rootView.findViewById(R.id.name);
		emailText = rootView.findViewById(R.id.email);
		inviteCodeText = rootView.findViewById(R.id.code);
		referralsText = rootView.findViewById(R.id.referals);

		facebookButton = rootView.findViewById(R.id.choose_fb);
		facebookButton.setOnClickListener(clickListener);
		googleButton = rootView.findViewById(R.id.choose_google);
		googleButton.setOnClickListener(clickListener);

		// invite code input and a button
		inviteCodeLayout = rootView.findViewById(R.id.inv_code_layout);
		inviteCodeTitle = rootView.findViewById(R.id.inv_code_title);
		inviteCodeInput = rootView.findViewById(R.id.input_inv_code);
		// Once an invitation code was used, the invite section is hidden and the enter button
		// never gets a listener.
		if (account.isInvitationCodeUsed()) {
			hideInviteCode();
		} else {
			final Button entertCodeButton = rootView.findViewById(R.id.enter_code);
			entertCodeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Utils.isOnline(mainActivity)) {
						final String s = inviteCodeInput.getText().toString();
						// An empty code is rejected locally: the message is broadcast for the host
						// to show, and the server is never contacted.
						if (s == null || "".equals(s)) {
							Intent i = new Intent("err_invalid_input_params");
							i.putExtra("msg", mainActivity.getString(R.string.enter_valid_inv_code));
							LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(i);
						} else {
							AsyncTask<Void, Void, Boolean> sender = new AsyncTask<Void, Void, Boolean>() {

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(new Intent("show_progress"));
								}

								@Override
								protected Boolean doInBackground(Void... params) {
									// Runs on a worker thread with s captured at click time, so
									// edits made to the field while the request runs are not sent.
									return ServerRequests.submitInvitationCode(account, mainActivity, s);
								}

								@Override
								protected void onPostExecute(Boolean result) {
									super.onPostExecute(result);
									// Only on success is the invite section hidden and the
									// 200-credit dialog shown, so a failed code can be retried.
									// Neither happens once the screen is gone.
									if (result) {
										if (isAdded()) {
											hideInviteCode();
											AlertDialogManager.createAmountDialog(mainActivity, AlertDialogManager.AlertType.GOT_CREDITS, 200, mainActivity.getString(R.string.got_inv_credits)).show();
										}

										// The analytics hit is sent on success even when the
										// fragment is no longer added, because it needs only the
										// activity.
										Tracker t = ((CApplication) mainActivity.getApplication()).getTracker(CApplication.TrackerName.APP_TRACKER);
										t.setScreenName("SuccessInvCode");
										t.send(new HitBuilders.AppViewBuilder().build());
									}
									// Sent on both outcomes, so the progress shown in onPreExecute
									// is closed whether or not the code was accepted.
									LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(new Intent("close_progress"));
								}
							};
							sender.execute();
						}
					} else {
						AlertDialogManager.createAmountDialog(mainActivity, AlertDialogManager.AlertType.NO_INTERNET, 0, null).show();
					}
				}
			});
		}

		// focus layout, for not giving focus to edittexts
		focusLayout = rootView.findViewById(R.id.focus_layout);

		// paypal and email account inputs
		paypalInput = rootView.findViewById(R.id.paypal_account);
		// The PayPal field is filled from the PayPal account and the email field from the redeem
		// e-mail. The focus listeners compare against these same getters, and SettingsSender
		// writes them on success. All three places must use the same pair.
		String paypal = account.getPaypalAccount();
		// A null or empty stored value leaves the field with its layout default.
		if (paypal != null && !"".equals(paypal))
			paypalInput.setText(paypal);

		emailInput = rootView.findViewById(R.id.email_account);
		String email = account.getRedeemEmail();
		if (email != null && !"".equals(email))
			emailInput.setText(email);

		paypalEditButton = rootView.findViewById(R.id.paypal_edit);
		emailEditButton = rootView.findViewById(R.id.email_edit);

		// credit history
		creditHistoryLayout = rootView.findViewById(R.id.credit_history_layout);
		creditHistoryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isOnline(mainActivity)) {
					// Replacing the container and adding to the back stack lets Back return to
					// this settings screen.
					mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new CreditHistoryFragment(), null)
							.addToBackStack(null).commit();
				} else {
					AlertDialogManager.createAmountDialog(mainActivity, AlertDialogManager.AlertType.NO_INTERNET, 0, null).show();
				}
			}
		});

		// faq
		faqLayout = rootView.findViewById(R.id.faq_layout);
		faqLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isOnline(mainActivity)) {
					FragmentManager fm = mainActivity.getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					Bundle bb = new Bundle();
					// Type 1 makes TextFragment fetch and track the FAQ text; the terms handler
					// below passes 2.
					bb.putInt("type", 1);
					TextFragment tf = new TextFragment();
					tf.setArguments(bb);
					ft.replace(R.id.container, tf, null).addToBackStack(null).commit();
				} else {
					AlertDialogManager.createAmountDialog(mainActivity, AlertDialogManager.AlertType.NO_INTERNET, 0, null).show();
				}
			}
		});

		// support
		supportLayout = rootView.findViewById(R.id.support_layout);
		supportLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isOnline(mainActivity)) {
					Tracker t = ((CApplication) mainActivity.getApplication()).getTracker(CApplication.TrackerName.APP_TRACKER);
					t.setScreenName("Support");
					t.send(new HitBuilders.AppViewBuilder().build());

					// ACTION_SENDTO with a mailto Uri limits the chooser to e-mail apps.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null));
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Acme Support Inquiry");
					// The body is the localized user-id label, a space, then the account id.
					emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.my_user_id) + " " + account.getId());
					startActivity(Intent.createChooser(emailIntent, "Send email..."));
				} else {
					AlertDialogManager.createAmountDialog(mainActivity, AlertDialogManager.AlertType.NO_INTERNET, 0, null).show();
				}
			}
		});

		// terms of use
		termsLayout = rootView.findViewById(R.id.terms_layout);
		termsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isOnline(mainActivity)) {
					FragmentManager fm = mainActivity.getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					Bundle bd = new Bundle();
					// TextFragment passes this value to its fetch, and tracks any value other than
					// 1 as the Terms screen.
					bd.putInt("type", 2);
					TextFragment textFragment = new TextFragment();
					textFragment.setArguments(bd);
					ft.replace(R.id.container, textFragment, null).addToBackStack(null).commit();
				} else {
					AlertDialogManager.createAmountDialog(mainActivity, AlertDialogManager.AlertType.NO_INTERNET, 0, null).show();
				}
			}
		});

		// getDimension already gives pixels for the screen's density.
		int photoSize = (int) mainActivity.getResources().getDimension(R.dimen.settings_photo_size);
		int rounding = (int) mainActivity.getResources().getDimension(R.dimen.settings_round_corners);
		// The photo is rounded at the pixel size and corner radius read above, and cached in
		// memory and on disk.
		imageOptions = new DisplayImageOptions.Builder().postProcessor(new RoundCornersProccesor(photoSize, rounding)).cacheInMemory(true).cacheOnDisk(true).build();
		
		// bindProfile needs imageOptions from the line above; bindListeners needs the inputs and
		// edit buttons found earlier.
		bindProfile();
		bindListeners();

		Tracker t = ((CApplication) mainActivity.getApplication()).getTracker(CApplication.TrackerName.APP_TRACKER);
		t.setScreenName("Settings");
		t.send(new HitBuilders.AppViewBuilder().build());

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		CLog.debug(logTag, "onResume");

		// Tells the host to mark the SETTINGS tab, which also covers returning here from the back
		// stack.
		Intent i = new Intent("main_menu_tabs");
		i.putExtra("tab_name", MainActivity.TabsMenu.SETTINGS);
		LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(i);

		// Parks focus on the dummy layout so neither input opens in edit mode; if an input still
		// held focus, its focus-lost save logic runs.
		focusLayout.requestFocus();
	}

	private void hideInviteCode() {
		inviteCodeLayout.setVisibility(View.GONE);
		inviteCodeTitle.setVisibility(View.GONE);
	}

	private void bindListeners() {
		paypalInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				CLog.debug(logTag, "onFocusChange: " + hasFocus);
				if (hasFocus) { // if gained focus
					paypalEditButton.setImageResource(R.drawable.ic_ok);
				} else { // if lost focus
					String input = paypalInput.getText().toString();
					// Only changed text is sent. If nothing is stored (null), even an empty field
					// counts as changed and is sent.
					if (input != null && !(input.equals(account.getPaypalAccount()))) { // if different from what we had
						if (Utils.isOnline(mainActivity)) {
							// The icon goes back to edit before the request finishes, so it says
							// nothing about whether the save worked.
							paypalEditButton.setImageResource(R.drawable.ic_edit);
							new SettingsSender(mainActivity, account, input, true).execute();
						} else {
							AlertDialogManager.createAmountDialog(mainActivity, AlertDialogManager.AlertType.NO_INTERNET, 0, null).show();
							// Focus is taken back after this focus change, so the field stays in
							// edit mode with the unsent text.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									paypalInput.requestFocus();
								}
							}, 100);
						}
					} else {
						paypalEditButton.setImageResource(R.drawable.ic_edit);
					}
				}
			}
		});

		// The button toggles. While the field is being edited, it hides the keyboard and moves
		// focus away, which runs the save path above; otherwise it starts editing.
		paypalEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (paypalInput.isFocused()) {
					Utils.hideKeyboard(mainActivity);
					focusLayout.requestFocus();
				} else {
					paypalInput.requestFocus();
					Utils.showKeyboard(mainActivity, paypalInput);
				}
			}
		});

		// Same flow as the PayPal field, checked against the redeem e-mail and sent with isPaypal
		// false.
		emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				CLog.debug(logTag, "onFocusChange: " + hasFocus);
				if (hasFocus) { // if gained focus
					emailEditButton.setImageResource(R.drawable.ic_ok);
				} else { // if lost focus
					String input = emailInput.getText().toString();
					if (input != null && !(input.equals(account.getRedeemEmail()))) { // if different from what we had
						if (Utils.isOnline(mainActivity)) {
							emailEditButton.setImageResource(R.drawable.ic_edit);
							new SettingsSender(mainActivity, account, input, false).execute();
						} else {
							AlertDialogManager.createAmountDialog(mainActivity, AlertDialogManager.AlertType.NO_INTERNET, 0, null).show();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									emailInput.requestFocus();
								}
							}, 100);
						}
					} else {
						emailEditButton.setImageResource(R.drawable.ic_edit);
					}
				}
			}
		});

		// Same toggle as the PayPal button; moving focus away here runs the e-mail save path.
		emailEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (emailInput.isFocused()) {
					Utils.hideKeyboard(mainActivity);
					focusLayout.requestFocus();
				} else {
					emailInput.requestFocus();
					Utils.showKeyboard(mainActivity, emailInput);
				}
			}
		});
	}

	/**
	 * Each line shows as "label value" with only the label coloured orange_down; for a label
	 * "Name:" the span covers 0 to 5.
	 */
	private void bindProfile() {
		// With no photo URL the view keeps its layout image.
		if(account.getPhotoUrl() != null)
			ImageLoader.getInstance().displayImage(account.getPhotoUrl(), photoView, imageOptions);

		int dark_orange = mainActivity.getResources().getColor(R.color.orange_down);
		// A single span object is applied to all four labels.
		ForegroundColorSpan orance_span = new ForegroundColorSpan(dark_orange);

		String name_f = mainActivity.getString(R.string.name_dp);
		nameText.setText(name_f + " " + account.getName());
		((Spannable) nameText.getText()).setSpan(orance_span, 0, name_f.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		String email_f = mainActivity.getString(R.string.email_dp);
		emailText.setText(email_f + " " + account.getEmail());
		((Spannable) emailText.getText()).setSpan(orance_span, 0, email_f.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		String code_f = mainActivity.getString(R.string.inv_code_dp);
		inviteCodeText.setText(code_f + " " + account.getInvitationCode());
		((Spannable) inviteCodeText.getText()).setSpan(orance_span, 0, code_f.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		String ref_f = mainActivity.getString(R.string.referrals);
		referralsText.setText(ref_f + " " + account.getReferrals());
		((Spannable) referralsText.getText()).setSpan(orance_span, 0, ref_f.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Shared by the Facebook and Google buttons; the clicked view's id picks provider type 1 or 2
	 * for the RELOGIN dialog.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (Utils.isOnline(mainActivity)) {
				int type = 0;
				Tracker t = ((CApplication) mainActivity.getApplication()).getTracker(CApplication.TrackerName.APP_TRACKER);
				if (v.getId() == R.id.choose_fb) {
					type = 1;
					t.setScreenName("SwitchFacebook");
				} else if (v.getId() == R.id.choose_google) {
					type = 2;
					t.setScreenName("SwitchGoogle");
				}

				// The Facebook session is logged out before the dialog appears, whichever provider
				// was tapped.
				LoginManager.getInstance().logOut();
				t.send(new HitBuilders.AppViewBuilder().build());

				// type stays 0 only for views other than the two buttons; such a view still
				// triggers the logout and the analytics hit, but no dialog.
				if (type > 0) { // if clicked buttons: either facebook or google
					AlertDialogManager.createAccountDialog(AlertDialogManager.AlertType.RELOGIN, mainActivity, account, type).show();
				}
			} else {
				AlertDialogManager.createAmountDialog(mainActivity, AlertDialogManager.AlertType.NO_INTERNET, 0, null).show();
			}
		}
	};

	/**
	 * Sends one value as either the PayPal account (isPaypal) or the email. On success it stores
	 * the value locally as the PayPal account or the redeem e-mail to match. On failure nothing is
	 * stored and no message is shown. Being static, it holds no reference to the fragment.
	 */
	public static class SettingsSender extends AsyncTask<Void, Void, Boolean> {

		private Account account;
		private Context context;
		private String value;
		private boolean isPaypal;

		/**
		 * value is sent exactly as typed, including empty text.
		 */
		public SettingsSender(Context context, Account account, String value, boolean isPaypal) {
			this.isPaypal = isPaypal;
			this.account = account;
			this.context = context;
			this.value = value;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return ServerRequests.sendAccountUpdate(account, context, value, isPaypal);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// The flag picks the setter matching the getter that the focus listener compares
				// against, so an unchanged value is not sent again.
				if (isPaypal)
					account.setPaypalAccount(value);
				else
					account.setRedeemEmail(value);

				Toast.makeText(context, "Your email address successfully saved.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
