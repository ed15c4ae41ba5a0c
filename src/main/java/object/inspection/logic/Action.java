/*
 * Parses a compact rule string into a four-letter action code, a target type, an optional
 * ten-character target code and comma-separated parameters, then applies it to a map of questions
 * keyed by code. The constructor sets every field once and execute only reads them, changing the
 * target question's visibility, text, answers or next/previous links, or showing a message through
 * DetailActivity. execute returns false after a message or for an unrecognized action on a found
 * question, and true otherwise.
 */
package object.inspection.logic;

import android.util.Log;

import datafield.src.DetailActivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import object.inspection.questions.Question;

public class Action {

	public static final String ACTION_MESSAGE = "MESG";
	public static final String ACTION_SET_LABEL = "SETL";
	public static final String ACTION_DELETE_ANSWER = "DELE";
	public static final String ACTION_HIDE = "HIDE";
	public static final String ACTION_SHOW = "SHOW";
	public static final String ACTION_LOCK_ANSWER = "LOCK";
	public static final String ACTION_UNLOCK_ANSWER = "UNLO";
	public static final String ACTION_FILTER_CHOICES = "FILT";
	public static final String ACTION_SET_UNIT = "SETU";
       public static final String ACTION_SET_ANSWER_INDEXES = "SETI";

    public static final String ACTION_SET_ANSWER_LABELS = "SETA";
	public static final String ACTION_GO_TO = "GOTO";
	public static final String ACTION_EXECUTE_CODE = "EXEC";


	public static final char TYPE_QUESTION = 'Q';
	public static final char TYPE_BLOCK = 'B';
	public static final char TYPE_NOTYPE = ':';

	private String logic = ""; // logic of the action ie : "MESG:bonjour
								// a tous"
	private String action;
	private char type;
	private String target = ""; // target (code of the line or block to
								// which apply the action)

	private String parameterLine;
	private String[] parameters;

	/**
	 * Layout is action in chars 0-3, type at 4, then either parameters from 5 on (type ':') or a
	 * target in 5-14 followed by parameters; for example "SETLQABCDEFGHIJNew label" gives action
	 * SETL, target "ABCDEFGHIJ" and parameterLine "New label". Strings shorter than 5, or shorter
	 * than 15 for a non-':' type, throw StringIndexOutOfBoundsException.
	 */
	public Action(final String _logic) {
		logic = _logic;
		action = logic.substring(0, 4);
		type = logic.charAt(4);
		if (type == TYPE_NOTYPE) {
			parameterLine = logic.substring(5);
			parameters = parameterLine.split(",");
		} else {
			target = logic.substring(5, 15);
			if (logic.length() > 15) {
				parameterLine = logic.substring(15);
				parameters = parameterLine.split(",");
			} else {
				parameterLine = "";
				parameters = new String[0];
			}
		}
	}

	public Question gettargetLine(HashMap<String, Question> lines) {
		return lines.get(target);
	}

	/**
	 * A null target, a block type and any exception raised while applying the action all end in
	 * true, so callers cannot tell them apart from success.
	 */
	public boolean execute(HashMap<String, Question> lines, Question source) {
		if (type == TYPE_QUESTION) {
			try {
				Question targetLine = lines.get(target);
				Log.i("Action", "doing Action on Line "
						+ lines.get(target));
				if (targetLine != null) {
					Log.i("Action", "doing Action " + action);
					if (action.equals(ACTION_HIDE)) {
						targetLine.setHidden(true);
					} else if (action.equals(ACTION_SHOW)) {
						targetLine.setHidden(false);
					} else if (action.equals(ACTION_LOCK_ANSWER)) {

					} else if (action.equals(ACTION_UNLOCK_ANSWER)) {

					} else if (action.equals(ACTION_SET_LABEL)) {
						targetLine.setText(parameterLine);
					} else if (action.equals(ACTION_SET_UNIT)) {

					} else if (action.equals(ACTION_SET_ANSWER_LABELS)) {
						// Each comma-separated parameter goes to setAnswer in order, one call per
						// parameter.
						for (int i = 0; i < parameters.length; i++) {
							targetLine.setAnswer(parameters[i]);
						}
					} else if (action.equals(ACTION_FILTER_CHOICES)) {

					} else if (action.equals(ACTION_SET_ANSWER_INDEXES)) {

					} else if (action.equals(ACTION_DELETE_ANSWER)) {
						targetLine.setAnswer("");
					} else if (action.equals(ACTION_GO_TO)) {
						// GOTO links the two questions both ways, so later navigation from either
						// side follows the new path.
						source.setqNext(targetLine);
						targetLine.setqPrevious(source);
					} else if (action.equals(ACTION_EXECUTE_CODE)) {
						
					} else {
						// unknown action
						return false;
					}
				}
			} catch (Exception e) {
				// failures while applying the action are ignored
			}
		} else if (type == TYPE_BLOCK) {

		} else if (type == TYPE_NOTYPE) {
			if (action.equals(ACTION_MESSAGE)) {
				try {
					// The message text is encoded with the platform charset and decoded again as
					// UTF-8 before it is shown with a single "OK" button.
					DetailActivity.displayAlertLogic(new String(parameterLine.getBytes(), "UTF-8"), "OK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// A message returns false, unlike the question actions that succeed.
				return false;
			}
		}
		return true;

	}

	public String toString() {
		return logic;
	}

}
