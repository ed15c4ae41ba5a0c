package datafield.src;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import surveyserver.SurveyServer;
import utils.Global;

/** Starts the survey server replacement and drives the app from its launcher, as a user. */
public abstract class AppTest {
	protected SurveyServer server;
	protected File received;

	@Before
	public void startServer() throws Exception {
		received = new File(RuntimeEnvironment.getApplication().getCacheDir(), "received");
		server = new SurveyServer(new File("stubs/surveyserver/data.json"), received);
		server.start(0);
		System.setProperty("datafield.server", server.url());
		Global.sessionID = "";
		Global.login = 0;
		Global.allow3G = false;
		ListSurveyActivity.Err_Code = "";
	}

	/** A new server on the same address: it knows no session any more. */
	protected void restartServer() throws Exception {
		restartServer(new File("stubs/surveyserver/data.json"));
	}

	protected void restartServer(File data) throws Exception {
		int port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/", "$1"));
		server.stop();
		server = new SurveyServer(data, received);
		server.start(port);
	}

	/**
	 * Serves the sample account with inspections of its own instead of the sample's: one per
	 * survey given, each line of a survey as {type, options, logic, choices} (the last ones may be
	 * left out). Line ids are 201, 202... in the first survey, 211... in the second; codes are
	 * R0 or R1 and the line's number on eight digits.
	 */
	protected void serveOwn(String repeatable, String[][]... surveys) throws Exception {
		File sample = new File("stubs/surveyserver/data.json");
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(sample.toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		JsonArray ids = new JsonArray();
		for (int s = 0; s < surveys.length; s++) {
			JsonArray lines = new JsonArray();
			for (int i = 0; i < surveys[s].length; i++) {
				String[] l = surveys[s][i];
				JsonObject line = new JsonObject();
				line.addProperty("id", 201 + 10 * s + i);
				line.addProperty("index", i + 1);
				line.addProperty("code", String.format("R%d%08d", s, i + 1));
				line.addProperty("text", l[0] + " " + (i + 1));
				line.addProperty("line_type", l[0]);
				line.addProperty("options", l.length > 1 ? l[1] : "");
				line.addProperty("logic", l.length > 2 ? l[2] : "");
				line.addProperty("choices", l.length > 3 ? l[3] : "");
				line.addProperty("help", "");
				line.addProperty("gps", false);
				line.addProperty("mandatory", false);
				lines.add(line);
			}
			JsonObject block = new JsonObject();
			block.addProperty("id", 100 + s);
			block.addProperty("block_index", 1);
			block.addProperty("block_title", "Own");
			block.addProperty("block_type", "NORMAL");
			block.add("survey_lines", lines);
			JsonObject survey = new JsonObject();
			survey.addProperty("id", 10 + s);
			survey.addProperty("survey_title", "Own survey " + s);
			survey.addProperty("survey_code", "OWN" + s);
			survey.addProperty("survey_type", "PRIVATE");
			survey.addProperty("zip_file", false);
			survey.add("survey_blocks", new JsonArray());
			survey.getAsJsonArray("survey_blocks").add(block);
			data.getAsJsonArray("surveys").add(survey);
			JsonObject inspection = new JsonObject();
			inspection.addProperty("id", 200 + s);
			inspection.addProperty("survey_id", 10 + s);
			inspection.addProperty("start_date", "2026-01-01T08:00:00");
			inspection.addProperty("end_date", "2099-12-31T18:00:00");
			inspection.addProperty("ins_type", "PRIVATE");
			inspection.addProperty("repeatable", repeatable);
			data.getAsJsonArray("inspections").add(inspection);
			ids.add(200 + s);
		}
		data.getAsJsonArray("tags").get(0).getAsJsonObject().add("inspections", ids);
		File own = new File(received.getParentFile(), "own.json");
		Files.write(own.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		restartServer(own);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		T activity = controller.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The launcher screen, as the host starts it from the manifest. */
	protected static LoginActivity launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("datafield.src");
		return start(LoginActivity.class, launcher);
	}

	/** Signs in with the sample account's email and password: the list shows its two surveys. */
	protected static ListSurveyActivity signIn() throws Exception {
		return signIn(2);
	}

	/** Signs in with the sample account's email and password: the list shows that many rows. */
	protected static ListSurveyActivity signIn(int rows) throws Exception {
		LoginActivity login = launch();
		type(login, R.id.txtusername, "ann@example.com");
		type(login, R.id.txtpass, "secret1");
		click(login, R.id.btnLogin);
		ListSurveyActivity list = follow(login, ListSurveyActivity.class);
		SignInTest.rowsOf(list, rows);
		// the list's own refresh ends and its rows are drawn before a row is opened
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list;
	}

	/** Signs in with the sample account code. */
	protected static ListSurveyActivity signInWithCode() throws Exception {
		LoginActivity login = launch();
		type(login, R.id.txtusername, "ACME1");
		click(login, R.id.btnLogin);
		return follow(login, ListSurveyActivity.class);
	}

	/** Opens the screen that activity started last, waiting for background work first. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(final Activity from, Class<T> screen) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		if (!next[0].getComponent().getClassName().equals(screen.getName())) {
			throw new AssertionError("opened " + next[0].getComponent().getClassName());
		}
		return start(screen, next[0]);
	}

	/** Runs the main looper until the condition holds (background tasks run meanwhile). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		if (!within(10000, condition)) {
			throw new AssertionError("timed out");
		}
	}

	protected static boolean within(long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	/** Keeps the queue of background tasks busy, as a slow task does, until the latch is counted down. */
	protected static CountDownLatch busyBackground() {
		final CountDownLatch busy = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					busy.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return null;
			}
		}.execute();
		return busy;
	}

	/** Waits until the background tasks queued so far have run and delivered their results. */
	protected static void drainBackground() throws Exception {
		final boolean[] done = { false };
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				done[0] = true;
			}
		}.execute();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	protected static void click(Activity screen, int id) {
		View v = screen.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
