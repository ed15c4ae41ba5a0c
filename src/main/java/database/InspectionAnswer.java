/*
 * Plain mutable holder for one INSPECTIONANSWER row. Every field is a String that stays null until
 * its setter runs, and nothing is parsed or checked here, so times stay in whatever text form the
 * table gave.
 */
package database;

/**
 * One answered inspection, as read from the INSPECTIONANSWER table to be sent.
 */
public class InspectionAnswer {
	/**
	 * Package-private fields, so classes in the database package can fill them without the
	 * setters.
	 */
	String UUID;
	String inspectionId;
	String surveyId;
	String inspectionType;
	String time_start;
	String time_end;
	String location;
	String status;
	String lastquestion;

	public String getUUID() {
		return UUID;
	}
	public void setUUID(String uUID) {
		UUID = uUID;
	}
	public String getInspectionId() {
		return inspectionId;
	}
	public void setInspectionId(String inspectionId) {
		this.inspectionId = inspectionId;
	}
	public String getSurveyId() {
		return surveyId;
	}
	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}
	public void setInspectionType(String inspectionType) {
		this.inspectionType = inspectionType;
	}
	public String getTime_start() {
		return time_start;
	}
	public void setTime_start(String time_start) {
		this.time_start = time_start;
	}
	public String getTime_end() {
		return time_end;
	}
	public void setTime_end(String time_end) {
		this.time_end = time_end;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * No setter exists for lastquestion, so only code in this package can fill it.
	 */
	public String getLastquestion() {
		return lastquestion;
	}
}
