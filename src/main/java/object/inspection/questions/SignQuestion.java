/*
 * Holds a signature answer as a string, starting empty and set only from a String argument; it is
 * listed as the sole answer when non-null.
 */
package object.inspection.questions;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import java.util.ArrayList;

public class SignQuestion extends Question {

	String Answer = "";
	private Bitmap bm = null;
	private Bitmap bmCopy = null;
	ImageView imgTry;

	private final static String TAG = "SIGN QUESTION";

	@Override
	public String getAnswer() {
		return Answer;
	}

	@Override
	public Boolean validateAnswer() {
		return true;
	}

	@Override
	public void setAnswer(Object answer) {

		try {
			// A non-String argument fails the cast, is logged, and leaves the previous answer.
			Answer = (String) answer;

		} catch (Exception e) {
			Log.e(TAG, "Set Answer: " + e.getStackTrace());
		}

	}

	@Override
	public ArrayList<String> getAnswersArray() {
		ArrayList<String> arrAns = new ArrayList<String>();
		if (Answer != null) {
			arrAns.add(Answer);
		}
		return arrAns;
	}

	@Override
	public int getNumberOfAnswers() {
		return getAnswersArray().size();
	}

}
