/*
 * Holds one answer line as plain mutable string fields, filled and read through its setters and
 * getters. The object has no behaviour of its own beyond two text views of itself: toString gives
 * only the line id, and getContent builds a labelled multi-line dump of every stored field.
 */
package database;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;

public class Answer_Line{
	/**
	 * getContent labels this the inspection answer's UID, and the separate uuid field below the
	 * line answer's UUID.
	 */
	String UID;
	String uuid;
	String inspectionType;
	String question_type;
	String AnswerText;
	String gps;
	String lineID;
	/**
	 * Send state is stored as free text; nothing in this class limits its values.
	 */
	String sendstatus;
	String surveyID;
	String inspectionId;

	Context mContext;
	Location location;
	LocationListener local;

	public String getInspectionId() {
		return inspectionId;
	}

	public void setInspectionId(String inspectionId) {
		this.inspectionId = inspectionId;
	}

	public String getQuestion_type() {
		return question_type;
	}

	public void setQuestion_type(String question_type) {
		this.question_type = question_type;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getLineID() {
		return lineID;
	}
	
	public void setLineID(String lineID) {
		this.lineID = lineID;
	}
	
	public String getAnswerText() {
		return AnswerText;
	}

	public void setAnswerText(String answerText) {
		AnswerText = answerText;
	}
	
	public String getGps() {
		return gps;
	}
	
	public void setGps(String gps) {
		this.gps = gps;
	}

	public String getSendstatus() {
		return sendstatus;
	}

	public void setSendstatus(String sendstatus) {
		this.sendstatus = sendstatus;
	}

	public String getUID() {
		return UID;
	}

	public void setUID(String uID) {
		UID = uID;
	}


	public String getInspectionType() {
		return inspectionType;
	}

	public void setInspectionType(String type) {
		this.inspectionType = type;
	}

	public String getSurveyID() {
		return surveyID;
	}

	public void setSurveyID(String surveyID) {
		this.surveyID = surveyID;
	}

	/**
	 * Returns lineID unchanged, so it is null until setLineID has been called.
	 */
	@Override
	public String toString() {
		return lineID;
	}
	
	
	/**
	 * Unset fields print as "null" through string concatenation; with only lineID set to "7", the
	 * dump has "\nline ID:7" and "null" after every other label.
	 */
	public String getContent(){
		String string;
		string="\nUID inspection answer:"+UID;
		string+="\nUUID line answer:"+uuid;
		string+="\ntype inspection answer:"+inspectionType;
		string+="\ntype question:"+question_type;
		string+="\nanswer data:"+AnswerText;
		string+="\nanswer gps:"+gps;
		string+="\nline ID:"+lineID;
		string+="\nsurvey ID:"+surveyID;
		string+="\ninspection ID:"+inspectionId;
		
		return string;
	}

}
