package datafield.src;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: the survey server replacement on this machine, then the launcher screen of the
 * manifest under Robolectric, and prints what that screen shows. Run it with
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		LoginActivity login = launch();
		System.out.println("Survey server: " + server.url());
		System.out.println("Launcher screen: " + login.getClass().getSimpleName());
		print(login.getWindow().getDecorView());
	}

	static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			System.out.println("  " + v.getClass().getSimpleName() + ": "
					+ (t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]"));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
