/*
 * Builds a snapshot of one inspection answer for JSON output by copying its identifiers, last
 * question, start and end times and location. It then loads that answer's question answers from
 * the application database, keyed by the answer's UUID.
 */
package database;

import datafield.src.DatafieldApplication;

import java.util.ArrayList;

public class InspectionJSON {
	private String uid;
	private String inspection;
	private String survey;
	private String lastquestion;
	private String time_start;
	private String time_end;
	private String location;
	private ArrayList<QuestionJSON> answers;

	public InspectionJSON(InspectionAnswer inspectionAnswer) {
		this.uid = inspectionAnswer.getUUID();
		this.inspection = inspectionAnswer.getInspectionId();
		this.survey = inspectionAnswer.getSurveyId();
		this.lastquestion = inspectionAnswer.getLastquestion();
		this.time_start = inspectionAnswer.getTime_start();
		this.time_end = inspectionAnswer.getTime_end();
		this.location = inspectionAnswer.getLocation();
		// Needs DatafieldApplication.onCreate to have run first, because that is where the
		// singleton and its opened DBstore are set.
		this.answers = DatafieldApplication.getInstance().DBstore
				.getQuestions(inspectionAnswer.getUUID());
	}

	public ArrayList<QuestionJSON> getAnswers() {
		return answers;
	}

}
