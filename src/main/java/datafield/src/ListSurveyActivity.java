/*
 * Lists the inspections a user may start and the answers already begun, read from the app's local
 * store, and opens a chosen one in the question screens. RefreshCode (server) or LoadTemplates
 * (bundled asset) refill the store. reloadView then names the answers with getArrinsAnsweres,
 * prunes them with remove_items and puts start rows before answer rows, so a position below
 * listStartInspections.size() marks a start row. Each rebuild runs updateStatusDownload, which
 * queues start positions lacking their survey zip for DownloadZipFile to fetch in turn, retrying
 * on a timer. Logout is offered from the back key, the dropdown and a button.
 */
package datafield.src;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.android.Facebook;

import connection.ManageConnect;
import connection.WebServiceException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import object.inspection.Inspection;
import object.inspection.questions.Question;
import object.surveystructure.Line;
import object.surveystructure.Survey;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.SendProcess;

import utils.AuthImageDownloader;
import utils.Decompress;
import utils.Global;
import utils.SharedPref;
import utils.TransparentProgressDialog;

public class ListSurveyActivity extends ListActivity {
	protected static final String TAG = "ListSurveyActivity";
	/**
	 * Copies of the saved preferences, taken once in onCreate. session picks the first refresh
	 * path in RefreshCode, and tag and email fill the header label and the black bar each time the
	 * adapter draws a row.
	 */
	String session, email, pass, code, local, provider, tag;
	LocationManager locationManager;
	LocationListener localListener;
	Location location;
	/**
	 * Shared connection helper, created again on each onCreate with the application context.
	 * RefreshCode uses it for the login and refresh calls, and DownloadZipFile uses it for the zip
	 * base URL.
	 */
	public static ManageConnect mcn;
	boolean haveZipFile = false;
	public static final int NOTIFICATION_ID = 1;
	/**
	 * Chunk size of the download read loop: each read copies at most 2048 bytes before progress is
	 * published.
	 */
	private static int BUFFER = 2048;
	private Button btnLogin;
	private EditText edtUserName;
	private EditText edtPassword;
	private ImageView imgClose;
	RelativeLayout datafieldLoginMain;
	private TransparentProgressDialog custom_progress_dialog;

	/**
	 * Asset name that LoadTemplates reads. SURVEY and INSPECTION are the two array keys expected
	 * both there and in the server reply that parsejson handles.
	 */
	public static final String TEMPLATES_JSON_FILE_PATH = "templates.json";
	public static final String SURVEY = "surveys";
	public static final String INSPECTION = "inspections";
	private Facebook facebook;
	public static String REMEMBERED_SESSION_KEY = "REMEMBERED_SESSION";
	/**
	 * Last error key from the server. parsejson stores the reply's "msg" on a parse failure and
	 * empties it on success, and RefreshCode.onPostExecute picks its toast from it.
	 */
	public static String Err_Code = "";
	protected String[] tempArr;

	/**
	 * Start rows followed by answer rows. The adapter, the click handler and the context-menu
	 * handlers all index into this list by row position.
	 */
	public ArrayList<Inspection> listAllInspections;
	private ArrayList<Inspection> listStartInspections;
	private ArrayList<Inspection> listAnsweredInspections;
	private NotificationManager mNotificationManager;

	SurveyListAdapter adapter;
	ArrayList<Line> arrLines;
	ListView listSurveys;
	ImageView imgLogoMenu;
	LinearLayout llMenu;
	Button btn_logout;
	ImageView imgLoginKey;
	RelativeLayout main_item_df;
	/**
	 * Status of the answer row that getView drew most recently.
	 */
	int inspectionStatus;
	Dialog dialogWait;
	ImageView imagebuttonstart = null;
	ImageView imagebuttoncontinute = null;
	ImageView imagebuttondone = null;
	static final String urlRefesh = "http://survey-host.example/get_inspection";

	File file_image;
	private TextView textlabelbar;
	private ImageView imgClearUserName;
	private ImageView imgClearPassword;

	ProgressDialog progress_load;
	private RelativeLayout top_black_bar_layout;
	private TextView top_black_bar_text;
	static Boolean Login;
	static int indexselected;
	/**
	 * Code of the question to resume from, read from the store on each click on an answer row;
	 * null or empty means begin at the first question.
	 */
	String lastQuestionCode;
	/**
	 * Name of the zip taken most recently from a download's Content-Disposition header.
	 */
	String fileName = "";
	// The zip each survey's resources came in, by survey ID, once downloaded and unzipped.
	static HashMap<Integer, String> zipFiles = new HashMap<Integer, String>();
	Inspection innsp;
	protected boolean loadingMore = false;

	private LinearLayout mDropdownFoldOutMenu;
	private TextView mDropdownTitle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Phones are held in portrait; in tablet mode the orientation follows the device.
		if (!DatafieldApplication.TABLET_MODE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.listsurveys);
		// Preferences must be loaded before init, which reads the tag-login and loop-mode flags.
		// init catches every exception, so a failure there would leave the later views unset
		// without notice.
		_appPrefs = new SharedPref(getApplicationContext());
		session = _appPrefs.getSessionID();
		email = _appPrefs.getUserName();
		pass = _appPrefs.getPassWord();
		code = _appPrefs.getCode();
		tag = _appPrefs.getTag();
		mcn = new ManageConnect(getApplicationContext());

		local = Locale.getDefault().getCountry();

		Global.sendThread.setObserver(this);
		// init must come before event and the context-menu registrations, because it looks up
		// listSurveys and textlabelbar, which they use.
		init();
		event();
		registerForContextMenu(listSurveys);
		registerForContextMenu(textlabelbar);
		Err_Code = "";
		progress_load = new ProgressDialog(this);
		progress_load.setCancelable(false);
		custom_progress_dialog = new TransparentProgressDialog(this,R.drawable.spinner);
		// get system datafield folder
		file_image = new File(DatafieldApplication.getInstance().datafieldRoot);

		// Since && binds before ||, the refresh runs when the "autorefresh" extra is not false (it
		// defaults to true) and either a saved session or a saved code is non-empty. Example: no
		// session, code "A1" and no extra give a refresh; the same with autorefresh=false gives
		// none.
		if (!session.equalsIgnoreCase("")
				&& getIntent().getBooleanExtra("autorefresh", true)
				|| (!code.equals("") && getIntent().getBooleanExtra(
						"autorefresh", true))) {
			// onCreate runs on the UI thread, so the runnable runs at once; AsyncTask.execute has
			// to be called from that thread.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RefreshCode refresh_code = new RefreshCode();
					refresh_code.execute("");

				}
			});

		}

		// When Global.login is 3 the list is filled from the bundled templates asset rather than
		// from the server.
		if (Global.login == 3) {
			new LoadTemplates().execute("");
		}
		// Shows what the store already holds straight away; the refresh tasks rebuild the list
		// again through reloadView when they finish.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Refresh_ListView();
			}

		});

	}

	@Override
	protected void onResume() {
		// Rebuilding on every return to the front picks up answers and deletions that other
		// screens wrote to the store.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Refresh_ListView();

			}

		});
		super.onResume();

	}

	/**
	 * Rebuilds the row lists from the store and swaps in a new adapter. If the store returns null,
	 * the previous start list is kept. Unlike reloadView it also shows the login key when the
	 * tag-login flag is set, and it does not catch exceptions.
	 */
	public void Refresh_ListView() {
		Log.d("On resume", "Preferences Session ID present: "
				+ (session != null && session.length() > 0));
		listAllInspections = new ArrayList<Inspection>();
		if (DatafieldApplication.getInstance().DBstore.getInspections() != null) {
			listStartInspections = DatafieldApplication.getInstance().DBstore
					.getInspections();
		}
		listAnsweredInspections = getArrinsAnsweres();

		// Order matters. getArrinsAnsweres needs the start list to name the answers. remove_items
		// then deletes fully sent pairs and hides started non-repeatable surveys. Only after that
		// are the two lists joined, starts first.
		remove_items();
		listAllInspections.addAll(listStartInspections);
		listAllInspections.addAll(listAnsweredInspections);
		if (_appPrefs.getFlagTagLogin()) {
			imgLoginKey.setVisibility(View.VISIBLE);
		}
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				adapter = new SurveyListAdapter(getApplicationContext(),
						R.layout.item_listsurveys, listAllInspections);
				listSurveys.setAdapter(adapter);

				// Sets each start row's download status and may start the next queued download
				// before the rows are redrawn.
				updateStatusDownload();
				adapter.notifyDataSetChanged();

			}

		});

	}

	// back key shows the logout popup
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the logout confirmation; the key event is still handed to the superclass
		// after the dialog is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			AlertDialog.Builder builder = new AlertDialog.Builder(ListSurveyActivity.this);

			builder.setTitle(R.string.confirm_alert_title);
			builder.setMessage(R.string.log_out_menu_title)
					.setCancelable(false)
					.setNeutralButton(R.string.ok_btn_title,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {

									dialog.dismiss();
									logoutFB();
									Global.flagCheckLogin = false;
									String code = "";
									String userName = "";
									String pass = "";
									String tag = "";
									_appPrefs.saveCode(code);
									_appPrefs.saveUserName(userName);
									_appPrefs.savePassWord(pass);
									_appPrefs.saveTag(tag);
									_appPrefs.saveFlagLoginFB(false);
									_appPrefs.saveFlagTagLogin(false);
									int count = DatafieldApplication
											.getInstance().DBstore
											.getCountSending();
									// Credentials are cleared either way. When the store still has
									// answers being sent (count above 0), only a cancelable
									// message is shown and the session ID stays saved. With 0, the
									// session is cleared and the login screen is opened with
									// CLEAR_TOP.
									if (count > 0) {
										progress_load.setMessage("Synchronization is not finished");
										progress_load.setCancelable(true);
										progress_load.show();

									} else {
										Global.sessionID = "";
										_appPrefs.saveSessionID(Global.sessionID
												.toString());
										Intent i = new Intent(
												ListSurveyActivity.this,
												LoginActivity.class);
										_appPrefs.saveFlagFB(false);
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(i);
										overridePendingTransition(
												R.anim.slide_in_right,
												R.anim.slide_out_left);
									}

								}
							})
					.setNegativeButton(R.string.cancel_btn,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {

									dialog.cancel();

								}
							});

			AlertDialog alert = builder.create();
			alert.show();

		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * Init View Components
	 * */
	public void init() {
		// Looks up the views, wires their listeners and fills the first list. Everything runs
		// inside one try whose catch does nothing, so a failure at any step ends setup at that
		// step.
		try {
			// Created here, before any list rebuild or click can read it. It holds start-row
			// positions that are waiting for their zip.
			needToDownload = new ArrayList<Integer>();
			Global.flagInfoActivity = false;
			Log.e("list", "Init");
			// Fresh question containers for each creation of this screen; item clicks later resume
			// from Global.questionsHashMap.
			Global.arrQuestionsSreen = new ArrayList<Question>();
			Global.questionsHashMap = new HashMap<String, Question>();
			listAllInspections = new ArrayList<Inspection>();
			mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
			listSurveys = (ListView) findViewById(android.R.id.list);
			listSurveys.setCacheColorHint(Color.TRANSPARENT);
			mSwipeRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN,
					Color.MAGENTA, Color.RED);
			mSwipeRefreshLayout
					.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {
							// A pull-down refresh reloads the asset in the same mode as onCreate
							// and otherwise asks the server. Both tasks stop the swipe indicator
							// in onPostExecute.
							if (Global.login == 3) {
								LoadTemplates loadTemp = new LoadTemplates();
								loadTemp.execute("");

							} else {
								ListSurveyActivity.this
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												RefreshCode refresh_code = new RefreshCode();
												refresh_code.execute("");

											}
										});

							}
						}
					});
			listSurveys.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// With no rows drawn there is nothing to test. Swipe refresh is enabled only
					// while row 0 is the first visible row, so pulling down mid-list scrolls
					// instead of refreshing.
					if (listSurveys == null || listSurveys.getChildCount() <= 0)
						return;

					boolean firstItemVisible = listSurveys
							.getFirstVisiblePosition() == 0;
					boolean topOfFirstItemVisible = listSurveys.getChildAt(0)
							.getTop() == 0;
					if (firstItemVisible) {
						mSwipeRefreshLayout.setEnabled(true);

					} else {
						mSwipeRefreshLayout.setEnabled(false);
					}

				}
			});

			btnRefresh = (ImageButton) findViewById(R.id.imgrefresh);
			imgLogoMenu = (ImageView) findViewById(R.id.imglogo);
			btn_logout = (Button) findViewById(R.id.btn_logout);
			btn_logout.setOnClickListener(click_logout);

			llMenu = (LinearLayout) findViewById(R.id.menu);
			proressbar_list = (ProgressBar) findViewById(R.id.proressbar_list);
			textlabelbar = (TextView) findViewById(R.id.labelBar);
			top_black_bar_layout = (RelativeLayout) findViewById(R.id.top_black_bar);
			top_black_bar_text = (TextView) findViewById(R.id.top_black_bar_text);

			main_item_df = (RelativeLayout) findViewById(R.id.main_item_datafield);
			imgLoginKey = (ImageView) findViewById(R.id.imgloginKey);
			if (_appPrefs.getFlagTagLogin()) {
				imgLoginKey.setVisibility(View.VISIBLE);
			}
			imgLoginKey.setOnClickListener(imgLoginOnClickListener);
			// The refresh button starts hidden, though it keeps its click listener.
			btnRefresh.setVisibility(View.INVISIBLE);
			btnRefresh.setOnClickListener(btnRefesh_public);
			// If reading the store fails, the screen starts with an empty list instead of ending
			// init at this point.
			try {
				if (DatafieldApplication.getInstance().DBstore.getInspections() != null) {
					listStartInspections = DatafieldApplication.getInstance().DBstore
							.getInspections();
				}
				listAnsweredInspections = getArrinsAnsweres();

				remove_items();
				listAllInspections.addAll(listStartInspections);
				listAllInspections.addAll(listAnsweredInspections);

			} catch (Exception e) {
				Log.e("error", "Null pointer: " + e.toString());
				listAllInspections = new ArrayList<Inspection>();
			}
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					adapter = new SurveyListAdapter(getApplicationContext(),
							R.layout.item_listsurveys, listAllInspections);
					listSurveys.setAdapter(adapter);
					adapter.notifyDataSetChanged();

				}

			});
			// Must be set before dropdown_menu, whose click handlers open and close this layout.
			mDropdownFoldOutMenu = (LinearLayout) findViewById(R.id.dropdown_foldout_menu);
			dropdown_menu();
		} catch (Exception e) {

		}

	}
	
	/**
	 * Wires the logo to open and close the fold-out menu, and wires its three entries: the first
	 * asks to log out, the second toggles loop mode and the third only shows a toast. The second
	 * entry's label and background are first set from the saved loop-mode flag, so they match it
	 * when the screen opens.
	 */
	public void dropdown_menu(){
		
		final TextView alt0 = (TextView) findViewById(R.id.dropdown_alt0);
		final TextView alt1 = (TextView) findViewById(R.id.dropdown_alt1);
		final TextView alt2 = (TextView) findViewById(R.id.dropdown_alt2);
		if(_appPrefs.getLoopModeActiv()){
			alt1.setText(R.string.loop_disable);
			alt1.setBackgroundResource(R.color.light_blue_tran);
		}else{
			alt1.setText(R.string.loop_enable);
			alt1.setBackgroundResource(R.color.white);
		}
		
		imgLogoMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// GONE is the closed state. closeDropdown sets it only when its animation ends, so
				// a tap during the close animation starts the close again.
				if (mDropdownFoldOutMenu.getVisibility() == View.GONE) {
					openDropdown();
				} else {
					closeDropdown();
				}
				
			}
		});
		
		alt0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeDropdown();
				alt1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				alt2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ListSurveyActivity.this);

				builder.setTitle(R.string.confirm_alert_title);
				builder.setMessage(R.string.log_out_menu_title)
						.setCancelable(false)
						.setNeutralButton(R.string.ok_btn_title,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										// Same logout sequence as the back key and the logout
										// button, with the tag-host flag also reset.
										Global.flagTagHost = false;
										dialog.dismiss();
										logoutFB();
										Global.flagCheckLogin = false;
										_appPrefs.saveCode("");
										_appPrefs.saveUserName("");
										_appPrefs.savePassWord("");
										_appPrefs.saveTag("");
										_appPrefs.saveFlagLoginFB(false);
										_appPrefs.saveFlagTagLogin(false);
										int count = DatafieldApplication
												.getInstance().DBstore
												.getCountSending();
										if (count > 0) {
											progress_load
													.setMessage("Synchronization is not finished");
											progress_load.setCancelable(true);
											progress_load.show();

										} else {
											Global.sessionID = "";
											_appPrefs
													.saveSessionID(Global.sessionID);
											Intent i = new Intent(
													ListSurveyActivity.this,
													LoginActivity.class);
											_appPrefs.saveFlagFB(false);
											i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
													| Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(i);
											overridePendingTransition(
													R.anim.slide_in_right,
													R.anim.slide_out_left);
										}

									}
								})
						.setNegativeButton(R.string.cancel_btn,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int id) {

										dialog.cancel();

									}
								});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		alt1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeDropdown();
				alt0.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				alt2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ListSurveyActivity.this);
				builder.setTitle(R.string.loop_title);
				
				
				String Loop_title = "";
				String Loop_content = "";
				
				// The message and button text describe the action the tap will take: with loop
				// mode off the dialog offers to enable it, and with it on, to disable it.
				if(!_appPrefs.getLoopModeActiv()){
					Loop_title = getResources().getString(R.string.loop_content_enable);
					Loop_content = getResources().getString(R.string.loop_enable);
				}else{
					Loop_title = getResources().getString(R.string.loop_content_disable);
					Loop_content = getResources().getString(R.string.loop_disable);
				}
				
				builder.setMessage(Loop_title)
						.setCancelable(false)
						.setNeutralButton(Loop_content,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										// Reads the flag again at click time and flips it, then
										// sets the menu entry's label and background to the new
										// state.
										if(!_appPrefs.getLoopModeActiv()){
											_appPrefs.saveLoopModeActiv(true);
											alt1.setBackgroundResource(R.color.light_blue_tran);
											alt1.setText(R.string.loop_disable);
											Toast.makeText(getBaseContext(), "LOOP MODE ENABLE", Toast.LENGTH_SHORT).show();
										}else{
											_appPrefs.saveLoopModeActiv(false);
											alt1.setBackgroundResource(R.color.white);
											alt1.setText(R.string.loop_enable);
											Toast.makeText(getBaseContext(), "LOOP MODE DISABLE", Toast.LENGTH_SHORT).show();
										}
										

									}
								})
						.setNegativeButton(R.string.cancel_btn,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int id) {

										dialog.cancel();

									}
								});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		alt2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeDropdown();
				alt0.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				alt1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				
				Toast.makeText(getBaseContext(), "Other", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Grows the menu vertically from 0 to full height over the time set in resources. It is made
	 * visible at once so that it is drawn while growing.
	 */
	private void openDropdown() {
		if (mDropdownFoldOutMenu.getVisibility() != View.VISIBLE) {
			ScaleAnimation anim = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
			anim.setDuration(getResources().getInteger(
					R.integer.dropdown_amination_time));
			mDropdownFoldOutMenu.startAnimation(anim);
			mDropdownFoldOutMenu.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shrinks the menu vertically to 0. It becomes GONE only when the animation ends, so until
	 * then it still counts as open.
	 */
	private void closeDropdown() {
		if (mDropdownFoldOutMenu.getVisibility() == View.VISIBLE) {
			ScaleAnimation anim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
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
				public void onAnimationEnd(Animation arg0) {
					mDropdownFoldOutMenu.setVisibility(View.GONE);
				}
			});
			mDropdownFoldOutMenu.startAnimation(anim);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();

	}

	/*
	 * Remove Items if status is Finish && repeatable = false (mean: not show to
	 * user)
	 */
	public void remove_items() { 
		for (int i = 0; i < listStartInspections.size(); i++) { 
			if(listStartInspections.get(i).getRepeatable().equals("false")){
				for (int j = 0; j < listAnsweredInspections.size(); j++) {        // not repeatable
					if (listStartInspections.get(i).getSurveyID() == listAnsweredInspections.get(j).getSurveyID()) {
						
						if (listAnsweredInspections.get(j).getStatus() == SendProcess.STATUS_SEND_PICTURES_SUCESS) {
							DatafieldApplication.getInstance().DBstore.deleteInspection(listStartInspections.get(i).getInspectionID());
							DatafieldApplication.getInstance().DBstore.deleteinspectionAnswer( listAnsweredInspections.get(j).getUID());
							listAnsweredInspections.remove(j);   
						}
						
						listStartInspections.remove(i); 
						// The removal shifts the next start row into slot i, so i is stepped back
						// to test that slot on the next pass.
						i--;
						break;

					}
				}	
			}else if(listStartInspections.get(i).getRepeatable().equals("true")){    // repeatable
				for (int j = 0; j < listAnsweredInspections.size(); j++) {
					if (listStartInspections.get(i).getSurveyID() == listAnsweredInspections.get(j).getSurveyID()) {
						
						if (listAnsweredInspections.get(j).getStatus() == SendProcess.STATUS_SEND_PICTURES_SUCESS) {
							DatafieldApplication.getInstance().DBstore.deleteinspectionAnswer( listAnsweredInspections.get(j).getUID());
							listAnsweredInspections.remove(j); 
						}
						
						break; 
					}
				}
			}
		}                                         
	} 
	/*
	 * Get all inspectionAnswer from database, match them with the started
	 * inspections and copy name and code into the answers
	 */

	private ArrayList<Inspection> getArrinsAnsweres() {
		// Reads every stored answer and copies code and name from the start inspection with the
		// same inspection ID, marking the copy non-repeatable. Answers left without a name (no
		// match and none stored) or already fully sent are removed, so listStartInspections has to
		// be loaded first. Example: an answer for inspection 40 with no start inspection 40 and no
		// stored name is dropped.
		ArrayList<Inspection> result = DatafieldApplication.getInstance().DBstore
				.getInspection_Answer();                             //get all result 
		
		
		for (int i = 0; i <  result.size(); i++) {               // all answered inspections from DB
			int answeresID =  result.get(i).getInspectionID();       // get inspectionID in listInspection Answer
			for (int j = 0; j < listStartInspections.size(); j++) {  // get all cells in listStartInspections 
				int insID = listStartInspections.get(j).getInspectionID();      // get inspectionID in listStartInspection
				if (answeresID == insID) {                         // check whether they have same ID ? 
					result.get(i).setCode(listStartInspections.get(j).getCode());               
					result.get(i).setName(listStartInspections.get(j).getName());
					result.get(i).setRepeatable("false");
					break;
				}
			}
			if ((result.get(i).getName() == null ) || (result.get(i).getName().equals("")) || (result.get(i).getStatus() == SendProcess.STATUS_SEND_PICTURES_SUCESS)) {
				// Stepping back keeps the element that slid into slot i from being skipped.
				result.remove(i);
				i--;
			}
		}
		return result;
	}

	/*
	 * Remove sent items from "listAllIspections
	 */
	public void Remove_Sent_Survey(final String UID) {

		// Removes the first answer row with this UID and refills the list the current adapter
		// holds, starts then answers. It then rebuilds everything from the store through
		// reloadView. The work is posted to the UI thread, so the method can be called off it; an
		// unknown UID changes nothing.
		if (this != null) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < listAnsweredInspections.size(); i++) {
						if (listAnsweredInspections.get(i).getUID()
								.equals(UID)) {
							listAnsweredInspections.remove(i);
							listAllInspections.clear();
							listAllInspections.addAll(listStartInspections);
							listAllInspections.addAll(listAnsweredInspections);
							reloadView();
							break;
						}

					}
				}
			});
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch closes one open menu, the plain menu before the fold-out one; if that throws,
		// the event is reported as consumed.
		try {
			if (llMenu.getVisibility() != View.GONE) {
				llMenu.setVisibility(View.GONE);
			} else if (mDropdownFoldOutMenu.getVisibility() != View.GONE) {
				mDropdownFoldOutMenu.setVisibility(View.GONE);
			}
			return super.onTouchEvent(event);
		} catch (Exception e) {
			return true;
		}
	}

	public void event() {
		// A click first closes an open menu and does nothing more. Otherwise, a row waiting for or
		// running its zip download is refused with a toast, and any other row is opened. A start
		// row gets a new answer stored under a fresh UID and begins at its first question. An
		// answer row resumes at the last question stored for its UID.
		listSurveys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								boolean hasLogics = false;
								if (llMenu.getVisibility() != View.GONE) {
									llMenu.setVisibility(View.GONE);
								} else if (mDropdownFoldOutMenu.getVisibility() != View.GONE) {
									mDropdownFoldOutMenu
											.setVisibility(View.GONE);
								} else if (needToDownload.contains(position) == false && position != downloadingPossition) {
									indexselected = 0;
									Global.noSubmit = false;
									Global.inpectionSelectedIndex = position;

									Inspection selectedInspection = listAllInspections
											.get(position);
									DatafieldApplication.getInstance()
											.setgInspection(selectedInspection);
									// create unique id and set it for
									// inspection
									if (position < listStartInspections.size()) {
										// The answer row is stored before the question screen
										// opens, keyed by the new UID that is also set on the
										// inspection.
										String uid = Global.generateUID();

										DatafieldApplication
												.getInstance().DBstore
												.insertInspectionAnswer(
														DatafieldApplication
																.getInstance()
																.getgInspection(),
														uid, 0);
										selectedInspection.setUID(uid);
										// a new inspection starts at its first question
										lastQuestionCode = null;
									} else {
										lastQuestionCode = DatafieldApplication
												.getInstance().DBstore
												.getLastQuestion(listAllInspections
														.get(position)
														.getUID());
									}
									// initInspectionAnswer reports whether the inspection has
									// logics; that result decides flagNOback below.
									hasLogics = selectedInspection
											.initInspectionAnswer(hasLogics);
									// flagNOback ends true only when resuming at a stored question
									// of an inspection with logics; a fresh start, or a resume
									// without logics, leaves it false. Example: lastQuestionCode
									// "Q5" with hasLogics true gives true; lastQuestionCode null
									// gives false.
									if ((lastQuestionCode != null)
											&& !lastQuestionCode.equals("")) {
										if (!lastQuestionCode.equals("")
												&& (hasLogics == false)) {
											Global.flagNOback = false;

										} else if (!lastQuestionCode
												.equals("") && (hasLogics == true)) {
											Global.flagNOback = true;
										} else {
											Global.flagNOback = true;
										}
									} else {
										Global.flagNOback = false;
									}

									DetailActivity.surveyname = DatafieldApplication
											.getInstance().getgInspection()
											.getName();

									// if in case inspection is ongoing we need
									// to restart from the last question
									try {
										// A stored code is looked up in Global.questionsHashMap;
										// otherwise the first question is used. If this throws,
										// the error is printed and Global.currentQuestion keeps
										// whatever it held before.
										if ((lastQuestionCode != null)
												&& !lastQuestionCode.equals("")) {
											Global.currentQuestion = Global.questionsHashMap
													.get(lastQuestionCode);
										} else {
											Global.currentQuestion = selectedInspection
													.getQuestionList().get(0);
										}
									} catch (Exception e) {
										e.printStackTrace();

									}

									// Hidden questions are answered automatically, saved, and
									// skipped by following getqNext. Example: hidden H1, hidden
									// H2, then visible Q3 saves H1 and H2 and opens the question
									// screen at Q3. If every remaining question is hidden, the end
									// screen opens instead.
									while ((Global.currentQuestion != null)
											&& Global.currentQuestion
													.isHidden() == true) {
										Global.currentQuestion.autoAnswer();
										DetailActivity.SaveAnswer(Global.currentQuestion);
										Global.currentQuestion = Global.currentQuestion
												.getqNext();
									}
									
									if (Global.currentQuestion != null) {
										DetailActivity.question = Global.currentQuestion;
										Global.flagTagHost = true;
										Intent intent = new Intent(
												ListSurveyActivity.this,
												DetailActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(intent);
										overridePendingTransition(
												R.anim.slide_in_right,
												R.anim.slide_out_left);
									} else {
										Intent intent = new Intent(
												ListSurveyActivity.this,
												EndViewActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(intent);
										overridePendingTransition(
												R.anim.slide_in_right,
												R.anim.slide_out_left);
									}

								} else {
									Log.e(TAG,
											"Item data is not available");
									Toast.makeText(getApplicationContext(),
											"Item data is not available",
											Toast.LENGTH_SHORT).show();
								}

							}
						});
		Log.i("listsurvey", "flag nosubmit IS " + Global.noSubmit);

	}
	
	/*
	 * Parse Json Data
	 * */
	public static boolean parsejson(String json) throws IOException {
		// Needs an object with a "surveys" array and an "inspections" array. Each is parsed into
		// the store in that order, and true comes back only when both succeed. If the inspections
		// array is missing, the surveys are already stored and false is returned. On any JSON
		// failure the reply's "msg" is kept as Err_Code, or Err_Code becomes "" when there is
		// none.
		boolean parsed = false;
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray arrSurveys = jsonObject.getJSONArray(SURVEY);
			DatafieldApplication.getInstance().parseObject
					.parseSurveys(arrSurveys);
			JSONArray arrinspections = jsonObject.getJSONArray(INSPECTION);
			DatafieldApplication.getInstance().parseObject
					.ParseInspections(arrinspections);
			parsed = true;
			Err_Code = "";

		} catch (JSONException e) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				Err_Code = jsonObject.getString("msg");
			} catch (JSONException e1) {
				e1.printStackTrace();
				Err_Code = "";
			}
			e.printStackTrace();
		}

		return parsed;
	}

	/**
	 * Get device ID
	 * 
	 * @param context
	 * @return String
	 */

	private String getDeviceID(Context context) {
		// Returns the telephony device ID, or "0" when the system returns none; DownloadZipFile
		// sends it as df-device-id.
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		if (imei == null) {
			imei = "0";
		}
		return imei;
	}

	
	/*
	 * long Click on Item mean, show menu 
	 * */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// A long press on a start row builds no menu. An answer row gets the list menu only when
		// its stored status is the fully sent value or 0; any other status gets only a toast. A
		// long press on the label bar offers the database copy menu. Each item's ID is its index
		// in the string array.
		if (v.getId() == listSurveys.getId()) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			int stat = DatafieldApplication.getInstance().DBstore.getStatus(
					listAllInspections.get(info.position).getUID());
			if (info.position < listStartInspections.size()) {

			} else {
				if (stat == SendProcess.STATUS_SEND_PICTURES_SUCESS || stat == 0) {
					String[] menuItems = getResources().getStringArray(
							R.array.list_survey_menu);

					for (int i = 0; i < menuItems.length; i++) {
						menu.add(Menu.NONE, i, i, menuItems[i]);
					}
				} else {
					Toast.makeText(getBaseContext(),
							"Can not delete while survey are sending",
							Toast.LENGTH_SHORT).show();
				}

			}

		} else if (v.getId() == textlabelbar.getId()) {
			String[] menuItems = getResources().getStringArray(
					R.array.copydb_title);

			for (int i = 0; i < menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}

	}
	
	/*
	 * click on Item then choose menu
	 * */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Items are told apart by title. The first list-menu entry deletes the answer under the
		// row's UID, and the first copy-menu entry copies the database. Any other item returns
		// false so that default handling runs. info is read only for the delete, since the
		// label-bar menu has no row position. Afterwards the lists are rebuilt as in reloadView,
		// without updating download status.
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			String[] menuItemsRemove = getResources().getStringArray(
					R.array.list_survey_menu);
			String[] menuCopyDB = getResources().getStringArray(
					R.array.copydb_title);
			if (item.getTitle().equals(menuItemsRemove[0])) {
				DatafieldApplication.getInstance().DBstore
						.deleteinspectionAnswer(listAllInspections
								.get(info.position).getUID());

			} else if (item.getTitle().equals(menuCopyDB[0])) {
				Global.copyDataBase();

			} else {
				return false;
			}
			listAllInspections = new ArrayList<Inspection>();
			listStartInspections = DatafieldApplication.getInstance().DBstore
					.getInspections();
			listAnsweredInspections = getArrinsAnsweres();

			remove_items();
			listAllInspections.addAll(listStartInspections);
			listAllInspections.addAll(listAnsweredInspections);

			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					adapter = new SurveyListAdapter(ListSurveyActivity.this,
							R.layout.item_listsurveys, listAllInspections);
					listSurveys.setAdapter(adapter);
					adapter.notifyDataSetChanged();

				}

			});
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Start-list positions waiting for their zip, in order. The head is started first, and a
	 * failed position is put back at the head.
	 */
	ArrayList<Integer> needToDownload;
	/**
	 * Start-list position now downloading, or -1 when there is none. Rows at this position or in
	 * needToDownload show the downloading icon and refuse clicks.
	 */
	int downloadingPossition = -1;
	/**
	 * True from a download's onPreExecute until its onPostExecute; while it is set,
	 * updateStatusDownload neither marks nor queues anything.
	 */
	boolean isDownloading = false;

	/*
	 * Update the download status of the started inspections and start the
	 * pending downloads
	 */
	public void updateStatusDownload() {
		// Runs only when no download is active. After marking every start row, it starts the head
		// of needToDownload, if there is one. Any exception ends the pass and is printed.
		try {
			if (!isDownloading) {
				for (int i = 0; i < listStartInspections.size(); i++) {
					Survey survey = DatafieldApplication.getInstance().DBstore
							.getSurvey(listStartInspections.get(i)
									.getSurveyID());
					// A survey without a zip is marked 100 at once. A survey with a zip stays at 0
					// and is queued, at most once, until its own zip is found in the datafield root.
					if (!survey.getZip_file()) {
						listStartInspections.get(i).setStatus(100);
					} else {
						// zipFiles lives only in memory, so in a new process every survey with a
						// zip is queued once more.
						String zipFile = zipFiles.get(survey.getSurveyID());
						String fileNameOK = "OK_" + zipFile;
						boolean fileExists = zipFile != null && new File(
								DatafieldApplication.getInstance().datafieldRoot,
								zipFile).isFile();
						if (fileExists) {
							Log.e(TAG, fileNameOK + " is downloaded");
							listStartInspections.get(i).setStatus(100);
						} else {
							listStartInspections.get(i).setStatus(0);
							if (needToDownload.contains(i) == false)
								needToDownload.add(i);
						}
					}
				}
				if (needToDownload.size() > 0 && (!isDownloading)) {
					// The retry timer in DownloadZipFile calls this method off the UI thread, and
					// an AsyncTask must be started on that thread, so the start is posted.
					this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DownloadZipFile downloadZipFile = new DownloadZipFile();
							// execute runs onPreExecute at once, which sets isDownloading before
							// the head is removed from the queue.
							downloadZipFile.execute(needToDownload.get(0));
							needToDownload.remove(0);
						}
					});

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * Download Zip File from server
	 * 
	 * */
	private class DownloadZipFile extends AsyncTask<Integer, String, String> {

		/**
		 * percent is the last published progress. updateImage counts the loading images shown so
		 * far (0 to 9), so each one appears once and in order. HIDE_LOADING_IMAGE (100) is
		 * published once all bytes are read, and DOWNLOAD_ERROR (-1) after a failed read.
		 */
		String TAG = "DownloadZipFile";
		HttpClient httpclient;
		int totalSize = 0;
		int downloadedSize = 0;
		int percent = 0, updateImage = 0, downloadID = 0;
		int HIDE_LOADING_IMAGE = 100;
		int DOWNLOAD_ERROR = -1;
		// The started list that the queued position indexes, taken on the UI thread when the
		// download is queued, so a reload meanwhile does not change the survey downloaded.
		ArrayList<Inspection> queued = listStartInspections;

		@Override
		protected String doInBackground(Integer... positionDownload) {
			// Set as soon as the task runs, so rows drawn from now on show this position as
			// downloading.
			downloadingPossition = positionDownload[0];
			// downloadID is the survey ID at the queued position. For example, survey 12 requests
			// .../zip/12.
			Log.e(TAG, "downloadingPossition = " + downloadingPossition);

			downloadID = queued.get(positionDownload[0]).getSurveyID();
			String strUrl = mcn.URL_GETZIP + downloadID;
			Log.i("getZipFile", "URL: " + strUrl);

			String pack_name = "";
			String dev_os = "android";
			String version_name = "?";

			// Package and version names go into the request headers; if the lookup fails, the
			// version stays "?".
			try {
				pack_name = getApplicationContext().getPackageName();
				version_name = getApplicationContext().getPackageManager()
						.getPackageInfo(pack_name, 0).versionName;
			} catch (PackageManager.NameNotFoundException e1) {
			}
			// Push registration token kept by GCMReceiver, or "" if none was saved.
			SharedPreferences registerGCM_pref = getApplicationContext()
					.getSharedPreferences(GCMReceiver.KEY, Context.MODE_PRIVATE);
			String token = registerGCM_pref.getString(
					GCMReceiver.REGISTRATION_KEY, "");

			// The user email is read again here rather than taken from the activity field.
			_appPrefs = new SharedPref(getApplicationContext());
			String email = _appPrefs.getUserName();
			String dev_os_ver = Build.VERSION.RELEASE;
			String dev_model = Build.MODEL;
			String dev_id = getDeviceID(getApplicationContext());
			String dev_region = Locale.getDefault().getCountry();
			String dev_lang = Locale.getDefault().getLanguage();

			try {
				URL url = new URL(strUrl);
				int TIMEOUT_CONNECTION = 5000;// 5sec
				int TIMEOUT_SOCKET = 5000;// 5sec
				AuthImageDownloader auth = new AuthImageDownloader(
						getApplicationContext(), TIMEOUT_CONNECTION,
						TIMEOUT_SOCKET);
				auth.getStream(strUrl, url);

				// The zip is requested with GET, carrying the session ID, user email, and app and
				// device details as df-* headers.
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setRequestProperty("Content-Type",
						"application/zip");

				urlConnection.setRequestProperty("df-session-id",
						Global.sessionID);
				urlConnection.setRequestProperty("df-user-email", email);
				urlConnection.setRequestProperty("df-app-version",
						version_name);
				urlConnection.setRequestProperty("df-app-name", pack_name);
				urlConnection.setRequestProperty("df-device-os", dev_os);
				urlConnection.setRequestProperty("df-device-os-version",
						dev_os_ver);
				urlConnection.setRequestProperty("df-device-model",
						dev_model);
				urlConnection.setRequestProperty("df-device-id", dev_id);
				urlConnection.setRequestProperty("df-device-region",
						dev_region);
				urlConnection.setRequestProperty("df-device-language",
						dev_lang);
				urlConnection.setRequestProperty("df-device-token", token);
				urlConnection.connect();
				// Used for the progress percentage, downloadedSize * 100 / totalSize: 102400 of
				// 512000 bytes publishes 20.
				totalSize = urlConnection.getContentLength();
				downloadedSize = 0;
				
				// The file name is the header text after the first '=', minus its first and last
				// characters, cut to its last path segment. An empty result, "." or ".." becomes
				// "Noname.zip", as does a missing header. Example: attachment;
				// filename="survey12.zip" gives survey12.zip.
				String raw = urlConnection
						.getHeaderField("Content-Disposition");
				if (raw != null && raw.indexOf("=") != -1) {
					fileName = raw.split("=")[1];
					fileName = fileName.substring(1, fileName.length() - 1);
					fileName = new File(fileName).getName();
					if (fileName.length() == 0 || fileName.equals(".")
							|| fileName.equals("..")) {
						fileName = "Noname.zip";
					}
				} else {
					fileName = "Noname.zip";
				}

				// The zip is written into the datafield root under that name.
				file_image = new File(
						DatafieldApplication.getInstance().datafieldRoot,
						fileName);

				file_image.createNewFile();
				if (file_image.getAbsoluteFile().exists() == false) {
					Log.e(TAG, "Countinue download " + fileName + " at "
							+ file_image.length());
					downloadedSize = (int) file_image.length();
					
					urlConnection = (HttpURLConnection) url
							.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.setRequestProperty("Content-Type",
							"application/zip");
					urlConnection.setRequestProperty("df-session-id",
							Global.sessionID);
					urlConnection.setRequestProperty("df-user-email", email);
					urlConnection.setRequestProperty("df-app-version",
							version_name);
					urlConnection.setRequestProperty("df-app-name",
							pack_name);
					urlConnection.setRequestProperty("df-device-os", dev_os);
					urlConnection.setRequestProperty(
							"df-device-os-version", dev_os_ver);
					urlConnection.setRequestProperty("df-device-model",
							dev_model);
					urlConnection.setRequestProperty("df-device-id",
							dev_id);
					urlConnection.setRequestProperty("df-device-region",
							dev_region);
					urlConnection.setRequestProperty("df-device-language",
							dev_lang);
					urlConnection.setRequestProperty("df-device-token",
							token);

					urlConnection.connect();
				} else if (file_image.getAbsoluteFile().exists() == true) {
					Log.e(TAG, "File is exist ... create new file");
					file_image = new File(
							DatafieldApplication.getInstance().datafieldRoot,
							fileName);

					file_image.createNewFile();
				}

				// The stream is opened without append, so any earlier bytes in the file are
				// replaced by this download.
				FileOutputStream fileOutput = new FileOutputStream(
						file_image);

				InputStream inputStream = urlConnection.getInputStream();

				Log.d(TAG, "totalSize = " + totalSize);
				Log.d(TAG, "fileName = " + fileName);
				int bufferLength = 0;
				byte[] buffer = new byte[BUFFER];

				// read returns -1 at the end of the body, which ends the loop; each chunk is
				// written before its progress is published.
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
					publishProgress(""
							+ (downloadedSize * 100) / totalSize);
					Log.d(TAG, "downloadedSize = " + downloadedSize);
				}
				// Progress 100 after the last chunk moves the loading image one more step. The
				// status is then set to 100 on the list the position was queued from.
				publishProgress("" + HIDE_LOADING_IMAGE);
				queued.get(downloadingPossition).setStatus(100);
				fileOutput.close();
				final String zipFile = fileName;
				final String unzipLocation = DatafieldApplication.getInstance().datafieldRoot;
				
				// Decompress receives the bare file name and the root folder to unpack into.
				final Decompress decompress = new Decompress(zipFile, unzipLocation);
				decompress.unzip();
				inputStream.close();
				// Recording the name lets the next updateStatusDownload find the file and mark the
				// survey 100 instead of queueing it again.
				zipFiles.put(downloadID, fileName);
				return "";

			} catch (SocketException e) {
			} catch (ClientProtocolException e) {

				return "";
			}

			catch (MalformedURLException e) {
				e.printStackTrace();
				return "";
			}

			catch (IOException e) {
				e.printStackTrace();
			}

			// This point is only reached after a SocketException or another read error, because
			// the other catches return. With nothing received and no length, or fewer bytes than
			// announced, the same position is put back at the head of the queue so it is retried
			// first.
			if (downloadedSize == 0 && totalSize == 0) {
				Log.i(TAG, "Download error. No connection.");
				needToDownload.add(0, downloadingPossition);
				publishProgress("" + DOWNLOAD_ERROR);
				return "DownloadError";
				
			} else {
				// Example: 400 of 1000 announced bytes means the zip is incomplete, and it is
				// queued again at the head. A failure after every announced byte has arrived falls
				// through and returns "", which onPostExecute treats as success.
				if (downloadedSize < totalSize) {
					Log.i(TAG, "Download " + fileName + " is broken.");
					needToDownload.add(0, downloadingPossition);
					publishProgress("" + DOWNLOAD_ERROR);
					return "DownloadError";
				}
			}

			return "";
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Only the branch matching the current updateImage can fire, so the image moves at
			// most one step per update, and only once percent passes that step's threshold.
			// Example: from step 0, 5% shows datafield00 (step 1); then 60% shows datafield01
			// (step 2), because only the 13% test matches step 1. -1 always shows the error image.
			super.onProgressUpdate(progress);
			percent = Integer.parseInt(progress[0]);
			if (percent == DOWNLOAD_ERROR) {
				UpdateLoadingImage(R.drawable.cimigo_dowload_error);
			} else if (percent > 95 && updateImage == 8) {
				UpdateLoadingImage(R.drawable.datafield08);
				updateImage = 9;
			} else if (percent > 91 && updateImage == 7) {
				UpdateLoadingImage(R.drawable.datafield07);
				updateImage = 8;
			} else if (percent > 78 && updateImage == 6) {
				UpdateLoadingImage(R.drawable.datafield06);
				updateImage = 7;
			} else if (percent > 65 && updateImage == 5) {
				UpdateLoadingImage(R.drawable.datafield05);
				updateImage = 6;
			} else if (percent > 52 && updateImage == 4) {
				UpdateLoadingImage(R.drawable.datafield04);
				updateImage = 5;
			} else if (percent > 39 && updateImage == 3) {
				UpdateLoadingImage(R.drawable.datafield03);
				updateImage = 4;
			} else if (percent > 26 && updateImage == 2) {
				UpdateLoadingImage(R.drawable.datafield02);
				updateImage = 3;
			} else if (percent > 13 && updateImage == 1) {
				UpdateLoadingImage(R.drawable.datafield01);
				updateImage = 2;
			} else if (percent > 0 && updateImage == 0) {
				UpdateLoadingImage(R.drawable.datafield00);
				updateImage = 1;
			}

		}

		/**
		 * Update single loading image
		 */
		public void UpdateLoadingImage(int id) {
			// Stores percent as the row's status in listStartInspections, then finds the row on
			// screen: its child index is its position minus the first visible position, less any
			// headers. Rows off screen are skipped, and getView shows their icon from the queue
			// when they scroll in. On screen, the image is reached through fixed child indexes of
			// the row layout, so changing item_listsurveys means changing them too.
			Log.e(TAG, "percent = " + percent);
			Log.e(TAG, "updateImage = " + updateImage);
			int wantedPosition = downloadingPossition;
			listStartInspections.get(downloadingPossition).setStatus(percent);
			int firstPosition = listSurveys.getFirstVisiblePosition()
					- listSurveys.getHeaderViewsCount(); // This is the same as
															// child #0
			int wantedChild = wantedPosition - firstPosition;
			// Say, first visible position is 8, you want position 10, wantedChild = 2
			if (wantedChild < 0 || wantedChild >= listSurveys.getChildCount()) {
				Log.e(TAG, "wantedChild = " + wantedChild);
				Log.w(TAG,
						"Unable to get view for desired position, because it's not being displayed on screen.");
			} else { // the row is on screen, get its loading image
				RelativeLayout row = (RelativeLayout) listSurveys
						.getChildAt(wantedChild);
				row = (RelativeLayout) row.getChildAt(0);
				RelativeLayout rowInfo = (RelativeLayout) row.getChildAt(3);
				final ImageView imgDownloading = (ImageView) rowInfo.getChildAt(3);
				if ((id == HIDE_LOADING_IMAGE) && (Global.Unziped == true)) {
					imgDownloading.setVisibility(View.GONE);
				} else {
					imgDownloading.setBackgroundResource(id);
				}

			}
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Set on the UI thread inside execute, before doInBackground starts.
			isDownloading = true;

		}

		@Override
		protected void onPostExecute(String result) {

			// On error, a timer checks connectivity every 10 seconds, starting 10 seconds from
			// now. Once online, it runs updateStatusDownload, which restarts the queue with the
			// failed position at its head, and then cancels itself; onPause also cancels it.
			// isDownloading is cleared first so that this pass is not skipped.
			if (result.equalsIgnoreCase("DownloadError")) {
				isDownloading = false;
				resumDownloadTimer = new Timer();
				resumDownloadTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						Log.e(TAG, "Trying to resum download.....");
						if (DatafieldApplication.getInstance().CheckInternet(
								ListSurveyActivity.this)) {
							updateStatusDownload();
							resumDownloadTimer.cancel();
						} else {
							Log.e(TAG, "Resum download failed");
						}
					}
				}, 10000, 10000);

			} else {
				// On success, the position is cleared and a new adapter is drawn so the row loses
				// its downloading icon. The next queued position then starts directly, since this
				// code runs on the UI thread.
				downloadingPossition = -1;
				ListSurveyActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						adapter = new SurveyListAdapter(
								ListSurveyActivity.this,
								R.layout.item_listsurveys, listAllInspections);
						listSurveys.setAdapter(adapter);
						adapter.notifyDataSetChanged();

					}

				});
				if (needToDownload.size() > 0) {
					DownloadZipFile downloadZipFile = new DownloadZipFile();
					downloadZipFile.execute(needToDownload.get(0));
					needToDownload.remove(0);
				}

				isDownloading = false;
			}
		}
	}

	ImageButton btnRefresh;
	SwipeRefreshLayout mSwipeRefreshLayout;
	ProgressBar proressbar_list;

	/**
	 * Draws one row per inspection from the list it was given; getCount is 0 for a null list.
	 */
	class SurveyListAdapter extends ArrayAdapter<Inspection> {
		private ArrayList<Inspection> arrinspections;

		public SurveyListAdapter(Context context, int textViewResourceId,
				ArrayList<Inspection> objects) {
			super(context, textViewResourceId, objects);

			this.arrinspections = objects;
		}

		@Override
		public int getCount() {
			return arrinspections == null ? 0 : arrinspections.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// Rows are recycled, so every piece of view state below is set on each call, not only
			// when the row is inflated.
			if (convertView == null) {
				// create a new view of my layout and inflate it in the row
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.item_listsurveys, null);

			}

			Inspection inspection = arrinspections.get(position);
			// The app-wide current inspection is set for every row drawn, so after drawing it
			// holds the last row drawn; the click handler sets it again before opening a row.
			DatafieldApplication.getInstance().setgInspection(
					arrinspections.get(position));

			TextView textviewName = (TextView) rowView
					.findViewById(R.id.labelSurveyName);
			TextView textviewCode = (TextView) rowView
					.findViewById(R.id.labelSurveyCode);
			TextView textviewDate = (TextView) rowView
					.findViewById(R.id.labelSurveyEndDate);
			ImageView view = (ImageView) rowView
					.findViewById(R.id.imagestatus);
			ImageView imagebuttonstart = (ImageView) rowView
					.findViewById(R.id.imagestart);
			ImageView imagebuttoncontinute = (ImageView) rowView
					.findViewById(R.id.imagecontinute);
			ImageView imagebuttondone = (ImageView) rowView.findViewById(R.id.imagedone);
			ImageView imagebuttondownloading = (ImageView) rowView.findViewById(R.id.imagedownloading);
			// The header label and the email bar belong to the activity, not to the row, and are
			// refreshed each time a row is drawn.
			textlabelbar = (TextView) findViewById(R.id.labelBar);
			if (!tag.equalsIgnoreCase("")) {
				textlabelbar.setText(tag);
			}

			if (!email.equalsIgnoreCase("")) {
				top_black_bar_layout.setVisibility(View.VISIBLE);
				top_black_bar_text.setText(email);

			} else {
				top_black_bar_layout.setVisibility(View.GONE);
			}

			// All action icons start hidden because a recycled row may still show the previous
			// row's icon.
			imagebuttoncontinute.setVisibility(View.GONE);
			imagebuttonstart.setVisibility(View.GONE);
			imagebuttondone.setVisibility(View.GONE);
			// Start rows show the start icon and "available until" with the end date and time
			// parsed by Global.inputDateFormat and printed in English medium style; an unparsable
			// date prints "?" for both.
			if (position < listStartInspections.size()) {
				imagebuttonstart.setVisibility(View.VISIBLE);
				if (textviewDate != null) {
					String avai = getResources().getString(
							R.string.available_until_txt);
					String at = getResources().getString(R.string.at_label);
					String endDate = inspection.getAnswerEnd();
					String formattedEndDate, formattedEndTime;
					try {
						Date d = Global.inputDateFormat.parse(endDate);
						int style = java.text.DateFormat.MEDIUM;
						java.text.DateFormat df_date = java.text.DateFormat
								.getDateInstance(style, Locale.ENGLISH);
						java.text.DateFormat df_time = java.text.DateFormat
								.getTimeInstance(style, Locale.ENGLISH);
						formattedEndDate = df_date.format(d);
						formattedEndTime = df_time.format(d);
					} catch (ParseException e) {
						Log.e("listsurvey", "cannot parse end date", e);
						formattedEndDate = ("?");
						formattedEndTime = ("?");
					}
					textviewDate.setText(avai + " " + formattedEndDate + " "
							+ at + " " + formattedEndTime);
					textviewDate.setGravity(Gravity.LEFT);
				}

			} else {
				// Answer rows take their icon from the stored status: 0 shows continue, any other
				// value from -9 to 9 shows start, and anything else shows done. Example: 5 shows
				// start, while 10 and -10 show done.
				inspectionStatus = DatafieldApplication.getInstance().DBstore
						.getStatus(listAllInspections.get(position).getUID());
				if (inspectionStatus == 0) {
					imagebuttoncontinute.setVisibility(View.VISIBLE);
				} else if (inspectionStatus < 10 && inspectionStatus > -10) {
					imagebuttonstart.setVisibility(View.VISIBLE);
				} else {
					imagebuttondone.setVisibility(View.VISIBLE);
				}

				if (textviewDate != null) {
					String done = getResources().getString(
							R.string.done_txt);
					String at = getResources().getString(R.string.at_label);
					String doneDate = inspection.getAnswerEnd();
					String formattedDoneDate = "?", formattedDoneTime = "?";

					// The done date is parsed as "MMMM dd, yyyy", which carries no time, so the
					// time shown is midnight. When parsing fails, the current date and time are
					// shown instead.
					try {
						SimpleDateFormat inputDateFormat = new SimpleDateFormat(
								"MMMM dd, yyyy", Locale.ENGLISH);
						Date d = inputDateFormat.parse(doneDate);

						int style = java.text.DateFormat.MEDIUM;
						java.text.DateFormat df_date = java.text.DateFormat
								.getDateInstance(style, Locale.ENGLISH);
						java.text.DateFormat df_time = java.text.DateFormat
								.getTimeInstance(style, Locale.ENGLISH);
						formattedDoneDate = df_date.format(d);
						formattedDoneTime = df_time.format(d);

					} catch (ParseException e1) {
						Log.e("listsurvey", "cannot parse end date", e1);
						Calendar cal = Calendar.getInstance();

						Date d = cal.getTime();

						int style = java.text.DateFormat.MEDIUM;
						java.text.DateFormat df_date = java.text.DateFormat
								.getDateInstance(style, Locale.ENGLISH);
						java.text.DateFormat df_time = java.text.DateFormat
								.getTimeInstance(style, Locale.ENGLISH);
						formattedDoneDate = df_date.format(d);
						formattedDoneTime = df_time.format(d);

					}
					textviewDate.setText(done + " " + formattedDoneDate + " "
							+ at + " " + formattedDoneTime);
					textviewDate.setGravity(Gravity.LEFT);
				}

			}

			// The downloading icon shows for a queued or running position. Those are start-list
			// positions, which match rows because start rows lead the list.
			if ((needToDownload.contains(position) == true)
					|| (position == downloadingPossition)) {
				imagebuttondownloading.setVisibility(View.VISIBLE);
				try{
					Log.e(TAG, position + " : " + listAllInspections.get(position).getInspectionID() + " status"
							+ listAllInspections.get(position).getStatus());
				}catch(Exception e){
					e.printStackTrace();
				}
			} else {
				imagebuttondownloading.setVisibility(View.GONE);
			}

			if (textviewName != null) {
				String strName = inspection.getName();
				try {
					// On phones, names longer than 50 characters are cut: a 62-character name
					// shows its first 50 characters followed by " ...".
					if (DatafieldApplication.TABLET_MODE == false
							&& strName.length() > 50) {
						strName = strName.substring(0, 50) + " ...";
					}
				} catch (Exception e) {
					e.printStackTrace();
					textviewName.setText(inspection.getName());
				}
				textviewName.setText(strName);
				textviewName.setGravity(Gravity.LEFT);
			}
			if (textviewCode != null) {
				textviewCode.setText(inspection.getCode());
				textviewCode.setGravity(Gravity.LEFT);
			}
			// A null code or the literal text "null" hides the code label while keeping its space.
			if (inspection.getCode() == null
					|| inspection.getCode().equalsIgnoreCase("null")) {
				textviewCode.setVisibility(View.INVISIBLE);
			} else {
				textviewCode.setVisibility(View.VISIBLE);
			}

			return rowView;
		}
	};

	private SharedPref _appPrefs;

	/**
	 * Sets the FB-login flag, clears the saved user name and password, and opens the login screen
	 * without clearing the back stack; the session and code stay saved.
	 */
	private OnClickListener imgLoginOnClickListener = new OnClickListener() {
		public void onClick(View v) {

			_appPrefs.saveFlagLoginFB(true);
			_appPrefs.saveUserName("");
			_appPrefs.savePassWord("");
			Intent intent = new Intent(ListSurveyActivity.this,
					LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	};

	/**
	 * Logout button, with the same confirmation and sequence as the dropdown's first entry.
	 */
	private OnClickListener click_logout = new OnClickListener() {
		public void onClick(View v) {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					ListSurveyActivity.this);

			builder.setTitle(R.string.confirm_alert_title);
			builder.setMessage(R.string.log_out_menu_title)
					.setCancelable(false)
					.setNeutralButton(R.string.ok_btn_title,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									Global.flagTagHost = false;
									dialog.dismiss();
									logoutFB();
									Global.flagCheckLogin = false;
									// delete for user & pass when logout
									_appPrefs.saveCode("");
									_appPrefs.saveUserName("");
									_appPrefs.savePassWord("");
									_appPrefs.saveTag("");
									_appPrefs.saveFlagLoginFB(false);
									_appPrefs.saveFlagTagLogin(false);
									int count = DatafieldApplication
											.getInstance().DBstore
											.getCountSending();
									if (count > 0) {
										progress_load
												.setMessage("Synchronization is not finished");
										progress_load.setCancelable(true);
										progress_load.show();

									} else {
										Global.sessionID = "";
										_appPrefs
												.saveSessionID(Global.sessionID);
										Intent i = new Intent(
												ListSurveyActivity.this,
												LoginActivity.class);
										_appPrefs.saveFlagFB(false);
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(i);
										overridePendingTransition(
												R.anim.slide_in_right,
												R.anim.slide_out_left);
									}

								}
							})
					.setNegativeButton(R.string.cancel_btn,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {

									dialog.cancel();

								}
							});

			AlertDialog alert = builder.create();
			alert.show();

		}
	};

	/**
	 * Fills the store from the bundled templates asset: the inspection table is emptied first,
	 * then surveys and inspections are parsed. A JSON error is only printed, so the list may be
	 * left empty. Unlike RefreshCode, it never sets Err_Code.
	 */
	private class LoadTemplates extends AsyncTask<String, Void, String> {

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... arg0) {
			// Both flags are cleared before loading, as they are on logout.
			Global.flagCheckLogin = false;
			Global.flagTagHost = false;
			DatafieldApplication.getInstance().DBstore.deleteTableInspection();
			JSONObject json = readfileJson(ListSurveyActivity.TEMPLATES_JSON_FILE_PATH);
			try {
				JSONArray arrSurveys = json
						.getJSONArray(ListSurveyActivity.SURVEY);
				DatafieldApplication.getInstance().parseObject
						.parseSurveys(arrSurveys);
				JSONArray arrinspections = json
						.getJSONArray(ListSurveyActivity.INSPECTION);
				DatafieldApplication.getInstance().parseObject
						.ParseInspections(arrinspections);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// Dismisses the spinner if it is showing, rebuilds the list from the store and stops
			// the swipe indicator.
			ListSurveyActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (custom_progress_dialog != null
							&& custom_progress_dialog.isShowing()) {
						custom_progress_dialog.dismiss();
					}
					reloadView();

					mSwipeRefreshLayout.setRefreshing(false);

				}
			});

		}

	}

	/**
	 * Refresh button: without a connection only a dialog is shown; otherwise it makes the same
	 * choice between asset and server as a swipe.
	 */
	private OnClickListener btnRefesh_public = new OnClickListener() {
		public void onClick(View v) {
			if (DatafieldApplication.getInstance().CheckInternet(
					ListSurveyActivity.this) == false) {
				new AlertDialog.Builder(ListSurveyActivity.this)
						.setTitle(R.string.sorry_title)
						.setMessage(R.string.no_internet_validate_message)
						.setNegativeButton(R.string.ok_btn_title,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								}).show();
			} else {
				if (Global.login == 3) {
					LoadTemplates loadTemp = new LoadTemplates();
					loadTemp.execute("");

				} else {
					ListSurveyActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							RefreshCode refresh_code = new RefreshCode();
							refresh_code.execute("");

						}
					});

				}
			}

		}
	};

	/**
	 * Reloads the list from the server on a background thread, showing the spinner from
	 * onPreExecute until onPostExecute.
	 */
	public class RefreshCode extends AsyncTask<String, Void, String> {

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPreExecute() {
			try {
				if (custom_progress_dialog != null) {
					custom_progress_dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected String doInBackground(String... param) {
			String json = "", result = "";

			boolean isNetworkAvailable = DatafieldApplication.getInstance()
					.CheckInternet(ListSurveyActivity.this);
			if (!isNetworkAvailable) {

				result = "no_internet";

			} else {
				try {
					// The first path uses the session copied into the activity field in onCreate;
					// the other two test Global.sessionID. A usable session refreshes directly,
					// while an empty or "No sessionID in request!" global session logs in again
					// with the saved code. If the field is empty but Global.sessionID holds some
					// other value, no path runs and nothing is fetched. Each path empties the
					// inspection table before fetching, so a failed fetch leaves the list empty.
					if (!session.equalsIgnoreCase("")
							&& !(session
									.equalsIgnoreCase("No sessionID in request!"))) {
						// refresh by session ID
						try {
							DatafieldApplication.getInstance().DBstore
									.deleteTableInspection();

						} catch (Exception e) {
							e.printStackTrace();
						}
						Global.flag_sessionID = true;
						json = mcn.newRefesh();
						if (!parsejson(json)) {
							result = "";
						} else {
							result = "OK";
						}

					} else if (Global.sessionID.equalsIgnoreCase("")) {
						try {
							DatafieldApplication.getInstance().DBstore
									.deleteTableInspection();
						} catch (Exception e) {
							e.printStackTrace();
						}
						String code = _appPrefs.getCode();
						try {
							// A tag-login failure is only printed; json stays "", and parsejson
							// then fails and sets Err_Code to "".
							json = mcn.tagLogin(code);

						} catch (WebServiceException e) {
							e.printStackTrace();
						}
						if (!parsejson(json)) {
							result = "error";
						}

					} else if (Global.sessionID
							.equalsIgnoreCase("No sessionID in request!")) {
						try {
							DatafieldApplication.getInstance().DBstore
									.deleteTableInspection();
						} catch (Exception e) {
							e.printStackTrace();
						}
						String code = _appPrefs.getCode();
						try {
							json = mcn.tagLogin(code);

						} catch (WebServiceException e) {
							e.printStackTrace();
						}
						if (!parsejson(json)) {
							result = "";
						} else {
							result = "OK";
						}

					}
				} catch (IOException e) {

				} catch (WebServiceException e) {
					// Only an expired session is handled: the saved user name and password log in
					// again and the reply is parsed. Any other service error leaves result "" and
					// the table still empty.
					if (e.getErrorMessage().equals("SESSION_EXPIRED")) {
						try {
							json = mcn.newLogin(_appPrefs.getUserName(),
									_appPrefs.getPassWord());

							Global.flagTagHost = false;
							_appPrefs.saveFlagLoginFB(false);
							if (!parsejson(json)) {
								result = "";
							} else {
								result = "OK";
							}

						} catch (ClientProtocolException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (WebServiceException e1) {
							e1.printStackTrace();
						}
					}

				}
			}

			return result;

		}

		@Override
		protected void onPostExecute(final String result) {
			ListSurveyActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					try {
						if (custom_progress_dialog != null
								&& custom_progress_dialog.isShowing()) {
							custom_progress_dialog.dismiss();
						}
					} catch (IllegalArgumentException se) {

					}

					catch (Exception e) {

					}

					// The outcome is taken from Err_Code, not from result. parsejson sets Err_Code
					// on failure and clears it on success. Every branch reloads the list and stops
					// the swipe indicator.
					if (Err_Code.equals("SURVEY_EMPTY")) {
						Toast.makeText(
								ListSurveyActivity.this,
								getResources()
										.getString(R.string.SURVEY_EMPTY),
								Toast.LENGTH_LONG).show();
						reloadView();
					} else if (Err_Code.equals("ACCOUNT_CODE_NOT_FOUND")) {
						Toast.makeText(
								ListSurveyActivity.this,
								getResources().getString(
										R.string.ACCOUNT_CODE_NOT_FOUND),
								Toast.LENGTH_LONG).show();
						reloadView();
					} else if (Err_Code.equals("ACCOUNT_CODE_EMPTY")) {
						Toast.makeText(
								ListSurveyActivity.this,
								getResources().getString(
										R.string.ACCOUNT_CODE_EMPTY),
								Toast.LENGTH_LONG).show();
						reloadView();
					} else if (Err_Code.equals("INFORMATION_IS_EMPTY")) {
						Toast.makeText(
								ListSurveyActivity.this,
								getResources().getString(
										R.string.INFORMATION_IS_EMPTY),
								Toast.LENGTH_LONG).show();
						reloadView();
					} else if (Err_Code.equals("COUNTRY_CODE_INVALID")) {
						Toast.makeText(
								ListSurveyActivity.this,
								getResources().getString(
										R.string.COUNTRY_CODE_INVALID),
								Toast.LENGTH_LONG).show();
						reloadView();
					} else {

						reloadView();
					}

					mSwipeRefreshLayout.setRefreshing(false);

				}
			});
		}
	}

	/**
	 * Rebuilds the rows from the store as Refresh_ListView does, then updates download status on
	 * the UI thread; this is how the refresh tasks and Remove_Sent_Survey get new downloads
	 * started. Any exception is printed, and the current rows stay on screen.
	 */
	public void reloadView() {
		try {
			listAllInspections = new ArrayList<Inspection>();
			if (DatafieldApplication.getInstance().DBstore.getInspections() != null) {
				listStartInspections = DatafieldApplication.getInstance().DBstore
						.getInspections();
			}
			listAnsweredInspections = getArrinsAnsweres();

			remove_items();
			listAllInspections.addAll(listStartInspections);
			listAllInspections.addAll(listAnsweredInspections);

			ListSurveyActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter = new SurveyListAdapter(ListSurveyActivity.this,
							R.layout.item_listsurveys, listAllInspections);
					listSurveys.setAdapter(adapter);
					updateStatusDownload();
					adapter.notifyDataSetChanged();

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads an asset into one string, joining its lines without separators, and parses it. Returns
	 * null when the asset cannot be read or is not valid JSON.
	 */
	public JSONObject readfileJson(String filename) {
		JSONObject json = null;
		try {
			InputStream ins;
			ins = this.getAssets().open(filename);
			InputStreamReader isr = new InputStreamReader(ins);
			BufferedReader buf = new BufferedReader(isr);
			String line;
			StringBuilder total = new StringBuilder();
			while ((line = buf.readLine()) != null) {
				total.append(line);
			}
			json = new JSONObject(total.toString());
		} catch (JSONException e) {
			Log.e("loginactivity", "Error parsing data " + e.toString());
		} catch (Exception e) {
			Log.e("loginactivity", "Exception in readfileJSON  "
					+ e.getMessage());
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Sets the unfinished-sync message, waits up to WAIT_LENGTH (2000 ms) on a background thread,
	 * then dismisses progress_load if it is showing. Cancelling the task ends the wait early.
	 */
	public class ProgressDialogTask extends AsyncTask<Integer, Void, Void> {
		public final static int WAIT_LENGTH = 2000;

		@Override
		protected void onPreExecute() {
			progress_load.setMessage("Synchronization is not finished");
		}

		@Override
		protected Void doInBackground(Integer... i) {
			long start = System.currentTimeMillis();
			while (true) {
				if (isCancelled() || System.currentTimeMillis() - start >= WAIT_LENGTH) {
					break; // Thread wants to stop, or its WAIT_LENGTH is up
				}
				// busy-wait for the duration of WAIT_LENGTH
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			if (progress_load.isShowing()) {
				progress_load.dismiss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps the spinner's window from outliving the
		// activity.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (custom_progress_dialog != null
						&& custom_progress_dialog.isShowing()) {
					custom_progress_dialog.dismiss();
				}
			}
		});

		super.onDestroy();
	}

	/**
	 * Posts a notification under NOTIFICATION_ID, so each call replaces the previous one. Tapping
	 * it fires a PendingIntent built with getActivity for SendProcess. number starts at 0 on every
	 * call, so the count shown is always 1.
	 */
	public void sendNotification(String msg) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, SendProcess.class), 0);

		int number = 0;
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.logo_datafield)
				.setContentTitle("Datafield")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setNumber(++number).setContentText(msg);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	private Timer resumDownloadTimer;
	NotificationCompat.Builder builder;

	/**
	 * Posts the sent-message toast to the UI thread, so it can be called from a background thread.
	 */
	public void sendSuccessToast() {
		if (this != null) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(),
							getString(R.string.sent_msg), Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	};

	@Override
	protected void onPause() {
		// Stops the download retry timer while the screen is away; onResume rebuilds the list, and
		// updateStatusDownload restarts the queue.
		if (resumDownloadTimer != null) {
			resumDownloadTimer.cancel();
			resumDownloadTimer = null;
		}
		if (custom_progress_dialog != null && custom_progress_dialog.isShowing()) {
			custom_progress_dialog.dismiss();
		}
		super.onPause();
	}

	/**
	 * Closes and clears the Facebook session if one is active, clears the FB flag and finishes
	 * this activity. finish only schedules the close, so callers still go on to start the login
	 * screen afterwards.
	 */
	private void logoutFB() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		_appPrefs.saveFlagFB(false);

		finish();
	}

}
