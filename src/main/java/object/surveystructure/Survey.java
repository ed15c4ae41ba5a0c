/*
 * Holds a survey's ID, title, code, type, its blocks as a raw JSON array, and a zip flag. The
 * string overload of setSurveyID parses the text and falls back to 0 instead of throwing.
 */
package object.surveystructure;

import org.json.JSONArray;

public class Survey {
	int surveyID;
	String survey_title;
	String survey_code;
	String survey_type;
	JSONArray jsonBlocks;//to save the string blocks.
	/**
	 * Boxed Boolean, so getZip_file returns null until setZip_file is called.
	 */
	Boolean zip_file;
	
	public int getSurveyID() {
		return surveyID;
	}
	public void setSurveyID(int surveyID) {
		this.surveyID = surveyID;
	}
	/**
	 * Catches every exception, so null, empty, non-numeric or out-of-range text all store 0. For
	 * example, "42" stores 42 and "abc" stores 0, so 0 cannot be told apart from a failed parse.
	 */
	public void setSurveyID(String surveyID) {
		try{
			this.surveyID=Integer.parseInt(surveyID);
		}catch(Exception e)
		{
			this.surveyID=0;
		}
	}
	
	public String getSurvey_title() {
		return survey_title;
	}
	public void setSurvey_title(String survey_title) {
		this.survey_title = survey_title;
	}
	
	public String getSurvey_code() {
		return survey_code;
	}
	public void setSurvey_code(String survey_code) {
		this.survey_code = survey_code;
	}
	
	public String getSurvey_type() {
		return survey_type;
	}
	public void setSurvey_type(String survey_type) {
		this.survey_type = survey_type;
	}
	
	public JSONArray getJsonBlocks() {
		return jsonBlocks;
	}
	public void setJsonBlocks(JSONArray jsonBlocks) {
		this.jsonBlocks = jsonBlocks;
	}
	
	public Boolean getZip_file() {
		return zip_file;
	}
	public void setZip_file(Boolean zip_file) {
		this.zip_file = zip_file;
	}
	

	
}
