/*
 * Holds a location answer as a GPS object plus its string form. Either setAnswer or autoAnswer
 * fills both; autoAnswer reads the last best location from the shared location thread. getAnswer
 * builds "latitude,longitude" from the object, while getAnswersArray uses the string form. That
 * string starts empty and is never null, so getNumberOfAnswers is always one.
 */
package object.inspection.questions;

import android.location.Location;
import android.location.LocationListener;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import utils.GPS;
import utils.Global;

public class GPSQuestion extends Question {

	String Answer = "";

	GPS AnswerGPS;
	Boolean autoAnswer;
	LocationListener local;

	public Boolean getAutoAnswer() {
		// Reading this option also raises the shared auto-GPS flag as a side effect.
		Global.flagautoGPS = true;
		return autoAnswer;
	}

	public void setAutoAnswer(Boolean autoAnswer) {
		this.autoAnswer = autoAnswer;
	}

	@Override
	public String getAnswer() {
		if (AnswerGPS != null)
			return AnswerGPS.getLatitute() + "," + AnswerGPS.getLongtitute();
		else
			return null;
	}

	@Override
	public Boolean validateAnswer() {
		return true;
	}

	@Override
	public void setAnswer(Object gps) {

		try {
			// A non-GPS argument fails the cast and is ignored, leaving both fields as they were.
			AnswerGPS = (GPS) gps;
			Answer = String.valueOf(AnswerGPS);
		} catch (Exception e) {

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

	@Override
	public void autoAnswer() {
		// Rounds to at most four decimals with US symbols, so the separator is a dot that
		// Double.valueOf can parse; for example 45.123456 becomes 45.1235.
		DecimalFormat df = new DecimalFormat("#.####");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
		df.setDecimalFormatSymbols(dfs);
		Location location = Global.locationThread.getLastBestLocation();
		GPS gps = new GPS();
		try {
			gps.setLatitute(Double.valueOf(df.format(location.getLatitude())));
			gps.setLongtitute(Double.valueOf(df.format(location.getLongitude())));
			AnswerGPS = gps;
			Answer = String.valueOf(AnswerGPS);
		} catch (NullPointerException e) {
			Log.e("gpsquestion", "exception " + Log.getStackTraceString(e));
			AnswerGPS = null;
			Answer = "";
		}

	}

}
