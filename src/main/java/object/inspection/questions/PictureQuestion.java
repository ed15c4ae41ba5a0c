/*
 * Holds a picture answer as a string, starting empty, alongside the allowLibrary flag and an
 * unused bitmap slot; the string is listed as the only answer.
 */
package object.inspection.questions;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

public class PictureQuestion extends Question {

	String answer = "";
	Bitmap bm = null;
	Boolean allowLibrary;

	protected final static String TAG = "Picture Question";

	public PictureQuestion() {
		super();
		answer = "";
	}

	public Boolean getAllowLibrary() {
	return allowLibrary;
}

	public void setAllowLibrary(Boolean allowLibrary) {
		this.allowLibrary = allowLibrary;
	}

	@Override
	public String getAnswer() {
		return answer;
	}

	@Override
	public Boolean validateAnswer() {
		return true;
	}

	@Override
	public void setAnswer(Object answer) {

		try {
			// Only a String or null passes the cast; anything else is logged and the earlier
			// answer kept.
			this.answer = (String) answer;

		} catch (Exception e) {
			Log.e(TAG, "Set Answer: " + e.getStackTrace());
		}

	}

	@Override
	public ArrayList<String> getAnswersArray() {
		ArrayList<String> arrAns = new ArrayList<String>();
		// A null answer yields an empty list and a count of zero.
		if (answer != null) {
			arrAns.add(answer);
		}
		return arrAns;
	}

	@Override
	public int getNumberOfAnswers() {
		return getAnswersArray().size();
	}

}
