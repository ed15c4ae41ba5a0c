/*
 * Holds a Likert answer as text, plus a list of labels. Its own min, max and don't-know fields
 * hide those of Question. getAnswer returns "DTK" in place of the stored text only when don't-know
 * is allowed and selected.
 */
package object.inspection.questions;

import java.util.ArrayList;

public class LikertQuestion extends Question{
	
	private String Answer_Dontknow;
	String Answer = "";
	double min;
	double max = Double.MAX_VALUE;
	Boolean allowDontKnow;
	
	public LikertQuestion() {
		super();
		// These assignments run after the field initializers, so a new instance starts with both
		// bounds at zero.
		max = 0;
		min = 0;
		Answer_Dontknow = "";
	}

	ArrayList<String> labels;

	public ArrayList<String> getLabels() {
		return labels;
	}

	public void setLabels(ArrayList<String> templabels) {
		this.labels = templabels;
	}

	@Override
	public String getAnswer() {
		String s;
		// allowDontKnow must be set before this runs, since the Boolean is unboxed here.
		if (allowDontKnow)
			if (Answer_Dontknow.equals("DTK")) {
				s = Answer_Dontknow;
			}else {
				s = Answer + "";
			}
		else {
			s = Answer + "";
		}
		return s;
	}

	@Override
	public Boolean validateAnswer() {
		return true;
	}

	@Override
	public void setAnswer(Object answer) {
		try {
			// A null argument lands in the catch and resets the answer to empty text.
			Answer = answer.toString();
		} catch (Exception e) {
			Answer = "";
		}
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
	public ArrayList<String> getAnswersArray() {
		ArrayList<String> arrAns = new ArrayList<String>();
		if (Answer != null) {
			arrAns.add(String.valueOf(Answer));
		}
		return arrAns;
	}

	@Override
	public int getNumberOfAnswers() {
		return getAnswersArray().size();
	}

	public Boolean getAllowDontKnow() {
		return allowDontKnow;
	}

	public void setAllowDontKnow(Boolean allowDontKnow) {
		this.allowDontKnow = allowDontKnow;
	}

	public String getAnswer_Dontknow() {
		return Answer_Dontknow;
	}

	public void setAnswer_Dontknow(String answer_Dontknow) {
		Answer_Dontknow = answer_Dontknow;
	}

}
