/*
 * Holds one survey block: its survey and block IDs, two position indexes, type and title, plus its
 * lines both as a raw JSON array and as a list of Line objects. Each setter stores the reference
 * it is given, and nothing keeps the JSON and list forms in step.
 */
package object.surveystructure;

import java.util.ArrayList;

import org.json.JSONArray;

public class Block {
	int surveyID; 
	int index;
	int indexlocal;
	String type;
	int blockID;
	String title;
	JSONArray jsonLine;//to save json string of this block
	/**
	 * Stays null until setArrLines is called. The getter returns this same list, so callers that
	 * change it change the block.
	 */
	private ArrayList<Line> arrLines;//to store information of array line of this block
	public ArrayList<Line> getArrLines() {
		return arrLines;
	}
	public void setArrLines(ArrayList<Line> arrLines) {
		this.arrLines = arrLines;
	}
	public int getIndexlocal() {
		return indexlocal;
	}
	public void setIndexlocal(int indexlocal) {
		this.indexlocal = indexlocal;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public int getBlockID() {
		return blockID;
	}
	public void setBlockID(int blockID) {
		this.blockID = blockID;
	}
	public int getSurveyID() {
		return surveyID;
	}
	public void setSurveyID(int surveyID) {
		this.surveyID = surveyID;
	}
	public JSONArray getJsonLine() {
		return jsonLine;
	}
	public void setJsonLine(JSONArray jsonLine) {
		this.jsonLine = jsonLine;
	}

}
