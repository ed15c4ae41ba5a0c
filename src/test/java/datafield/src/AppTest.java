package datafield.src;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
		int port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/", "$1"));
		server.stop();
		server = new SurveyServer(new File("stubs/surveyserver/data.json"), received);
		server.start(port);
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
		LoginActivity login = launch();
		type(login, R.id.txtusername, "ann@example.com");
		type(login, R.id.txtpass, "secret1");
		click(login, R.id.btnLogin);
		ListSurveyActivity list = follow(login, ListSurveyActivity.class);
		SignInTest.rowsOf(list, 2);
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

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	protected static void click(Activity screen, int id) {
		View v = screen.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
