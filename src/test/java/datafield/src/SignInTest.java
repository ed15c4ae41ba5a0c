package datafield.src;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

	@Test
	public void emailSignInShowsTheAccountsSurveys() throws Exception {
		LoginActivity login = launch();
		type(login, R.id.txtusername, "ann@example.com");
		type(login, R.id.txtpass, "secret1");
		click(login, R.id.btnLogin);
		final ListSurveyActivity list = follow(login, ListSurveyActivity.class);
		final ListView rows = (ListView) list.findViewById(android.R.id.list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter() != null && rows.getAdapter().getCount() == 2;
			}
		});
		assertEquals(2, rows.getAdapter().getCount());
	}
}
