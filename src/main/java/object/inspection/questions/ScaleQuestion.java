/*
 * Holds a numeric scale answer as a double, with its own bounds, labels and don't-know state that
 * hide those of Question. A stored -1 means unanswered, and getAnswer replaces it with min before
 * formatting. validateAnswer checks the stored value against an inclusive range unless both bounds
 * are zero.
 */
package object.inspection.questions;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ScaleQuestion extends Question {

	int value_history;
	private String Answer_Dontknow;
	double Answer = -1;
	double min;
	double max = Double.MAX_VALUE;
	Boolean allowDontKnow;
	String label_min;
	String label_max;

	public ScaleQuestion() {
		super();
		// Both bounds at zero make validateAnswer accept any value until real bounds are set.
		max = 0;
		min = 0;
		value_history = 0;
		Answer_Dontknow = "";

	}

	public int getValue_history() {
		return value_history;
	}

	public void setValue_history(int value_history) {
		this.value_history = value_history;
	}

	public Boolean getAllowDontKnow() {
		return allowDontKnow;
	}

	public void setAllowDontKnow(Boolean allowDontKnow) {
		this.allowDontKnow = allowDontKnow;
	}

	public String getLabel_min() {
		return label_min;
	}

	public void setLabel_min(String label_min) {
		this.label_min = label_min;
	}

	public String getLabel_max() {
		return label_max;
	}

	public void setLabel_max(String label_max) {
		this.label_max = label_max;
	}

	@Override
	public double getMax() {
		return max;
	}

	@Override
	public void setMax(double max) {
		this.max = max;
	}

	@Override
	public double getMin() {
		return min;
	}

	@Override
	public void setMin(double min) {
		this.min = min;
	}

	@Override
	public String getAnswer() {
		String s;
		if (allowDontKnow)
			if (Answer_Dontknow.equals("DTK")) {
				s = Answer_Dontknow;
			}else {
				// Any answer equal to -1 is overwritten with min; with min 1 it becomes 1 and "1"
				// is returned.
				if (Answer == -1) {
					Answer = min;
				}
				// The "#" pattern prints a whole number with half-even rounding, so 2.5 gives "2"
				// and 3.5 gives "4".
				DecimalFormat df = new DecimalFormat("#");
				s = String.valueOf(df.format(Answer)) + "";
			}
		else {
			if (Answer == -1) {
				Answer = min;
			}
			DecimalFormat df = new DecimalFormat("#");
			s = String.valueOf(df.format(Answer)) + "";
		}
		return s;
	}

	@Override
	public Boolean validateAnswer() {
		if (min == 0 && max == 0) {
			return true;
		} else {
			// With min 1 and max 5, an answer of 5 passes, while 6 or an unanswered -1 fails.
			return Answer <= max && Answer >= min ? true : false;
		}

	}

	@Override
	public void setAnswer(Object answer) {
		try {
			// Text that does not parse, or null, leaves the previous value in place.
			Answer = Double.parseDouble(answer.toString());
		} catch (Exception e) {

		}

	}

	@Override
	public ArrayList<String> getAnswersArray() {
		ArrayList<String> arrAns = new ArrayList<String>();
		// A fresh list is never empty text or null, so one entry is always added. It is the raw
		// double form such as "3.0", not getAnswer's rounded text.
		if (!arrAns.equals("") && arrAns != null) {
			arrAns.add(String.valueOf(Answer));
		}
		return arrAns;
	}

	@Override
	public int getNumberOfAnswers() {
		return getAnswersArray().size();
	}

	@Override
	public String getAnswer_Dontknow() {
		return Answer_Dontknow;
	}

	@Override
	public void setAnswer_Dontknow(String answer_Dontknow) {
		Answer_Dontknow = answer_Dontknow;
	}

}
