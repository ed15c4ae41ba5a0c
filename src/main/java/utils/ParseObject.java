/*
 * Turns server JSON arrays into Survey, Inspection, Block and Line objects and writes each one
 * through a DBStore. parseSurveys drives the nesting: it inserts a survey and passes its block
 * array and id to ParseBlock, which inserts each block and hands its line array, together with the
 * block, to ParseLines, so survey and block ids flow down to every line. Inspections are parsed
 * separately by ParseInspections. A JSON error inside a record does not skip it: the partly filled
 * object is still inserted, and parsing goes on with the next element.
 */
package utils;

import android.content.Context;
import android.util.Log;

import database.DBStore;

import object.inspection.Inspection;
import object.surveystructure.Block;
import object.surveystructure.Line;
import object.surveystructure.Survey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseObject {
    
	/**
	 * Used only to build a DBStore when none was supplied.
	 */
	Context context;
    
    /**
     * JSON keys read from the server objects; ID and INSPECTIONID both name the same id key.
     */
    final String SURVEY_TITLE = "survey_title";
	final String SURVEY_CODE = "survey_code";
	final String SURVEY_TYPE = "survey_type";
	final String ID = "id";
	final String BLOCK = "survey_blocks";
	final String ENDDATE = "end_date";
	final String STARTDATE = "start_date";
	final String REPEATABLE = "repeatable";
	final String SURVEYID = "survey_id";
	final String INSPECTIONID = "id";
	final String INS_TYPE = "ins_type";
	final String LINE_TYPE = "line_type";
	final String BLOCKTITLE = "block_title";
	final String BLOCKTYPE = "block_type";
	final String BLOCKINDEX = "block_index";
	final String LINES = "survey_lines";
	final String CODE = "code";
	final String TEXT = "text";
	final String CHOICES = "choices";
	final String INDEX = "index";
	final String HELP = "help";
	final String HIDE = "hide";
	final String MANDATORY = "mandatory";
	final String GPS = "gps";
	final String OPTIONS = "options";
	final String LOGIC = "logic";
	final String LINK = "link_video";
	final String FORM_FILE = "form_file";
	final String ZIP_FILE = "zip_file";
	
	DBStore DB;
	/**
	 * The store may be null; parseSurveys and ParseInspections then create and open one and keep
	 * it in DB for later calls.
	 */
	public ParseObject(Context mcontext, DBStore _DB){
		this.context = mcontext;
		this.DB = _DB;
	}
    public void parseSurveys(JSONArray arrSurveys){
    	for(int i=0; i< arrSurveys.length(); i++){
    		Survey survey = new Survey();
    		try {
				JSONObject jobject = arrSurveys.getJSONObject(i);
				Log.e("survey","Parse Object" +jobject.toString());
				survey.setSurvey_title(jobject.getString(SURVEY_TITLE));
                survey.setSurvey_code(jobject.getString(SURVEY_CODE));
                survey.setSurvey_type(jobject.getString(SURVEY_TYPE));
                survey.setSurveyID(jobject.getInt(ID));
                
                survey.setJsonBlocks(jobject.getJSONArray(BLOCK));
                // Read after the blocks are set, so a missing zip_file still leaves the blocks on
                // the survey for the catch branch.
                survey.setZip_file(jobject.getBoolean(ZIP_FILE));
                if(DB!=null){
                	DB.insertSurvey(survey);
                }
                else{
                	DB = new DBStore(context);
                	DB.openDB();
                	DB.insertSurvey(survey);
                }
                Log.e("survey name",survey.getSurvey_title());
                ParseBlock(survey.getJsonBlocks(), survey.getSurveyID());
			} catch (JSONException e) {
				// On any JSON error the survey is still inserted, with zip_file false and whatever
				// fields were read, and its blocks are parsed if they were set.
				survey.setZip_file(false);
				if(DB==null){
					DB = new DBStore(context);
					DB.openDB();
				}
				DB.insertSurvey(survey);
				ParseBlock(survey.getJsonBlocks(), survey.getSurveyID());
				e.printStackTrace();
				
				
			}
    	}
    }
           
          

    public void ParseInspections(JSONArray arrinspections){
    	for(int i = 0; i< arrinspections.length();i++){
    		Inspection inspection = new Inspection();
    		try {
				JSONObject jobj = arrinspections.getJSONObject(i);
				inspection.setAnswerEnd(jobj.getString(ENDDATE));
                inspection.setAnswerstart(jobj.getString(STARTDATE));
                inspection.setInspection_type(jobj.getString(INS_TYPE));
                inspection.setInspectionID(jobj.getInt(INSPECTIONID));
                inspection.setSurveyID(jobj.getInt(SURVEYID));
                inspection.setRepeatable(jobj.getString(REPEATABLE));
                if(DB!=null){
                	DB.insertInspections(inspection);
                }
                else{
                	DB = new DBStore(context);
                	DB.openDB();
                	DB.insertInspections(inspection);
                }
                Log.e("inspectiontype", inspection.getInspection_type());
			} catch (JSONException e) {
				e.printStackTrace();
				if(DB==null){
					DB = new DBStore(context);
					DB.openDB();
				}
				DB.insertInspections(inspection);
			}
    		
    	}
    }
    
    /**
     * Uses DB without a null check, so it relies on the caller having set it, as parseSurveys does
     * before calling.
     */
    public void ParseBlock(JSONArray arrblocks, int surveyID){
    	if(arrblocks==null){
    		Log.e("parse", "blocks are NULL");
    	}
    	else{
    		for(int i = 0;i< arrblocks.length(); i++){
    			Block block = new Block();
    			try {
					JSONObject jobj = arrblocks.getJSONObject(i);
					block.setSurveyID(surveyID);
					block.setBlockID(jobj.getInt(ID));
					block.setIndex(jobj.getInt(BLOCKINDEX));
					block.setTitle(jobj.getString(BLOCKTITLE));
					block.setType(jobj.getString(BLOCKTYPE));
					block.setJsonLine(jobj.getJSONArray(LINES));
					DB.insertBlocks(block);
					ParseLines(block.getJsonLine(), block);
				} catch (JSONException e) {
					// With its lines cleared, the block is still stored, but ParseLines only logs
					// and inserts no lines.
					block.setJsonLine(null);
					DB.insertBlocks(block);
					ParseLines(block.getJsonLine(), block);
					e.printStackTrace();
				}
				
    		}
    	}
    }
    public void ParseLines(JSONArray arrLines,Block b){
    	if(arrLines == null){
    		Log.e("parse", "lines are NULL");
    	}
    	else{
    		for(int i=0 ; i<arrLines.length(); i++){
    			Line line = new Line();
    			try {
					JSONObject jobj = arrLines.getJSONObject(i);
					line.setLineID(jobj.getInt(ID));
					line.setSurveyID(b.getSurveyID());
					line.setBlockID(b.getBlockID());
					line.setIndex(jobj.getInt(INDEX));
					line.setChoices(jobj.getString(CHOICES));
					line.setCode(jobj.getString(CODE));
					line.setGps(jobj.getBoolean(GPS));
					// A JSON null arrives through getString as the text null, which is stored as
					// an empty help string.
					if(jobj.getString(HELP).equals("null")){
						line.setHelp("");
					}else{
						line.setHelp(jobj.getString(HELP));
					}
					line.setLogic(jobj.getString(LOGIC));
					line.setText(jobj.getString(TEXT));
					line.setType(jobj.getString(LINE_TYPE));
					line.setOption(jobj.getString(OPTIONS));
					line.setMandatory(jobj.getBoolean(MANDATORY));
					try{
					String link_video = jobj.getString(LINK);
					if(link_video!=null){
						if(!link_video.equalsIgnoreCase("") && !link_video.equalsIgnoreCase("null")){
						// Keeps the 11 characters after the first equals sign: a value ending in
						// watch?v=ABCDEFGHIJKxyz stores ABCDEFGHIJK.
						String[] url_cut = link_video.split("=");
						url_cut[1] = url_cut[1].substring(0, 11);
						line.setLink_video(url_cut[1]);
					}else{
						line.setLink_video(null);
					}
					}else{
						line.setLink_video(null);
					}
					}
					catch (Exception e) {
						// A missing key, no equals sign or fewer than 11 characters lands here and
						// stores an empty string, unlike the null stored for blank or null values.
						line.setLink_video("");
						Log.e("Parse JSON LINE","YOUTUBE LINK" + e.toString());
					}
					
					
					DB.insertLines(line);
					
				} catch (JSONException e) {
					// The line is still inserted with the fields read before the failure.
					line.setLink_video(null);
					DB.insertLines(line);
					e.printStackTrace();
				}
    		}
    	}
    }
}
