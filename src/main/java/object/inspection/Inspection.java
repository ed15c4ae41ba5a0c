/*
 * Builds the in-memory form for one inspection and holds the inspection's identifiers, times, type
 * and status. initInspectionAnswer loads the survey's blocks and their lines from the app's
 * DBstore. It turns each line into a typed Question through parseLinetoQuestion and prefills it
 * with any answer already stored for the app's current inspection UID. The questions are chained
 * in order across all blocks and kept in questionList. They are also indexed by code in
 * Global.questionsHashMap, and the ones that are not hidden go into Global.arrQuestionsSreen.
 * surveyID must be set before initInspectionAnswer, because it decides which blocks are loaded.
 */
package object.inspection;

import android.util.Log;

import datafield.src.DatafieldApplication;

import java.util.ArrayList;

import object.inspection.questions.ChoiceQuestions.MultiChoices;
import object.inspection.questions.ChoiceQuestions.SingleChoice;
import object.inspection.questions.DateQuestion;
import object.inspection.questions.GPSQuestion;
import object.inspection.questions.GenderQuestion;
import object.inspection.questions.LikertQuestion;
import object.inspection.questions.PictureQuestion;
import object.inspection.questions.Question;
import object.inspection.questions.ScaleQuestion;
import object.inspection.questions.SignQuestion;
import object.inspection.questions.SmileyQuestion;
import object.inspection.questions.TextQuestion;
import object.inspection.questions.TimeQuestion;
import object.inspection.questions.YesNoQuestion;
import object.inspection.questions.emailQuestion;
import object.inspection.questions.numberQuestion;
import object.surveystructure.Block;
import object.surveystructure.Line;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.GPS;
import utils.Global;

public class Inspection {

	/**
	 * Decides which blocks initInspectionAnswer loads, so it must be set before that call.
	 */
	int surveyID;
	int inspectionID;
	String UID;
	String name;
	String code;
	String inspectionStart;
	String inspectionEnd;
	String Answerstart;
	String AnswerEnd;
	String repeatable;
	String Inspection_type;
	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Rebuilt from scratch by initInspectionAnswer; it holds every parsed question, hidden ones
	 * included, in block order and then line order.
	 */
	ArrayList<Question> questionList;

	// List of the survey's blocks
	private ArrayList<Block> blocks;

	/**
	 * Stays null until initInspectionAnswer or setBlocks assigns it.
	 */
	public ArrayList<Block> getBlocks() {
		return blocks;
	}

	public void setBlocks(ArrayList<Block> blocks) {
		this.blocks = blocks;
	}

	public ArrayList<Question> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(ArrayList<Question> questionList) {
		this.questionList = questionList;
	}

	public String getUID() {
		return UID;
	}

	public void setUID(String uID) {
		UID = uID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getSurveyID() {
		return surveyID;
	}

	public void setSurveyID(int surveyID) {
		this.surveyID = surveyID;
	}

	public int getInspectionID() {
		return inspectionID;
	}

	public void setInspectionID(int inspectionID) {
		this.inspectionID = inspectionID;
	}

	public String getInspectionStart() {
		return inspectionStart;
	}

	public void setInspectionStart(String inspectionStart) {
		this.inspectionStart = inspectionStart;
	}

	public String getInspectionEnd() {
		return inspectionEnd;
	}

	public void setInspectionEnd(String inspectionEnd) {
		this.inspectionEnd = inspectionEnd;
	}

	public String getAnswerstart() {
		return Answerstart;
	}

	public void setAnswerstart(String answerstart) {
		Answerstart = answerstart;
	}

	public String getAnswerEnd() {
		return AnswerEnd;
	}

	public void setAnswerEnd(String answerEnd) {
		AnswerEnd = answerEnd;
	}

	public String getRepeatable() {
		return repeatable;
	}

	public void setRepeatable(String repeatable) {
		this.repeatable = repeatable;
	}

	public String getInspection_type() {
		return Inspection_type;
	}

	public void setInspection_type(String inspection_type) {
		Inspection_type = inspection_type;
	}

	/**
	 * Rebuilds the question chain for surveyID and returns whether logic is present. The result is
	 * true if the caller passed true, or if any parsed question has a logic string other than
	 * null, empty or the text "null". For example, passing false with one question whose logic is
	 * "q1=2" returns true.
	 */
	public boolean initInspectionAnswer(boolean hasLogics) {

		// Both lists are replaced rather than cleared, so a reference kept to an old list still
		// holds its old contents.
		Global.arrQuestionsSreen = new ArrayList<Question>();
		questionList = new ArrayList<Question>();

		blocks = DatafieldApplication.getInstance().DBstore.getBlocks(surveyID);
		Question qPrevious = null;
		for (int i = 0; i < blocks.size(); i++) {
			Block b = blocks.get(i);
			// Blocks are numbered from 1 in the order DBstore returns them, so the third block
			// gets 3.
			b.setIndexlocal(i + 1);

			ArrayList<Line> arrLines = DatafieldApplication.getInstance()
					.DBstore.getLines(b.getBlockID());
			// The block keeps all of its lines, including lines that produce no question.
			b.setArrLines(arrLines);
			for (int j = 0; j < arrLines.size(); j++) {

				Line l = arrLines.get(j);
				// A line whose type matches none of the branches in parseLinetoQuestion, or whose
				// option is not valid JSON, gives null and is left out.
				Question question = parseLinetoQuestion(l, b, j);
				if (question == null) {
					continue;
				}

				questionList.add(question);
				if (question.getLogics() != null
						&& !question.getLogics().equals("")
						&& !question.getLogics().equals("null")) {
					hasLogics = true;
				}

				// Keyed by the question's code so other code can look a question up by it; unlike
				// the two lists, this map is not reset here.
				Global.questionsHashMap.put(question.getCode(), question);

				// qPrevious carries over from one block to the next, so the last question of a
				// block links to the first question of the following block. The q links and the
				// normal links start out equal. Only the first question has no previous, and the
				// last question has no next.
				if (qPrevious != null) {
					qPrevious.setqNext(question);
					question.setqPrevious(qPrevious);
					qPrevious.setNormalNext(question);
					qPrevious.setqNext(question);
					question.setNormalPrevious(qPrevious);
					question.setqPrevious(qPrevious);
				}
				qPrevious = question;
				// Hidden questions, such as auto-filled DATE, TIME or GPS questions, stay in
				// questionList and in the chain but are left off the screen list.
				if (!question.isHidden()) {
					Global.arrQuestionsSreen.add(question); // Record all the
															// non hidden
															// questions, and
															// add to
															// arrQuestionScreen
				}
			}
		}

		return hasLogics;
	}

	/**
	 * Turns one Line into the Question subclass picked by its type, compared without regard to
	 * case. It returns null when no type matches or when the option text is not valid JSON. j is
	 * the line's position within its block and becomes the question's history position.
	 */
	private Question parseLinetoQuestion(Line l, Block b, int j) {
		Question question = null;
		String Answer = "";
		try {
			// The stored answer is looked up by line ID and by the UID of the app's current
			// inspection, not by this object's UID. A failed lookup is handled the same way as the
			// "empty" marker, and both end up as an empty answer.
			Answer = DatafieldApplication
					.getInstance()
					.DBstore
					.getAnswerbyQuestionID(
							l.getLineID(),
							DatafieldApplication.getInstance().getgInspection()
									.getUID());
		} catch (Exception e) {
			Log.e("checked", "In List View. Error: " + e.toString());
			Answer = "empty";
		}
		Log.i("checked", "The Answer is list view:" + Answer);
		if (Answer != null && Answer.equals("empty")) {
			Answer = "";
		}
		Log.i("checked", "parseLinetoQuestion: " + Answer);
		// An option that is null, the text "null" or empty becomes an empty object. Each branch
		// can then read it with the same get calls and fall back to its defaults through the
		// caught exceptions.
		try {
			JSONObject jsonOption = new JSONObject();
			if (l.getOption() != null
					&& !l.getOption().equalsIgnoreCase("null")
					&& !l.getOption().equalsIgnoreCase("")) {
				jsonOption = new JSONObject(l.getOption());
			}

			/***
			 * TEXT general question
			 **/
			if (l.getType().equalsIgnoreCase("SHORTTEXT")) {
				// max length
				TextQuestion q = new TextQuestion();
				// Every branch sets the same common fields (ID, text, type, block, code, logic,
				// mandatory, GPS, help, index, history position); the branches differ only in how
				// they read the answer and the option.
				q.setQuestionID(l.getLineID());
				q.setAnswer(Answer);
				q.setText(l.getText());
				q.setLogicString(l.getLogic());
				q.set_block(b);
				q.setType(l.getType());
				q.setCode(l.getCode());

				// default length 0
				q.setMaxlenght(0);

				if (l.getMandatory()) {
					q.setMandatory(true);
				} else {
					q.setMandatory(false);
				}
				// The GPS field takes the auto GPS coordinates held in Global at parse time, or
				// the fixed zero pair when the line does not ask for GPS.
				if (!l.getGps()) {
					q.setGPS("0.0000,0.0000");
				} else {
					q.setGPS(Global.setAutogpsLat + "," + Global.setAutogpsLng);
				}

				// The max length comes out as 0 when the option is empty, and as max_length when
				// the option has it. It is 1000 when the option is non-empty but max_length is
				// missing or not a number; for example, {"randomize":1} gives 1000.
				try {
					if (jsonOption.length() > 0) {
						q.setMaxlenght(jsonOption.getInt("max_length"));
					}
				} catch (Exception e) {

					q.setMaxlenght(1000);

				}

				q.setHelp(l.getHelp());
				q.setIndex(l.getIndex());
				q.setHistoryPosition(j);
				question = q;
			}

			/***
			 * Smiley
			 **/
			if (l.getType().equalsIgnoreCase("SMILEY")) {
				SmileyQuestion q = new SmileyQuestion();
				q.setQuestionID(l.getLineID());
				// Stored values "1" to "5" map to the five smileys in order, so "4" gives HAPPY.
				// Any other non-empty value maps to Default, and an empty answer leaves the answer
				// unset.
				if (Answer != null && Answer.length() > 0) {
					if (Answer.equalsIgnoreCase("1")) {
						q.setAnswer(SmileyQuestion.SMILEY.NERVOUS);
					} else if (Answer.equalsIgnoreCase("2")) {
						q.setAnswer(SmileyQuestion.SMILEY.SAD);

					} else if (Answer.equalsIgnoreCase("3")) {
						q.setAnswer(SmileyQuestion.SMILEY.SMILE);

					} else if (Answer.equalsIgnoreCase("4")) {
						q.setAnswer(SmileyQuestion.SMILEY.HAPPY);

					} else if (Answer.equalsIgnoreCase("5")) {
						q.setAnswer(SmileyQuestion.SMILEY.HEARTH);

					} else {
						q.setAnswer(SmileyQuestion.SMILEY.Default);
					}

				}
				q.setText(l.getText());
				q.setType(l.getType());
				q.setLogicString(l.getLogic());
				q.set_block(b);
				q.setCode(l.getCode());
				if (l.getMandatory()) {
					q.setMandatory(true);
				} else {
					q.setMandatory(false);
				}
				if (!l.getGps()) {
					q.setGPS("0.0000,0.0000");

				} else {
					q.setGPS(Global.setAutogpsLat + "," + Global.setAutogpsLng);
				}
				q.setHelp(l.getHelp());
				q.setIndex(l.getIndex());
				q.setHistoryPosition(j);
				question = q;
			}

			/***
			 * Email
			 **/
			if (l.getType().equalsIgnoreCase("EMAIL")) {
				emailQuestion q = new emailQuestion();
				q.setQuestionID(l.getLineID());
				q.setAnswer(Answer);
				q.setText(l.getText());
				q.setType(l.getType());
				q.setLogicString(l.getLogic());
				q.set_block(b);
				q.setCode(l.getCode());

				if (l.getMandatory()) {
					q.setMandatory(true);
				} else {
					q.setMandatory(false);
				}
				if (!l.getGps()) {
					q.setGPS("0.0000,0.0000");
				} else {
					q.setGPS(Global.setAutogpsLat + "," + Global.setAutogpsLng);

				}
				q.setHelp(l.getHelp());
				q.setIndex(l.getIndex());
				q.setHistoryPosition(j);
				question = q;
			}
			if (l.getType().equalsIgnoreCase("NUMBER")) {
				numberQuestion q = new numberQuestion();
				// Anything thrown while applying the stored answer is dropped, so the question is
				// still built, just without that answer.
				try {

					q.setQuestionID(l.getLineID());

					// A stored "DTK" sets the don't-know marker and a numeric answer of 0. The
					// allowDontKnow flag set here is always set again from the option further
					// down.
					if (Answer != null) {
						if (Answer.equals("DTK")) {
							q.setAllowDontKnow(true);
							q.setAnswer_Dontknow("DTK");
							q.setAnswer(0);
						} else {
							if (Answer.length() > 0) {
								q.setAnswer(Answer);
							}
						}

					}
				} catch (Exception e) {

				}

				q.setText(l.getText());
				q.setType(l.getType());
				q.set_block(b);
				q.setCode(l.getCode());
				q.setLogicString(l.getLogic());
				if (l.getMandatory()) {
					q.setMandatory(true);
				} else {
					q.setMandatory(false);
				}
				if (!l.getGps()) {
					q.setGPS("0.0000,0.0000");
				} else {
					q.setGPS(Global.setAutogpsLat + "," + Global.setAutogpsLng);
				}
				// allow_dontknow, max_value and min_value are read in that order, and a missing
				// key jumps straight to the catch. So max and min are set only when all three keys
				// are present. For example, {"allow_dontknow":1,"max_value":"9"} first enables
				// don't-know, then fails on min_value, and the catch turns it back off with no max
				// set.
				try {
					if (jsonOption.getInt("allow_dontknow") == 1) {
						q.setAllowDontKnow(true);
					} else {
						q.setAllowDontKnow(false);
					}

					jsonOption.getString("max_value");
					jsonOption.getString("min_value");

					q.setMax(jsonOption.getDouble("max_value"));
					q.setMin(jsonOption.getDouble("min_value"));

				} catch (JSONException e) {
					q.setAllowDontKnow(false);
				}
				q.setHelp(l.getHelp());
				q.setIndex(l.getIndex());
				q.setHistoryPosition(j);
				question = q;
			}

			if (l.getType().equalsIgnoreCase("DATE")) {
				DateQuestion q = new DateQuestion();
				q.setQuestionID(l.getLineID());
				if (Answer != null && Answer.length() > 0) {
					q.setAnswer(Answer);
				}
				q.setText(l.getText());
				q.setType(l.getType());
				q.set_block(b);
				q.setCode(l.getCode());
				q.setLogicString(l.getLogic());
				if (l.getMandatory()) {
					q.setMandatory(true);
				} else {
					q.setMandatory(false);
				}
				if (!l.getGps()) {
					q.setGPS("0.0000,0.0000");
				} else {
					q.setGPS(Global.setAutogpsLat + "," + Global.setAutogpsLng);
				}

				// An auto value of exactly 1 hides the question and sets its AutoToday flag. Any
				// other value, or a missing auto key, leaves the question visible.
				try {
					if (jsonOption.getInt("auto") == 1) {
						q.setHidden(true);
						q.setAutoToday(true);

					} else {
						q.setAutoToday(false);
					}

				} catch (Exception e) {
					q.setAutoToday(false);
				}

				q.setHelp(l.getHelp());
				q.setIndex(l.getIndex());
				q.setHistoryPosition(j);
				question = q;
			}

			if (l.getType().equalsIgnoreCase("TIME")) {
				TimeQuestion q = new TimeQuestion();
				q.setQuestionID(l.getLineID());
				if (Answer != null && Answer.length() > 0) {
					q.setAnswer(Answer);
				}
				q.setText(l.getText());
				q.setType(l.getType());
				q.set_block(b);
				q.setCode(l.getCode());
				q.setLogicString(l.getLogic());
				if (l.getMandatory()) {
					q.setMandatory(true);
				} else {
					q.setMandatory(false);
				}
				if (!l.getGps()) {
					q.setGPS("0.0000,0.0000");
				} else {
					q.setGPS(Global.setAutogpsLat + "," + Global.setAutogpsLng);
				}
				// Same auto rule as for DATE, here setting the Autonow flag.
				try {
					if (jsonOption.getInt("auto") == 1) {
						q.setHidden(true);
						q.setAutonow(true);
					} else {
						q.setAutonow(false);
					}
				} catch (Exception e) {
					q.setAutonow(false);
				}
				q.setHelp(l.getHelp());
				q.setIndex(l.getIndex());
				q.setHistoryPosition(j);
				question = q;
			}

			if (l.getType().equalsIgnoreCase("GENDER")) {
				GenderQuestion q = new GenderQuestion();
				q.setQuestionID(l.getLineID());
				// MALE and FEMALE are matched without regard to case; any other non-empty stored
				// value is taken as DTK.
				if (Answer != null && Answer.length() > 0) {
					if (Answer.equalsIgnoreCase("MALE")) {
						q.setAnswer(GenderQuestion.Gender.MALE);
					} else if (Answer.equalsIgnoreCase("FEMALE")) {
						q.setAnswer(GenderQuestion.Gender.FEMALE);
					} else {
						q.setAnswer(GenderQuestion.Gender.DTK);
					}

				}
				q.setText(l.getText());
				q.setType(l.getType());
				q.set_block(b);
				q.setCode(l.getCode());
				q.setLogicString(l.getLogic());
				if (l.getMandatory()) {
					q.setMandatory(true);
				} else {
					q.setMandatory(false);
				}
				if (!l.getGps()) {
					q.setGPS("0.0000,0.0000");
				} else {
					q.setGPS(Global.setAutogpsLat + "," + Global.setAutogpsLng);
				}
				// Only an allow_dontknow of exactly 1 enables don't-know; a missing or non-integer
				// value leaves it off.
				try {
					if (jsonOption.getInt("allow_dontknow") == 1) {
						q.setAllowDontKnow(true);
					} else {
						q.setAllowDontKnow(false);
					}
				} catch (JSONException e) {

					q.setAllowDontKnow(false);

				}
				q.setHelp(l.getHelp());
				q.setIndex(l.getIndex());
				q.setHistoryPosition(j);
				question = q;

			}

			/***
			 * TEXT GPS
			 **/
			if (l.getType().equalsIgnoreCase("GPS")) {
				GPSQuestion q = new GPSQuestion();
				q.setQuestionID(l.getLineID());
				// The stored answer must be "latitude,longitude" with both parts parseable as
				// floats. For example, "48.85,2.35" gives latitude 48.85 and longitude 2.35; any
				// parts after a second comma are ignored.
				if (Answer != null && Answer.length() > 0) {
					String[] temp = Answer.split(",");
					GPS g = new GPS();
					g.setLatitute(Float.parseFloat(temp[0]));
					g.setLongtitute(Float.parseFloat(temp[1]));
					q.setAnswer(g);
				}
				q.setText(l.getText());
				q.setType(l.getType());
				q.set_block(b);
				q.setCode(l.getCode());
				q.setLogicString(l.getLogic());
				if (l.getMandatory()) {
					q.setMandatory(true);
				} else {
					q.setMandatory(false);

				}
				if (!l.getGps()) {
					q.setGPS("0.0000,0.0000");
				} else {
					q.setGPS(Global.setAutogpsLat + "," + Global.setAutogpsLng);
				}
				// Same auto rule as for DATE, here hiding the question and setting AutoAnswer.
				try {
					if (jsonOption.getInt("auto") == 1) {
						q.setHidden(true);
						q.setAutoAnswer(true);
					} else {
						q.setAutoAnswer(false);
					}
				} catch (Exception e) {
					q.setAutoAnswer(false);
				}
				q.setHelp(l.getHelp());
				q.setIndex(l.getIndex());
				q.setHistoryPosition(j);
				question = q;
			}

			/***
			 * Likert
			 **/
			if (l.getType().equalsIgnoreCase("LIKERT")) {
				LikertQuestion q = new LikertQuestion();
				q.setQuestionID(l.getLineID());
				// As for NUMBER, a stored "DTK" becomes the don't-know marker with 0 as the value,
				// and allowDontKnow is set again from the option below.
				if (Answer != null) {
					if (Answer.equals("DTK")) {
						q.setAllowDontKnow(true);
						q.setAnswer_Dontknow("DTK");
						q.setAnswer(0);
					} else {
						if (Answer.length() > 0) {
							q.setAnswer(Answer);
						}

					}

				}
				q.setText(l.getText());
				q.setType(l.getType());
				q.set_block(b);
				q.setCode(l.getCode());
				q.setLogicString(l.getLogic());
				if (l.getMandatory()) {
					q.setMandatory(true);
				} else {
					q.setMandatory(false);
				}
				if (!l.getGps()) {
					q.setGPS("0.0000,0.0000");
				} else {
					q.setGPS(Global.setAutogpsLat + "," + Global.setAutogpsLng);
				}

				try {
					if (jsonOption.getInt("allow_dontknow") == 1) {
						q.setAllowDontKnow(true);
					} else {
						q.setAllowDontKnow(false);
					}

				} catch (JSONException e) {
					q.setAllowDontKnow(false);
				}
				// The labels object must have the keys "1" to "5". If any key is missing, or
				// labels itself is absent, the catch throws away whatever was read and uses the
				// digits "1" to "5" as labels. So a partial set, such as only "1" and "5", is not
				// kept.
				try {

					JSONObject jobj = jsonOption.getJSONObject("labels");
					ArrayList<String> templabels = new ArrayList<String>();
					Log.e("checked", "ListView: " + jobj.toString());
					templabels.add(jobj.getString("1"));
					templabels.add(jobj.getString("2"));
					templabels.add(jobj.getString("3"));
					templabels.add(jobj.getString("4"));
					templabels.add(jobj.getString("5"));
					q.setLabels(templabels);
					q.setHelp(l.getHelp());
					q.setIndex(l.getIndex());
					q.setHistoryPosition(j);
					question = q;

				} catch (Exception e) {

					// The fallback builds a fresh list and sets help, index and history position
					// again, because the try block may have failed before it reached them.
					ArrayList<String> templabels = new ArrayList<String>();
					templabels.add("1");
					templabels.add("2");
					templabels.add("3");
					templabels.add("4");
					templabels.add("5");
					q.setLabels(templabels);
					q.setHelp(l.getHelp());
					q.setIndex(l.getIndex());
					q.setHistoryPosition(j);
					question = q;
				}

			}
			/***
			 * Scale
			 **/
			if (l.getType().equalsIgnoreCase("SCALE")) {
				ScaleQuestion q = new ScaleQuestion();
				q.setQuestionID(l.getLineID());
				// A stored "DTK" sets the don't-know marker and 0 as the value; allowDontKnow is
				// then set again from the option below.
				if (Answer != null) {
					if (Answer.equals("DTK")) {
						q.setAllowDontKnow(true);
						q.setAnswer_Dontknow("DTK");
						q.setAnswer(0);
					} else {
						// A stored answer counts as given, so the view does not reset it.
						if (Answer.length() > 0) {
							q.setAnswer(Answer);
							q.setIsEdit(true);
						}

					}

				}
				q.setText(l.getText());
				q.setType(l.getType());
				if (l.getMandatory()) {
					q.setMandatory(true);
				} else {
					q.setMandatory(false);
				}
				q.set_block(b);
				q.setCode(l.getCode());
				q.setLogicString(l.getLogic());
				if (!l.getGps()) {
					q.setGPS("0.0000,0.0000");
				} else {
					q.setGPS(Global.setAutogpsLat + "," + Global.setAutogpsLng);
				}

				// If any of the five keys is missing, the catch resets every value to 0 to 10 with
				// the labels "Not Good" and "Very Good", so values read before the missing key are
				// lost. For example, {"max_value":5} ends with min 0 and max 10.
				try {
					if (jsonOption.getInt("allow_dontknow") == 1) {
						q.setAllowDontKnow(true);
					} else {
						q.setAllowDontKnow(false);
					}
					q.setMax(jsonOption.getDouble("max_value"));
					q.setMin(jsonOption.getDouble("min_value"));
					q.setLabel_min(jsonOption.getString("min_label"));
					q.setLabel_max(jsonOption.getString("max_label"));

				} catch (JSONException e) {
					q.setAllowDontKnow(false);

					q.setLabel_min("Not Good");
					q.setLabel_max("Very Good");
					q.setMax(10.0);
					q.setMin(0.0);
				}
				q.setHelp(l.getHelp());
				q.setIndex(l.getIndex());
				q.setHistoryPosition(j);
				question = q;
			}

			/***
			 * Multichoice
			 **/
			if (l.getType().equalsIgnoreCase("MULTIPLECHOICES")) {
				MultiChoices q = new MultiChoices();
				q.setQuestionID(l.getLineID());
				// The stored answer is a JSON array of choice strings, so ["Red","Blue"] gives two
				// answers. An answer that does not parse leaves the answers unset.
				if (Answer != null && Answer.length() > 0) {
					try {
						ArrayList<String> Arranswers = new ArrayList<String>();
						JSONArray arrtemp = new JSONArray(Answer);
						for (int k = 0; k < arrtemp.length(); k++) {
							Arranswers.add(arrtemp.getString(k));
						}

						q.setArrAnswers(Arranswers);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// Choices are stored as one string split on ';', so "Red;Green;Blue" gives three
				// choices.
				q.setChoicesList(l.getChoices().split(";"));

				// With an empty option, the randomize read throws, so max 20 and min 0 apply. A
				// non-empty option that lacks max_answers, min_answers or randomize also falls
				// into the catch, which replaces any max and min already read with 20 and 0.
				try {
					if (jsonOption.length() > 0) {
						q.setMax(jsonOption.getDouble("max_answers"));
						q.setMin(jsonOption.getDouble("min_answers"));
					}
					if (jsonOption.getInt("randomize") == 1) {
						q.setRandomize(true);
						// This global flag is set here but never cleared here, so it stays true
						// once any randomized multiple choice question has been parsed.
						Global.flagRandomMultichoice = true;
					} else {
						q.setRandomize(false);
					}

				} catch (JSONException e) {
					q.setRandomize(false);
					q.setMax(20.0);
					q.setMin(0.0);
				}

				q.setText(l.getText());
				q.setType(l.getType());
				if (l.getMandatory()) {
					q.setMandatory(true);
				} else {
					q.setMandatory(false);
				}

				q.set_block(b);
				q.setCode(l.getCode());
				q.setLogicString(l.getLogic());
				if (!l.getGps()) {
					q.setGPS("0.0000,0.0000");
				} else {
					q.setGPS(Global.setAutogpsLat + "," + Global.setAutogpsLng);
				}
				q.setHelp(l.getHelp());
				q.setIndex(l.getIndex());
				q.setHistoryPosition(j);
				question = q;
			}

			// Single choice
			if (l.getType().equalsIgnoreCase("SINGLECHOICE")) {
				SingleChoice q = new SingleChoice();
				q.setQuestionID(l.getLineID());
				if (Answer != null && Answer.length() > 0) {
					q.setAnswer(Answer);
				}
				// Same ';' split as for multiple choices; the stored answer is kept as the raw
				// string.
				q.setChoicesList(l.getChoices().split(";"));
				q.setText(l.getText());
				q.setType(l.getType());
				q.set_block(b);
				q.setCode(l.getCode());
				q.setLogicString(l.getLogic());
				if (l.getMandatory()) {
					q.setMandatory(true);
				} else {
					q.setMandatory(false);
				}
				if (!l.getGps()) {
					q.setGPS("0.0000,0.0000");
				} else {
					q.setGPS(Global.setAutogpsLat + "," + Global.setAutogpsLng);
				}

				try {
					if (jsonOption.getInt("randomize") == 1) {
						q.setRandomize(true);
						// Like the multiple choice flag, this global is only ever set to true
						// here.
						Global.flagRandomSinglechoice = true;
					} else {
						q.setRandomize(false);
					}

				} catch (JSONException e) {
					q.setRandomize(false);
				}
				q.setHelp(l.getHelp());
				q.setIndex(l.getIndex());
				q.setHistoryPosition(j);
				question = q;
			}
			/***
			 * Picture
			 **/
			if (l.getType().equalsIgnoreCase("PICTURE")) {
				PictureQuestion q = new PictureQuestion();
				q.setQuestionID(l.getLineID());
				if (Answer != null && Answer.length() > 0) {
					q.setAnswer(Answer);
				}
				q.setType(l.getType());
				q.setText(l.getText());
				q.set_block(b);
				q.setCode(l.getCode());
				q.setLogicString(l.getLogic());
				if (l.getMandatory()) {
					q.setMandatory(true);
				} else {
					q.setMandatory(false);
				}
				if (!l.getGps()) {
					q.setGPS("0.0000,0.0000");
				} else {
					q.setGPS(Global.setAutogpsLat + "," + Global.setAutogpsLng);
				}

				// A missing allow_library key, or a value other than the integer 1, leaves library
				// use off.
				try {
					// The allow_library option lets the picture come from the library too.
					if (jsonOption.getInt("allow_library") == 1) {
						q.setAllowLibrary(true);
					} else {
						q.setAllowLibrary(false);
					}
				} catch (Exception e) {
					q.setAllowLibrary(false);
				}
				q.setHelp(l.getHelp());
				q.setIndex(l.getIndex());
				q.setHistoryPosition(j);
				question = q;
			}

			/***
			 * Signature
			 **/
			if (l.getType().equalsIgnoreCase("SIGNATURE")) {
				// Signature lines read no option, so only the stored answer and the common fields
				// are set.
				SignQuestion q = new SignQuestion();
				q.setQuestionID(l.getLineID());
				if (Answer != null && Answer.length() > 0) {
					q.setAnswer(Answer);

				}
				q.setType(l.getType());
				q.setText(l.getText());
				q.set_block(b);
				q.setCode(l.getCode());
				q.setLogicString(l.getLogic());
				if (l.getMandatory()) {
					q.setMandatory(true);
				} else {
					q.setMandatory(false);
				}
				if (!l.getGps()) {
					q.setGPS("0.0000,0.0000");
				} else {
					q.setGPS(Global.setAutogpsLat + "," + Global.setAutogpsLng);
				}
				q.setHelp(l.getHelp());
				q.setIndex(l.getIndex());
				q.setHistoryPosition(j);
				question = q;
			}

			/***
			 * YESNO
			 **/
			if (l.getType().equalsIgnoreCase("YESNO")) {
				YesNoQuestion q = new YesNoQuestion();
				q.setQuestionID(l.getLineID());
				// YES and NO are matched without regard to case; any other non-empty stored value,
				// such as "maybe", becomes DTK.
				if (Answer != null && Answer.length() > 0) {
					if (Answer.equalsIgnoreCase("YES")) {
						q.setAnswer(YesNoQuestion.YESNO.YES);
					} else if (Answer.equalsIgnoreCase("NO")) {
						q.setAnswer(YesNoQuestion.YESNO.NO);
					} else {
						q.setAnswer(YesNoQuestion.YESNO.DTK);
					}
				}
				q.setType(l.getType());
				q.setText(l.getText());
				q.set_block(b);
				q.setCode(l.getCode());
				q.setLogicString(l.getLogic());
				if (l.getMandatory()) {
					q.setMandatory(true);
				} else {
					q.setMandatory(false);
				}
				if (!l.getGps()) {
					q.setGPS("0.0000,0.0000");
				} else {
					q.setGPS(Global.setAutogpsLat + "," + Global.setAutogpsLng);
				}
				try {
					if (jsonOption.getInt("allow_dontknow") == 1) {
						q.setAllowDontKnow(true);
					} else {
						q.setAllowDontKnow(false);
					}
				} catch (JSONException e) {

					q.setAllowDontKnow(false);

				}

				q.setHelp(l.getHelp());
				q.setIndex(l.getIndex());
				q.setHistoryPosition(j);
				question = q;
			}

		} catch (JSONException e) {
			// Reached when the option text is not valid JSON. That parse runs before every branch,
			// so question is still null and the caller skips the line.
			e.printStackTrace();
		}

		// Still null when no branch matched the line's type.
		return question;
	}
}
