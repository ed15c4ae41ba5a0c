/*
 * Robolectric tests of the survey list screen, built on AppTest's server replacement and its
 * sign-in, follow and waiting helpers. A test signs in, then acts on the list through a swipe, a
 * context item, a key, a click or a dialog button. It then checks the rows, the shared
 * preferences, the toasts, the database or the downloaded files. AppTest resets Global's sign-in
 * fields and the datafield.server property before each test, which matters here because one test
 * points that property at a proxy and never sets it back. Several tests reuse helpers from
 * SignInTest, AnswerTest and SendTest.
 */
package datafield.src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import services.SendProcess;
import utils.Global;
import utils.SharedPref;

@RunWith(RobolectricTestRunner.class)
public class ListJobsTest extends AppTest {

	/**
	 * Runs once, before any test of the class, and sets SendProcess's sleep time to the largest
	 * long for all of them.
	 */
	@BeforeClass
	public static void sendOnlyWhenAsked() {
		SendProcess.SLEEP_TIME = Long.MAX_VALUE;
	}

	/**
	 * Reads the refresh listener from the SwipeRefreshLayout's private mListener field by
	 * reflection and calls it, so a refresh runs without a touch gesture; if that field is
	 * renamed, getDeclaredField throws NoSuchFieldException and every test using swipe fails.
	 * Callers wait with waitFor or rowsOf afterwards.
	 */
	static void swipe(ListSurveyActivity list) throws Exception {
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(list.mSwipeRefreshLayout)).onRefresh();
	}

	/**
	 * The item carries the given title, and its menu info is an AdapterContextMenuInfo with a null
	 * target view, the given position and id 0, the shape a long press on a list row yields; each
	 * getMenuInfo call makes a new info object.
	 */
	static MenuItem contextItem(final String title, final ListView rows, final int position) {
		RoboMenuItem item = new RoboMenuItem() {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
		item.setTitle(title);
		return item;
	}

	/** Starts the first survey and goes back to the list: it shows as "continue". */
	static ListSurveyActivity startAndLeave(ListSurveyActivity list) throws Exception {
		// Opens row 0, and the top bar's home button then starts a new ListSurveyActivity, which
		// is returned; callers replace their old reference with it.
		DetailActivity d = AnswerTest.open(list, 0);
		click(d, R.id.btn_home_topbar);
		return follow(d, ListSurveyActivity.class);
	}

	@Test
	public void refreshSignsInAgainWhenTheSessionExpired() throws Exception {
		ListSurveyActivity list = signIn();
		final String before = Global.sessionID;
		// The new server on the same port no longer knows the old sessionID, so the wait below
		// ends only once Global.sessionID has changed, and the last check ties that new value to
		// the one saved in SharedPref.
		restartServer();
		swipe(list);
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return !Global.sessionID.equals(before);
			}
		});
		SignInTest.rowsOf(list, 2);
		assertEquals(Global.sessionID, new SharedPref(list).getSessionID());
	}

	@Test
	public void refreshByAccountCodeShowsTheServersMessage() throws Exception {
		ListSurveyActivity list = signInWithCode();
		SignInTest.rowsOf(list, 2);
		// With EMPTY1 stored in SharedPref, the test expects the refresh to bring the SURVEY_EMPTY
		// toast and zero rows.
		new SharedPref(list).saveCode("EMPTY1");
		swipe(list);
		SignInTest.waitForToast(list.getString(R.string.SURVEY_EMPTY));
		SignInTest.rowsOf(list, 0);

		// a later refresh that succeeds shows no message of the failed one
		int shown = ShadowToast.shownToastCount();
		// The toast count is taken before this refresh, so an equal count afterwards, e.g. 1
		// before and 1 after, means the successful refresh showed no toast.
		new SharedPref(list).saveCode("ACME1");
		swipe(list);
		SignInTest.rowsOf(list, 2);
		assertEquals(shown, ShadowToast.shownToastCount());
	}

	@Test
	public void longPressDeletesAnAnsweredRowAndCopiesTheDatabase() throws Exception {
		ListSurveyActivity list = startAndLeave(signIn());
		ListView rows = SignInTest.rowsOf(list, 3);
		// After startAndLeave there are three rows, the sample's two plus the started one, and row
		// 2 shows the continue icon; getView gets no recycled view, so the row is built fresh.
		assertEquals(View_VISIBLE, rows.getAdapter().getView(2, null, rows).findViewById(R.id.imagecontinute).getVisibility());
		list.onContextItemSelected(contextItem("Delete", rows, 2));
		SignInTest.rowsOf(list, 2);

		// The same ListView is used after the delete; the test only checks that a non-empty
		// DATAFIELD file exists under datafieldRoot.
		list.onContextItemSelected(contextItem("Copy database", rows, 0));
		assertTrue(new File(DatafieldApplication.getInstance().datafieldRoot, "DATAFIELD").length() > 0);
	}

	/**
	 * Gives View.VISIBLE a short name, since android.view.View is not imported in this file.
	 */
	static final int View_VISIBLE = android.view.View.VISIBLE;

	@Test
	public void loopModeRestartsTheInspectionAfterItsLastQuestion() throws Exception {
		ListSurveyActivity list = SendTest.signInAndDownload();
		// The first dropdown entry toggles loop mode through a dialog confirmed with its neutral
		// button; afterwards the preference is on and the entry's label offers to disable it.
		click(list, R.id.dropdown_alt1);
		SendTest.clickButton(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(new SharedPref(list).getLoopModeActiv());
		assertEquals(list.getString(R.string.loop_disable),
				((TextView) list.findViewById(R.id.dropdown_alt1)).getText().toString());

		DetailActivity d = AnswerTest.open(list, 1);
		String firstPass = DatafieldApplication.getInstance().getgInspection().getUID();
		click(d, R.id.yesno_view_btnYes);
		d = follow(d, DetailActivity.class);
		click(d, R.id.btnNext);
		// Moves the main looper's clock three seconds ahead, so posts delayed by up to that long
		// run before the next screen is followed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		d = follow(d, DetailActivity.class);
		assertEquals("Is the shop open?", AnswerTest.title(d));
		// The first pass stays in the database with status 10, the status the logout test inserts
		// for an answer waiting to be sent, and a new inspection UID replaces it in the
		// application.
		assertEquals(10, DatafieldApplication.getInstance().DBstore.getStatus(firstPass));
		assertNotEquals(firstPass, DatafieldApplication.getInstance().getgInspection().getUID());
	}

	@Test
	public void logoutClearsTheSignInUnlessAnswersWaitToBeSent() throws Exception {
		ListSurveyActivity list = signIn();
		// A back key press, confirmed with the dialog's neutral button, leads to the sign-in
		// screen, with the stored user name and session empty and no open Facebook session.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		SendTest.clickButton(DialogInterface.BUTTON_NEUTRAL);
		follow(list, LoginActivity.class);
		SharedPref prefs = new SharedPref(list);
		assertEquals("", prefs.getUserName());
		assertEquals("", prefs.getSessionID());
		assertFalse(com.facebook.Session.getActiveSession().isOpened());

		list = signIn();
		// An answer with status 10 now waits in the database, so after the logout confirmation a
		// progress dialog shows and the stored session is kept.
		DatafieldApplication.getInstance().DBstore.insertInspectionAnswer(list.listAllInspections.get(0), "pending", 10);
		click(list, R.id.btn_logout);
		SendTest.clickButton(DialogInterface.BUTTON_NEUTRAL);
		ProgressDialog notice = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertFalse(new SharedPref(list).getSessionID().equals(""));
	}

	@Test
	public void keyIconOpensTheSignInScreen() throws Exception {
		ListSurveyActivity list = signInWithCode();
		click(list, R.id.imgloginKey);
		LoginActivity again = follow(list, LoginActivity.class);
		assertFalse(again.isFinishing());
		assertEquals(View_VISIBLE, again.findViewById(R.id.btnLogin).getVisibility());
	}

	@Test
	public void startedOneTimeInspectionsAllLeaveTheAvailablePart() throws Exception {
		// Serves two surveys of one SHORTTEXT line each with repeatable "false": inspections 200
		// and 201 on surveys 10 and 11, line ids 201 and 211.
		serveOwn("false", new String[][] { { "SHORTTEXT" } }, new String[][] { { "SHORTTEXT" } });
		ListSurveyActivity list = signIn(2);
		// Each pass drains the background queue so the refresh has delivered its rows before row 0
		// is opened and left.
		for (int started = 0; started < 2; started++) {
			// the first available row, once the list's refresh is done
			drainBackground();
			list = startAndLeave(list);
		}
		drainBackground();
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// Starting both one-time inspections still gives two rows, not the three that starting a
		// sample inspection gives in the delete test, and both rows show the continue icon.
		assertEquals(2, rows.getAdapter().getCount());
		for (int row = 0; row < 2; row++) {
			assertEquals(View_VISIBLE, rows.getAdapter().getView(row, null, rows).findViewById(R.id.imagecontinute).getVisibility());
		}
	}

	/** The list as the review screen opens it again, with no refresh. */
	static ListSurveyActivity reopen() {
		// Starts a new list directly, with the extra autorefresh set to false.
		return start(ListSurveyActivity.class, new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				ListSurveyActivity.class).putExtra("autorefresh", false));
	}

	@Test
	public void downloadedResourcesAreNotFetchedAgainWhenTheListOpensAgain() throws Exception {
		SendTest.signInAndDownload();
		File instructions = new File(DatafieldApplication.getInstance().datafieldRoot, "instructions.txt");
		// Deleted after the first download; its staying absent after the reopen and a drained
		// background queue shows the resources are not fetched again.
		instructions.delete();
		reopen();
		drainBackground();
		assertFalse(instructions.exists());
	}

	@Test
	public void aResourcesDownloadCutOffIsTriedAgain() throws Exception {
		SendTest.signInAndDownload();
		File root = new File(DatafieldApplication.getInstance().datafieldRoot);
		new File(root, "survey_2.zip").delete();
		final File instructions = new File(root, "instructions.txt");
		instructions.delete();
		final int[] served = { 0 };
		HttpServer cutting = cutZips(served);
		// Points the datafield.server property at the proxy; it is not restored here, but AppTest
		// sets it again before the next test.
		System.setProperty("datafield.server", "http://127.0.0.1:" + cutting.getAddress().getPort() + "/");
		final ListSurveyActivity list = reopen();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return served[0] > 0 && !list.isDownloading;
			}
		});
		// the connection is back: the list tries again by itself
		served[0] = -1;
		// The retry counts only once instructions.txt reaches the stub copy's full length; within
		// returns false after 20 seconds instead of throwing, and assertTrue turns that into the
		// failure.
		final long whole = new File("stubs/surveyserver/zip/2/instructions.txt").length();
		assertTrue(within(20000, new Callable<Boolean>() {
			public Boolean call() {
				return instructions.length() == whole;
			}
		}));
		cutting.stop(0);
	}

	/**
	 * Passes the survey zips on from the server replacement, cut off early and counted in
	 * served[0], until that count is set to -1.
	 */
	HttpServer cutZips(final int[] served) throws Exception {
		final HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/apis/v2/zip/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// The request path starts with a slash, so substring(1) drops it before it is
				// appended to server.url(), which ends in a slash.
				HttpURLConnection pass = (HttpURLConnection) new URL(server.url()
						+ ex.getRequestURI().getPath().substring(1)).openConnection();
				byte[] zip = pass.getInputStream().readAllBytes();
				ex.getResponseHeaders().add("Content-Disposition", pass.getHeaderField("Content-Disposition"));
				// The full length is declared, but while served[0] is zero or more only a quarter
				// is written, e.g. 1000 bytes of a 4000-byte zip, so the client sees the body cut
				// off. Once served[0] is -1, the whole zip goes through and the count stays -1.
				ex.sendResponseHeaders(200, zip.length);
				boolean cut = served[0] >= 0;
				ex.getResponseBody().write(zip, 0, cut ? zip.length / 4 : zip.length);
				served[0] += cut ? 1 : 0;
				ex.close();
			}
		});
		proxy.start();
		return proxy;
	}

	@Test
	public void aRowWithACodeShowsItAfterARowWithout() throws Exception {
		ListSurveyActivity list = signIn();
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// Row 0 is built with the code "null", then its view is passed back as the recycled view
		// for row 1, so the code label has to turn visible again on reuse.
		list.listAllInspections.get(0).setCode("null");
		android.view.View row = rows.getAdapter().getView(0, null, rows);
		row = rows.getAdapter().getView(1, row, rows);
		assertEquals(View_VISIBLE, row.findViewById(R.id.labelSurveyCode).getVisibility());
	}

	@Test
	public void theQueuedSurveysResourcesAreDownloadedThoughAReloadEmptiesTheList() throws Exception {
		SendTest.signInAndDownload();
		final File root = new File(DatafieldApplication.getInstance().datafieldRoot);
		new File(root, "survey_2.zip").delete();
		new File(root, "instructions.txt").delete();
		// the list opens again while a slow task holds the refresh back: the download is queued
		CountDownLatch busy = busyBackground();
		ActivityController<ListSurveyActivity> list = Robolectric.buildActivity(ListSurveyActivity.class).setup();
		// The block holds the server object's monitor until after the pause and resume, and the
		// inner comments rely on the server's reply waiting for that monitor.
		synchronized (server) {
			// the refresh then empties the inspection table and waits for the server's reply
			busy.countDown();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return DatafieldApplication.getInstance().DBstore.getInspections().isEmpty();
				}
			});
			// the user leaves and comes back meanwhile: the list is rebuilt from the empty table
			list.pause().resume();
		}
		// Passes only once instructions.txt is written again, though the inspection table was
		// emptied while that download waited.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new File(root, "instructions.txt").isFile();
			}
		});
	}
}
