/*
 * Shows the current inspection's questions and their answers as a list, and lets the user edit a
 * question, save, send or go home. The inner adapter builds each row from the shared
 * Global.arrQuestionsSreen. For LIKERT and SCALE questions, drawing a row can also rewrite the
 * stored answer. The send path runs in order: submit_and_send copies that list into the
 * DatafieldApplication inspection, checks the questions, then picks a dialog by connection type.
 * The confirming dialog sets Global flags, writes send status 10 for the inspection's UID and
 * opens ListSurveyActivity. Saving and sending both work on the singleton's current inspection and
 * on Global flags shared with other screens.
 */
package datafield.src;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import object.inspection.questions.LikertQuestion;
import object.inspection.questions.Question;
import object.inspection.questions.ScaleQuestion;
import object.inspection.questions.SignQuestion;

import utils.Global;

/**
 * @brief Screen of all questions in a list with answers when user answered all
 *        questions.
 * @class EndViewActivity.java
 * */
public class EndViewActivity extends Activity {

	// Views
	ListView listAnswer;
	Button btnsubmit;
	ImageButton btnSend_now;
	public ProgressDialog _progressBar;
	ImageView picture, sign, topbar_list;
	ScrollView scrollLinearContentBig;
	LinearLayout LinearContent;
	LinearLayout LinearContentBig, ln_MenuTopbar;
	RelativeLayout layoutLabelBarDetail;
	static final int WAIT_TIME = 30000;

	// object classes
	Question qs;

	LikertQuestion lik;
	SignQuestion sig;
	Context context;

	boolean checkFirst = true;

	public ProgressDialog progressBar;
	String type;
	Dialog dialogWait;

	private LinearLayout mDropdownFoldOutMenu;
	Button topbar_btn_Home, topbar_btn_Save, topbar_btn_Send;

	/**
	 * Toggles the drop-down menu's visibility at once, with no animation, unlike openDropdown and
	 * closeDropdown.
	 */
	private View.OnClickListener click_menu = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mDropdownFoldOutMenu.getVisibility() == View.GONE) {
				mDropdownFoldOutMenu.setVisibility(View.VISIBLE);
			} else {
				mDropdownFoldOutMenu.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Bound to the top bar save button in onCreate. The alt1 menu entry in dropdown_menu repeats
	 * the same steps and also closes the menu.
	 */
	View.OnClickListener Save_to_Db = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Saving stamps the answer end time from getDate and shows the save progress until the
			// survey list is opened. Unlike sending, this screen is not finished.
			Global.flagInpectionSelectedIndexSave = true;
			Global.flagTagHost = false;
			Global.flagSaveEndView = true;
			DatafieldApplication.getInstance().getgInspection()
					.setAnswerEnd(getDate());
			// onCreateDialog case 4 assigns and shows progressBar, so this call has to come before
			// the dismiss below, or progressBar may still be null.
			showDialog(4);
			Intent intent = new Intent(EndViewActivity.this,
					ListSurveyActivity.class);
			intent.putExtra("autorefresh", false);
			EndViewActivity.this.startActivity(intent);
			// The progress dialog is dismissed right after the list screen is started, so it is
			// visible only for the length of this handler.
			progressBar.dismiss();
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	};

	private View.OnClickListener click_home_topbar = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(EndViewActivity.this, ListSurveyActivity.class);
			i.putExtra("autorefresh", false);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	};

	/**
	 * Bound both to the top bar send button and to btnSend_now. All work happens on the UI thread,
	 * and any exception thrown outside the inner catch is only logged.
	 */
	View.OnClickListener submit_and_send = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The edited screen list is copied into the inspection first, so the checks below and
			// the later send both see the answers the user last changed.
			DatafieldApplication.getInstance().getgInspection()
					.setQuestionList(Global.arrQuestionsSreen);
			try {
				// Questions are checked in list order. The first question whose logic string is
				// set (not null, empty or "null") ends the loop and goes straight to the
				// connection choice. Mandatory checks on any later questions are then skipped.
				for (int k = 0; k < DatafieldApplication.getInstance()
						.getgInspection().getQuestionList().size(); k++) {
					Question q = DatafieldApplication.getInstance()
							.getgInspection().getQuestionList().get(k);
					if (q.getLogicString() != null
							&& !q.getLogicString().equals("")
							&& !q.getLogicString().equals("null")) {
						// On Wi-Fi, dialog 0 is shown with no extra prompt.
						if (DatafieldApplication.getInstance().isConnected(
								context)
								&& DatafieldApplication.getInstance()
										.checkWifi(context)) {
							showDialog(0);
							return;
						} else if (DatafieldApplication.getInstance()
								.isConnected(context)
								&& DatafieldApplication.getInstance()
										.check3G(context)) {
							// On mobile data the user is asked first. The negative button carries
							// the continue label: it sets Global.allow3G and shows dialog 0. The
							// positive button carries the cancel label: it still writes status 10,
							// clears allow3G and opens the survey list, leaving this screen in the
							// back stack.
							new AlertDialog.Builder(context)
									.setMessage(R.string.SEND_ON_3G)
									.setNegativeButton(
											R.string.continue_title,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.dismiss();

													Global.allow3G = true;
													showDialog(0);
												}
											})
									.setPositiveButton(
											R.string.cancel_btn,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													DatafieldApplication
															.getInstance().DBstore
															.updateSendstatusInspection_Answer(
																	DatafieldApplication
																			.getInstance()
																			.getgInspection()
																			.getUID(),
																	10);
													Global.allow3G = false;
													Intent intent = new Intent(
															context,
															ListSurveyActivity.class);
													context.startActivity(intent);
													overridePendingTransition(
															R.anim.slide_in_right,
															R.anim.slide_out_left);
												}
											}).show();

							return;

						} else if (!DatafieldApplication.getInstance()
								.CheckInternet(EndViewActivity.this)) {
							// Dialog 1 is used only when CheckInternet reports no connection.
							showDialog(1);// no network
						}
						// This return runs whatever the branch above did. If the device is
						// connected but neither on Wi-Fi nor on 3G, no dialog appears at all.
						return;
					} else {
						// A mandatory question with an empty answer stops the send and shows an
						// alert. For example, an answer of "" gives length 0 and triggers the
						// alert.
						if (q.getMandatory()) {
							try {
								int qsize = q.getAnswer().length();
								if (qsize < 1) {
									Log.e("endview",
											"question "
													+ DatafieldApplication
															.getInstance()
															.getgInspection()
															.getQuestionList()
															.get(k)
													+ " is mandatory and has no answer");
									AlertDialog.Builder builder = new AlertDialog.Builder(
											EndViewActivity.this);
									builder.setTitle(R.string.title_mandatory);
									builder.setMessage(
											R.string.endview_mandatories_alert_content)
											.setCancelable(false)
											.setNegativeButton(
													R.string.ok_btn_title,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															dialog.dismiss();
														}
													});
									AlertDialog alert = builder.create();
									alert.show();
									return;
								}
							} catch (Exception e) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										EndViewActivity.this);
								builder.setTitle(R.string.title_mandatory);
								builder.setMessage(
										R.string.endview_mandatories_alert_content)
										.setCancelable(false)
										.setNegativeButton(
												R.string.ok_btn_title,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.dismiss();
													}
												});
								AlertDialog alert = builder.create();
								alert.show();
								return;
							}
						}
					}
				}

				// Reached only when no question had a logic string and every mandatory answer is
				// filled. The connection choice is the same as above, but checked with the
				// application context.
				if (DatafieldApplication.getInstance().isConnected(
						getApplicationContext())
						&& DatafieldApplication.getInstance().checkWifi(
								getApplicationContext())) {
					showDialog(0);
				} else if (DatafieldApplication.getInstance().isConnected(
						getApplicationContext())
						&& DatafieldApplication.getInstance().check3G(
								getApplicationContext())) {
					new AlertDialog.Builder(context)
							.setMessage(R.string.SEND_ON_3G)
							.setNegativeButton(R.string.continue_title,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();

											Global.allow3G = true;
											showDialog(0);
										}
									})
							.setPositiveButton(R.string.cancel_btn,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											DatafieldApplication
													.getInstance().DBstore
													.updateSendstatusInspection_Answer(
															DatafieldApplication
																	.getInstance()
																	.getgInspection()
																	.getUID(),
															10);
											Global.allow3G = false;
											Intent intent = new Intent(context,
													ListSurveyActivity.class);
											context.startActivity(intent);
											overridePendingTransition(
													R.anim.slide_in_right,
													R.anim.slide_out_left);
										}
									}).show();

				} else if (!DatafieldApplication.getInstance().CheckInternet(
						EndViewActivity.this)) {
					showDialog(1);// no network
				}
			} catch (Exception e) {
				Log.d("loi submit", e.toString());
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On phones the screen is locked to portrait; tablet mode leaves rotation free.
		if (!DatafieldApplication.TABLET_MODE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.endview);
		this.context = this;

		// onCreate already runs on the UI thread, so runOnUiThread executes this Runnable at once.
		// That is why listAnswer is already assigned when its click listener is set below.
		runOnUiThread(new Runnable() {
			public void run() {
				listAnswer = (ListView) findViewById(R.id.endViewListAnswer);
				listAnswer
						.setAdapter(new EndViewListAdapter(getApplicationContext()));
			}
		});

		ln_MenuTopbar = (LinearLayout) findViewById(R.id.menu_topbar);
		topbar_list = (ImageView) findViewById(R.id.topbar_endview_list);
		topbar_btn_Home = (Button) findViewById(R.id.btn_home_endview);
		topbar_btn_Save = (Button) findViewById(R.id.btn_saveandsend_endview);
		topbar_btn_Send = (Button) findViewById(R.id.btn_send_endview);

		topbar_btn_Home.setOnClickListener(click_home_topbar);
		topbar_btn_Save.setOnClickListener(Save_to_Db);
		topbar_btn_Send.setOnClickListener(submit_and_send);

		// The menu layout is looked up before dropdown_menu runs, because the listeners set there
		// read mDropdownFoldOutMenu.
		mDropdownFoldOutMenu = (LinearLayout) findViewById(R.id.dropdown_foldout_menu);
		dropdown_menu();

		// Tapping any answer row hides the top menu bar if it is showing. Nothing in this screen
		// shows it again.
		listAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (ln_MenuTopbar.getVisibility() != View.GONE) {
					ln_MenuTopbar.setVisibility(View.GONE);
				}
			}
		});
		int WidthBitmap = 0;
		if (Global.gdisplay != null)
			WidthBitmap = Global.gdisplay.getWidth();

		btnSend_now = (ImageButton) findViewById(R.id.btnSend_now);

		// The image button shares the top bar's send listener, so both go through the same checks.
		btnSend_now.setOnClickListener(submit_and_send);

		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				(android.view.ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * @brief Create top menu bar
	 */

	public void dropdown_menu() {

		// Needs topbar_list and mDropdownFoldOutMenu, so onCreate has to assign them before
		// calling this method.
		TextView alt0 = (TextView) findViewById(R.id.dropdown_alt0);
		TextView alt1 = (TextView) findViewById(R.id.dropdown_alt1);

		// The list icon opens or closes the menu with the scale animation, depending on whether it
		// is currently gone.
		topbar_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDropdownFoldOutMenu.getVisibility() == View.GONE) {
					openDropdown();
				} else {
					closeDropdown();
				}

			}
		});

		// The first entry closes the menu and opens the survey list without autorefresh, the same
		// as the home button.
		alt0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDropdown();
				Intent i = new Intent(EndViewActivity.this, ListSurveyActivity.class);
				i.putExtra("autorefresh", false);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});

		// The second entry closes the menu, then does the same steps as Save_to_Db: it stamps the
		// end time, shows the save progress and opens the survey list.
		alt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDropdown();

				Global.flagInpectionSelectedIndexSave = true;
				Global.flagTagHost = false;
				Global.flagSaveEndView = true;
				DatafieldApplication.getInstance().getgInspection()
						.setAnswerEnd(getDate());
				showDialog(4);

				Intent intent = new Intent(EndViewActivity.this,
						ListSurveyActivity.class);
				intent.putExtra("autorefresh", false);
				EndViewActivity.this.startActivity(intent);
				progressBar.dismiss();
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});

	}

	private void openDropdown() {
		// if menu is already open, don't reopen it
		if (mDropdownFoldOutMenu.getVisibility() != View.VISIBLE) {
			// Scales only the Y axis, from 0 to full height, so the menu unrolls downward. The
			// duration comes from a resource integer.
			ScaleAnimation anim = new ScaleAnimation(1f, 1f, 0f, 1f);

			anim.setDuration(getResources().getInteger(
					R.integer.dropdown_amination_time));
			mDropdownFoldOutMenu.startAnimation(anim);

			// render the menu visible for animation and touch handling
			mDropdownFoldOutMenu.setVisibility(View.VISIBLE);
		}
	}

	private void closeDropdown() {
		// if menu is already visible, it's ok to close it
		if (mDropdownFoldOutMenu.getVisibility() == View.VISIBLE) {
			// Scales the Y axis from full height to 0. The visibility change waits for the end of
			// the animation so the menu stays drawn while it shrinks. During that time it is still
			// VISIBLE, so a second call restarts the animation.
			ScaleAnimation anim = new ScaleAnimation(1f, 1f, 1f, 0f);

			anim.setDuration(getResources().getInteger(
					R.integer.dropdown_amination_time));
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// remove the menu from the layout for touch handling
					mDropdownFoldOutMenu.setVisibility(View.GONE);
				}
			});

			mDropdownFoldOutMenu.startAnimation(anim);
		}
	}

	/**
	 * Back key
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key never leaves directly. It opens a confirmation dialog whose OK button
		// clears flagTagHost, opens the survey list and finishes this screen. Returning true
		// consumes the key, so super is not called for back.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i("back key", "Pressed");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.confirm_alert_title);
			builder.setMessage(R.string.confirm_exit_endview)
					.setCancelable(false)
					.setNeutralButton(R.string.ok_btn_title,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Global.flagTagHost = false;
									dialog.dismiss();
									Intent i = new Intent(EndViewActivity.this,
											ListSurveyActivity.class);
									i.putExtra("autorefresh", false);
									EndViewActivity.this.startActivity(i);
									EndViewActivity.this.finish();
									overridePendingTransition(
											R.anim.slide_in_right,
											R.anim.slide_out_left);
								}
							})
					.setNegativeButton(R.string.cancel_btn,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			result = true;
		} else {
			// Keys other than back keep their default handling.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes hide the drop-down menu at once, without the closing
		// animation. Returning false leaves the event unhandled.
		if (mDropdownFoldOutMenu.getVisibility() != View.GONE) {
			mDropdownFoldOutMenu.setVisibility(View.GONE);
		}

		return false;
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// showDialog caches non-null dialogs per id, so cases 0, 1 and 3 are built only once.
		// Calling .show() inside each builder chain also shows the dialog while it is being
		// created. Case 4 returns null, so nothing is cached for it and progressBar is rebuilt on
		// each call.
		switch (id) {
		case 0:
			// The send confirmation clears flagSaveEndView and sets the selected-index flag and
			// flagSendServer. It then writes status 10 for the inspection, opens the survey list
			// and finishes this screen.
			return new AlertDialog.Builder(EndViewActivity.this)
					.setTitle(R.string.thanks_title)
					.setMessage(R.string.sending_alert_content)
					.setNegativeButton(R.string.send_menu_title,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									Global.flagSaveEndView = false;
									Global.flagInpectionSelectedIndex = true;
									Global.flagTagHost = false;
									Global.flagSendServer = true;
									DatafieldApplication
											.getInstance().DBstore
											.updateSendstatusInspection_Answer(
													DatafieldApplication
															.getInstance()
															.getgInspection()
															.getUID(),
													10);
									Intent result = new Intent(
											EndViewActivity.this, ListSurveyActivity.class);
									result.putExtra("autorefresh", false);
									startActivity(result);
									finish();
									overridePendingTransition(
											R.anim.slide_in_right,
											R.anim.slide_out_left);
								}
							}).show();

		case 1:// no network
			// Same steps as case 0 except that flagSendServer is not set. The inspection is marked
			// with status 10 while the device is offline.
			return new AlertDialog.Builder(EndViewActivity.this)
					.setTitle("Data Field")
					.setMessage(R.string.send_no_network_alert_content)
					.setNegativeButton(R.string.send_menu_title,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									Global.flagSaveEndView = false;
									Global.flagInpectionSelectedIndex = true;
									Global.flagTagHost = false;

									DatafieldApplication
											.getInstance().DBstore
											.updateSendstatusInspection_Answer(
													DatafieldApplication
															.getInstance()
															.getgInspection()
															.getUID(),
													10);
									Intent result = new Intent(
											EndViewActivity.this, ListSurveyActivity.class);
									result.putExtra("autorefresh", false);
									startActivity(result);
									finish();
									overridePendingTransition(
											R.anim.slide_in_right,
											R.anim.slide_out_left);
								}
							}).show();
		// Send to server
		case 3:// alert SENT
			// Sets the same flags as case 0 but stays on this screen. The save progress is shown
			// only when CheckInternet succeeds.
			return new AlertDialog.Builder(EndViewActivity.this)
					.setTitle("Data Field")
					.setMessage(R.string.sending_alert_content)
					.setNegativeButton(R.string.send_menu_title,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									Global.flagSaveEndView = false;
									Global.flagInpectionSelectedIndex = true;
									Global.flagTagHost = false;
									Global.flagSendServer = true;
									if (DatafieldApplication.getInstance()
											.CheckInternet(EndViewActivity.this)) {
										showDialog(4);
									}
								}
							}).show();
		case 4:// save to Database
			try {
				// The progress dialog is created and shown here rather than returned. Any
				// exception is ignored and leaves progressBar as it was.
				progressBar = new ProgressDialog(this);
				progressBar.setCancelable(false);
				progressBar.setMessage(String.valueOf("Save to Database"));
				progressBar.show();
			} catch (Exception e) {
			}
		}
		return null;
	}

	@Override
	public void onBackPressed() {
		// Only logs, so the default finish does not run from here. Leaving this screen goes
		// through the dialog in onKeyDown.
		Log.d("Back key", "Pressed");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * @brief Custom adapter
	 * @class EndViewListAdapter
	 * 
	 * @see BaseAdapter
	 */

	public class EndViewListAdapter extends BaseAdapter {
		/**
		 * Set from the application context in onCreate and used only to inflate rows.
		 */
		private Context mContext;

		public EndViewListAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			// A null question list shows as an empty list rather than failing.
			return Global.arrQuestionsSreen == null ? 0
					: Global.arrQuestionsSreen.size();
		}

		public String getItem(int position) {
			// Items and ids are placeholders. getView reads Global.arrQuestionsSreen directly by
			// position.
			return " ";
		}

		public long getItemId(int position) {
			return 0;
		}

		/*
		 * Create a new View that displays the question and its answer at the
		 * specified position within the dataset.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reads the shared list at draw time, so a change to Global.arrQuestionsSreen shows up
			// on the next redraw.
			Question q = Global.arrQuestionsSreen.get(position);
			// Text shown in place of any answer equal to "DTK", ignoring case.
			String Unknow = getResources().getString(R.string.image_text_unknown);
			// reuse views
			ViewHolder view;
			// Rows are recycled. A new row is inflated and its child views are cached in a
			// ViewHolder, while a reused row takes them from its tag.
			if (convertView == null) {
				view = new ViewHolder();
				LayoutInflater inflator = LayoutInflater.from(mContext);

				convertView = inflator.inflate(R.layout.endview_item, null);

				view.tvQuestionNumber = (TextView) convertView
						.findViewById(R.id.endView_tvQuestionNumber);
				view.imgQuestionType = (ImageView) convertView
						.findViewById(R.id.endView_imgQuestionType);
				view.imgEdit = (ImageView) convertView
						.findViewById(R.id.endView_imgEdit);
				view.tvQuestion = (TextView) convertView
						.findViewById(R.id.endView_tvQuestion);
				view.imgAnswerGender = (ImageView) convertView
						.findViewById(R.id.endView_imgAnswerGender);
				view.tvAnswerScale = (TextView) convertView
						.findViewById(R.id.endView_tvAnswerScale);
				view.tvAnswerText = (TextView) convertView
						.findViewById(R.id.endView_tvAnswerText);
				view.tvEdit = (TextView) convertView
						.findViewById(R.id.endView_tvEdit);
				view.rlAnswersWrapper = (RelativeLayout) convertView
						.findViewById(R.id.endView_rlAnswersWrapper);
				view.imgAnswerPicture = (ImageView) convertView
						.findViewById(R.id.endView_imgAnswerPicture);
				view.imgAnswerPictureWrapper = (RelativeLayout) convertView
						.findViewById(R.id.endView_imgAnswerPictureWrapper);
				view.imgLock = (ImageView) convertView
						.findViewById(R.id.endView_imgKey);
				view.rlimgAnswerSmiley = (LinearLayout) convertView
						.findViewById(R.id.endView_rlSmiley);

				// smilies
				view.nervous = (Button) convertView
						.findViewById(R.id.endView_btnSmiley1);
				view.sad = (Button) convertView
						.findViewById(R.id.endView_btnSmiley2);
				view.smile = (Button) convertView
						.findViewById(R.id.endView_btnSmiley3);
				view.happy = (Button) convertView
						.findViewById(R.id.endView_btnSmiley4);
				view.heart = (Button) convertView
						.findViewById(R.id.endView_btnSmiley5);

				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}
			String strQuestionNumber;

			// Numbers are padded to two digits: position 0 shows "01", position 8 shows "09" and
			// position 9 shows "10".
			if (position < 9) {
				strQuestionNumber = "0" + (position + 1); // Incrementing as
															// index count from
															// 0
			} else {
				strQuestionNumber = "" + (position + 1);
			}
			view.tvQuestionNumber.setText(strQuestionNumber);

			// A recycled row keeps the visibility of its previous question. Every answer child is
			// hidden first, and each type branch below shows only the views it needs.
			for (int i = 0; i < view.rlAnswersWrapper.getChildCount(); i++) {
				view.rlAnswersWrapper.getChildAt(i).setVisibility(View.GONE);
			}

			// The lock icon marks mandatory questions. INVISIBLE keeps its space, so the row
			// layout does not shift.
			if (!q.getMandatory()) {
				view.imgLock.setVisibility(View.INVISIBLE);
			} else {
				view.imgLock.setVisibility(View.VISIBLE);
			}
			// When Global.flagNOback is set, the edit controls are hidden. No branch here shows
			// them again.
			if (Global.flagNOback) {
				view.imgEdit.setVisibility(View.INVISIBLE);
				view.tvEdit.setVisibility(View.INVISIBLE);
			}

			/* Question Icon */
			if (q.getType().equals("SHORTTEXT")) {
				view.imgQuestionType.setImageResource(R.drawable.ic_quest10);
				if (q.getAnswer().equals("")) {
					view.tvAnswerText.setText("");
				} else {
					view.tvAnswerText.setText(q.getAnswer());
				}
				view.tvAnswerText.setVisibility(View.VISIBLE);
			} else if (q.getType().equals("LIKERT")) {
				view.imgQuestionType.setImageResource(R.drawable.ic_quest8);
				LikertQuestion likertq = (LikertQuestion) q;

				String t;
				try {
					// A numeric answer is taken as a 1-based label index. For example, "3" parses
					// to 3.0 and then to index 2, the third label; "2.0" gives index 1.
					if (q.getAnswer().equalsIgnoreCase("DTK")) {
						t = Unknow;
					} else {
						t = likertq.getLabels().get(
								(int) (Double.valueOf(String.valueOf(q
										.getAnswer()))-1));
					}
					view.tvAnswerText.setText(t);
					Log.i("Lk", q.getAnswer());

				} catch (Exception e) {
					// If the answer is not a number or has no matching label, label index 2 is
					// shown and the answer is overwritten with that label's answer "3", so
					// rendering also changes the stored answer.
					t = likertq.getLabels().get(2);
					view.tvAnswerText.setText(t);
					q.setAnswer(String.valueOf(3));
				}
				view.tvAnswerText.setVisibility(View.VISIBLE);
			} else if (q.getType().equals("SINGLECHOICE")) {
				view.imgQuestionType.setImageResource(R.drawable.ic_quest1);
				view.tvAnswerText.setText(q.getAnswer());
				view.tvAnswerText.setVisibility(View.VISIBLE);
			} else if (q.getType().equals("PICTURE")) {
				view.imgQuestionType.setImageResource(R.drawable.ic_quest13);
				try {
					String path;
					// The answer is taken as an image file path and decoded through
					// Global.decodeFile. A null answer hides the picture. Any failure is ignored,
					// which leaves the picture hidden by the reset above.
					if (q.getAnswer() != null) {
						path = q.getAnswer();
						File file_path = new File(path);
						Bitmap bitmap_result = Global.decodeFile(file_path);
						view.imgAnswerPicture.setImageBitmap(bitmap_result);
						view.imgAnswerPicture
								.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						view.imgAnswerPicture.setVisibility(View.VISIBLE);
					} else {
						view.imgAnswerPicture.setVisibility(View.GONE);
					}
					view.imgAnswerPictureWrapper.setVisibility(View.VISIBLE);
				} catch (Exception e) {

				}
			} else if (q.getType().equals("NUMBER")) {
				view.imgQuestionType.setImageResource(R.drawable.ic_quest9);
				if (q.getAnswer().equalsIgnoreCase("DTK")) {
					view.tvAnswerText.setText(Unknow);
				} else {
					view.tvAnswerText.setText(String.valueOf(q.getAnswer()));
				}
				view.tvAnswerText.setVisibility(View.VISIBLE);
			} else if (q.getType().equals("GENDER")) {
				view.imgQuestionType.setImageResource(R.drawable.ic_quest6);
				try {
					// "FEMALE" and "MALE" pick a gender icon and "DTK" shows the unknown text; any
					// other answer shows neither.
					if (q.getAnswer().equals("FEMALE")) {
						view.imgAnswerGender.setImageResource(R.drawable.ic_female);
						view.imgAnswerGender.setVisibility(View.VISIBLE);
					} else if (q.getAnswer().equals("MALE")) {
						view.imgAnswerGender.setImageResource(R.drawable.ic_male);
						view.imgAnswerGender.setVisibility(View.VISIBLE);
					} else if (q.getAnswer().equalsIgnoreCase("DTK")) {
						view.tvAnswerText.setText(Unknow);
						view.tvAnswerText.setVisibility(View.VISIBLE);
						view.imgAnswerGender.setVisibility(View.INVISIBLE);
					} else {
						view.imgAnswerGender.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {

				}

			} else if (q.getType().equals("YESNO")) {
				view.imgQuestionType.setImageResource(R.drawable.ic_quest5);
				try {
					if (q.getAnswer().equalsIgnoreCase("DTK")) {
						view.tvAnswerText.setText(Unknow);
					} else if (q.getAnswer().equalsIgnoreCase("YES")) {
						view.tvAnswerText.setText(R.string.yes_txt);
					} else if (q.getAnswer().equalsIgnoreCase("NO")) {
						view.tvAnswerText.setText(R.string.no_txt);
					}
				} catch (Exception e) {

				}
				view.tvAnswerText.setVisibility(View.VISIBLE);
			} else if (q.getType().equals("SMILEY")) {
				view.imgQuestionType.setImageResource(R.drawable.ic_quest15);
				view.rlimgAnswerSmiley.setVisibility(View.VISIBLE);

				// Answers "1" to "5" each show one of the five smiley buttons; any other value
				// shows the empty smiley row.
				if (q.getAnswer().equalsIgnoreCase("1")) {
					view.nervous.setVisibility(View.VISIBLE);
				} else if (q.getAnswer().equalsIgnoreCase("2")) {
					view.sad.setVisibility(View.VISIBLE);
				} else if (q.getAnswer().equalsIgnoreCase("3")) {
					view.smile.setVisibility(View.VISIBLE);
				} else if (q.getAnswer().equalsIgnoreCase("4")) {
					view.happy.setVisibility(View.VISIBLE);
				} else if (q.getAnswer().equalsIgnoreCase("5")) {
					view.heart.setVisibility(View.VISIBLE);
				}

			} else if (q.getType().equals("SCALE")) {
				// The cast relies on every question typed "SCALE" being a ScaleQuestion; otherwise
				// the ClassCastException is not caught here.
				ScaleQuestion scaleq = (ScaleQuestion) q;
				view.imgQuestionType.setImageResource(R.drawable.ic_quest7);

				if (q.getAnswer().equalsIgnoreCase("DTK")) {
					view.tvAnswerText.setText(Unknow);
					view.tvAnswerText.setVisibility(View.VISIBLE);
				} else if (q.getAnswer().equals("0") && q.getIsEdit() == false) {

					// With no edited answer, a stored "0" is replaced by the midpoint, as the
					// scale view starts: min plus half the range, truncated. Max 10 and min 0
					// give 5; max 7 and min 2 give 4. The value is written back into the question
					// and its history, so drawing this row changes the answer that gets saved.
					int t = (int) q.getMin() + ((int) ((Double.valueOf(q.getMax()) - q.getMin()) / 2));

					view.tvAnswerScale.setText(String.valueOf(t));
					q.setAnswer(String.valueOf(t));
					scaleq.setValue_history(t);
					view.tvAnswerScale.setVisibility(View.VISIBLE);
				} else {
					// Any other answer, including an edited "0", is shown as stored.
					view.tvAnswerScale.setText(q.getAnswer());
					view.tvAnswerScale.setVisibility(View.VISIBLE);
				}
			} else if (q.getType().equals("DATE")) {
				view.imgQuestionType.setImageResource(R.drawable.ic_quest3);
				view.tvAnswerText.setText(q.getAnswer());
				view.tvAnswerText.setVisibility(View.VISIBLE);
			} else if (q.getType().equals("TIME")) {
				view.imgQuestionType.setImageResource(R.drawable.ic_quest4);
				view.tvAnswerText.setText(q.getAnswer());
				view.tvAnswerText.setVisibility(View.VISIBLE);
			} else if (q.getType().equals("GPS")) {
				view.imgQuestionType.setImageResource(R.drawable.ic_quest12);
				try {
					// The map snapshot is a Base64 string decoded to a bitmap. A decode or parse
					// failure hides the picture instead of failing the row.
					if (q.getStrMapView() != null){
						byte[] byt = Base64.decode(q.getStrMapView(),
								Base64.DEFAULT);
						Bitmap bit = Global.decodeBitmapbyteArray(byt, 0, byt.length);
						view.imgAnswerPicture.setImageBitmap(bit);
						view.imgAnswerPicture.setVisibility(View.VISIBLE);
						}
					else {
						view.imgAnswerPicture.setVisibility(View.GONE);
					}
					} catch (Exception e) {
						view.imgAnswerPicture.setVisibility(View.GONE);

					}
			} else if (q.getType().equals("MULTIPLECHOICES")) {
				view.imgQuestionType.setImageResource(R.drawable.ic_quest2);
				// The answer string is shown as stored, with no splitting into choices.
				view.tvAnswerText.setText(q.getAnswer().toString());
				view.tvAnswerText.setVisibility(View.VISIBLE);
			} else if (q.getType().equals("EMAIL")) {
				view.imgQuestionType.setImageResource(R.drawable.ic_quest11);
				view.tvAnswerText.setText(q.getAnswer());
				view.tvAnswerText.setVisibility(View.VISIBLE);

			} else if (q.getType().equals("SIGNATURE")) {
				/** @brief show answer image sign */
				view.imgQuestionType.setImageResource(R.drawable.ic_quest14);
				try {
					// The signature answer is an image file path. An empty answer hides the
					// picture, and any error while decoding is ignored.
					if (!q.getAnswer().equalsIgnoreCase("")) {
						String path;
						path = q.getAnswer();

						File file_path = new File(path);
						Bitmap sign_result = Global.decodeFile(file_path);
						view.imgAnswerPicture.setImageBitmap(sign_result);
						view.imgAnswerPicture.setVisibility(View.VISIBLE);
					} else {
						view.imgAnswerPicture.setVisibility(View.GONE);
					}
					view.imgAnswerPictureWrapper.setVisibility(View.VISIBLE);

				} catch (Exception e) {

				}
			}
			try {
				// For any type, an empty answer hides the picture and its wrapper. A null answer
				// throws here, and the exception is ignored.
				if (q.getAnswer().equals("")) {
					view.imgAnswerPictureWrapper.setVisibility(View.GONE);
					view.imgAnswerPicture.setVisibility(View.GONE);
				}
			} catch (Exception e) {

			}

			view.tvQuestion.setText(q.getText());
			// A final copy of the position, so the click listener edits the question this row was
			// drawn for.
			final int p = position;
			final View.OnClickListener onEditClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// DetailActivity reads the question from Global.currentQuestion and from its
					// static field, so both are set before it starts. This screen finishes, so
					// coming back from the edit has to open a new end view.
					Global.currentQuestion = Global.arrQuestionsSreen.get(p);
					DetailActivity.question = Global.currentQuestion;
					Intent intent = new Intent(EndViewActivity.this,
							DetailActivity.class);
					EndViewActivity.this.startActivity(intent);
					EndViewActivity.this.finish();

				}
			};
			view.imgEdit.setOnClickListener(onEditClick);
			view.tvEdit.setOnClickListener(onEditClick);
			return convertView;
		}
	}

	/**
	 * Holds the child views of one inflated row so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		public TextView tvQuestionNumber;
		public ImageView imgQuestionType;
		public ImageView imgEdit;
		public TextView tvQuestion;
		public ImageView imgAnswerGender;
		public TextView tvAnswerScale;
		public TextView tvAnswerText;
		public TextView tvEdit;
		public RelativeLayout rlAnswersWrapper;
		public ImageView imgAnswerPicture;
		public RelativeLayout imgAnswerPictureWrapper;
		public ImageView imgLock;
		public LinearLayout rlimgAnswerSmiley;

		public Button nervous, sad, smile, happy, heart;
	}

	/** @brief return correct format datetime */
	public String getDate() {
		// Returns the current time as English medium date, a space, then English medium time.
		 Calendar c = Calendar.getInstance();
		 // Both save handlers stamp the inspection's answer end with this string. The date and the
		 // time come from the same instant, so the two parts always match.
		 Date dt = c.getTime();
		 DateFormat df_date = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
		 DateFormat df_time = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.ENGLISH);
		 String date = df_date.format(dt);
		 String time = df_time.format(dt);
		 date = date + " " + time;
		return date;
	}
}
