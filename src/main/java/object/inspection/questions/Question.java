/*
 * Abstract base for survey questions. It stores shared metadata (code, text, help, type, bounds
 * and labels, GPS settings, block, flags), two pairs of neighbour links, and branching logic
 * parsed from JSON. Subclasses supply the answer contract and may override autoAnswer to fill
 * themselves. setLogicString is the only method with real work: it stores the raw text and
 * rebuilds logics from it.
 */
package object.inspection.questions;

import android.util.Log;

import java.util.ArrayList;

import object.inspection.logic.Action;
import object.inspection.logic.Condition;
import object.inspection.logic.Logic;
import object.surveystructure.Block;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.GPS;

public abstract class Question {
	/**
	 * The normal and q links are two independent pairs; nothing here keeps them in step, so
	 * whatever builds the sequence sets each pair.
	 */
	private Question normalNext;
	private Question normalPrevious;

	private Question qNext;
	private Question qPrevious;
	int index;
	int questionID;
	String code;
	/**
	 * Public, and hidden by private fields of the same name in LikertQuestion and ScaleQuestion,
	 * whose accessors return their own copy.
	 */
	public String Answer_Dontknow;
	public boolean hidden = false;
	String text;
	String help;
	/**
	 * Base bounds for getMin and getMax; LikertQuestion and ScaleQuestion override those accessors
	 * with their own fields, so on those types these stay untouched.
	 */
	double min;
	String label_min;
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

	double max;
	String label_max;
	String type;
	Boolean mandatory;
	/**
	 * A text setting, separate from the GPS-typed GPS_option below.
	 */
	String GPS;
	Block _block;
	int historyPosition;
	GPS GPS_option;
	boolean randomize = false;

	public boolean isRandomize() {
		return randomize;
	}

	public void setRandomize(boolean randomize) {
		this.randomize = randomize;
	}

	private String strMapView;

	public String getStrMapView() {
		return strMapView;
	}

	public void setStrMapView(String strMapView) {
		this.strMapView = strMapView;
	}

	private  Logic[] logics;

	public Logic[] getLogics() {
		return logics;
	}

	public void setLogics(Logic[] logics) {
		this.logics = logics;
	}

	public Question getNormalNext() {
		return normalNext;
	}

	public void setNormalNext(Question normalNext) {
		this.normalNext = normalNext;
	}

	public Question getNormalPrevious() {
		return normalPrevious;
	}

	public void setNormalPrevious(Question normalPrevious) {
		this.normalPrevious = normalPrevious;
	}

	public Question getqNext() {
		return qNext;
	}

	public void setqNext(Question qNext) {
		this.qNext = qNext;
	}

	public Question getqPrevious() {
		return qPrevious;
	}

	public void setqPrevious(Question qPrevious) {
		this.qPrevious = qPrevious;
	}


	String logicString;

	public String getLogicString() {
		return logicString;
	}

	/**
	 * Expects a JSON array of objects, each with "false" and "true" arrays of action strings and a
	 * "cond" array of arrays of condition strings. For example, one object whose "cond" holds one
	 * inner array of two strings, whose "true" holds one string and whose "false" is empty yields
	 * one Logic with a 1-by-2 condition grid, one true action and no false actions.
	 */
	public void setLogicString(String logicString) {
		this.logicString = logicString;
		Log.i("Question", "logic json " + logicString);
		// Null, empty or the literal text null all mean no logic and set logics to null.
		if (logicString != null && !logicString.equals("") && !logicString.equalsIgnoreCase("null")) {
			try {
				// If the text is not a JSON array, parsing fails before logics is replaced, so the
				// earlier logics stay.
				JSONArray logicsArray = new JSONArray(logicString);

				// create the logic
				logics = new Logic[logicsArray.length()];
				for (int i = 0; i < logicsArray.length(); i++) {
					// An element that is not an object ends the loop through the outer catch,
					// leaving later slots of the new array null.
					JSONObject logicJson = logicsArray.getJSONObject(i);

					Action[] actionsIfTrue;
					Action[] actionsIfFalse;
					Condition[][] conditions;

					// Each of the three sections is parsed in its own try, so a missing or
					// malformed one becomes an empty array without discarding the others.
					try {
						// get the FALSE actions
						JSONArray actionFalseJSON = logicJson.getJSONArray("false");
						actionsIfFalse = new Action[actionFalseJSON.length()];
						for (int j = 0; j < actionFalseJSON.length(); j++) {
							String actionString = actionFalseJSON.getString(j);
							actionsIfFalse[j] = new Action(actionString);
						}
					} catch (JSONException e) {
						actionsIfFalse = new Action[0];
						Log.e("Question", "error while parsing the FALSE actions" + logicString + ":" + e.getMessage());
						Log.e("Question", "trace" + Log.getStackTraceString(e));
					}

					try {
						// get the TRUE actions
						JSONArray actionTrueJSON = logicJson.getJSONArray("true");
						actionsIfTrue = new Action[actionTrueJSON.length()];
						for (int j = 0; j < actionTrueJSON.length(); j++) {
							String actionString = actionTrueJSON.getString(j);
							actionsIfTrue[j] = new Action(actionString);
						}
					} catch (JSONException e) {
						actionsIfTrue = new Action[0];
						Log.e("Question", "error while parsing the TRUE actions" + logicString + ":" + e.getMessage());
						Log.e("Question", "trace" + Log.getStackTraceString(e));
					}

					try {
						// get the CONDITIONS
						JSONArray conditionJSON = logicJson.getJSONArray("cond");
						conditions = new Condition[conditionJSON.length()][];
						for (int j = 0; j < conditionJSON.length(); j++) {
							JSONArray conditionJSONInsideArray = conditionJSON.getJSONArray(j);
							conditions[j] = new Condition[conditionJSONInsideArray.length()];
							for (int k = 0; k < conditionJSONInsideArray.length(); k++) {

								String condString = conditionJSONInsideArray.getString(k);
								conditions[j][k] = new Condition(condString);

							}
						}
					} catch (JSONException e) {
						// A failure partway through the grid drops rows already parsed, since the
						// whole section falls back to empty.
						conditions = new Condition[0][0];
						Log.e("Question", "error while parsing the CONDITIONS " + logicString + ":" + e.getMessage());
						Log.e("Question", "trace" + Log.getStackTraceString(e));
					}

					Logic oneLogic = new Logic();
					oneLogic.setActionsIfFalse(actionsIfFalse);
					oneLogic.setActionsIfTrue(actionsIfTrue);
					oneLogic.setConditions(conditions);
					logics[i] = oneLogic;
				}
			} catch (JSONException e) {
				Log.e("Question", "error while parsing the LOGIC" + logicString + ":" + e.getMessage());
				Log.e("Question", "trace" + Log.getStackTraceString(e));
			}
		} else {
			Log.i("Question", "no logic for this question");
			logics = null;
		}
	}

	Boolean isEdit = false;

	public double getMin() {
		return min;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public int getQuestionID() {
		return questionID;
	}

	public abstract String getAnswer();

	/**
	 * setAnswer takes an untyped Object, so each subclass converts it itself and decides what
	 * input of the wrong kind does.
	 */
	public abstract void setAnswer(Object answer);

	public abstract Boolean validateAnswer();

	public abstract int getNumberOfAnswers();

	public abstract ArrayList<String> getAnswersArray();

	public void setQuestionID(int questionID) {
		this.questionID = questionID;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Block get_block() {
		return _block;
	}

	public void set_block(Block _block) {
		this._block = _block;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Boolean getMandatory() {
		return mandatory;
	}

	public void setMandatory(Boolean mandatory) {
		this.mandatory = mandatory;
	}

	public String getGPS() {
		return GPS;
	}

	public void setGPS(String gPS) {
		GPS = gPS;
	}

	public int getHistoryPosition() {
		return historyPosition;
	}

	public void setHistoryPosition(int historyPosition) {
		this.historyPosition = historyPosition;
	}

	public GPS getGPS_option() {
		return GPS_option;
	}

	public void setGPS_option(GPS gPS_option) {
		GPS_option = gPS_option;
	}

	/**
	 * Does nothing by default; DateQuestion and GPSQuestion override it to fill their answer
	 * without user input.
	 */
	public void autoAnswer() {
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public Boolean getIsEdit() {
		return isEdit;
	}

	public void setIsEdit(Boolean isEdit) {
		this.isEdit = isEdit;
	}

	public String getAnswer_Dontknow() {
		return Answer_Dontknow;
	}

	public void setAnswer_Dontknow(String answer_Dontknow) {
		Answer_Dontknow = answer_Dontknow;
	}

}
