/*
 * Mutable bean for one LINES row, with no constructor and no logic. Ints start at 0, booleans at
 * false and strings at null until set, and settings such as choices, logic, option and hide are
 * held as raw strings with no parsing here.
 */
package object.surveystructure;

/**
 * One question line of a block, as stored in the LINES table.
 */
public class Line {
	/**
	 * Three ids tie the line to its own row, its block and its survey; the fields are
	 * package-private, so same-package code can set them without the setters.
	 */
	int lineID;
	int blockID;
	int surveyID;
	int index;
	String text;
	String choices;
	String code;
	boolean gps;
	String help;
	String hide;
	String logic;
	boolean mandatory;
	String option;
	String type;
	String link_video;

	public int getLineID() {
		return lineID;
	}
	public void setLineID(int lineID) {
		this.lineID = lineID;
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
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getChoices() {
		return choices;
	}
	public void setChoices(String choices) {
		this.choices = choices;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public boolean getGps() {
		return gps;
	}
	public void setGps(boolean gps) {
		this.gps = gps;
	}
	public String getHelp() {
		return help;
	}
	public void setHelp(String help) {
		this.help = help;
	}
	/**
	 * hide has a setter only; nothing in this class reads it back.
	 */
	public void setHide(String hide) {
		this.hide = hide;
	}
	public String getLogic() {
		return logic;
	}
	public void setLogic(String logic) {
		this.logic = logic;
	}
	public boolean getMandatory() {
		return mandatory;
	}
	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}
	public String getOption() {
		return option;
	}
	public void setOption(String option) {
		this.option = option;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getLink_video() {
		return link_video;
	}
	public void setLink_video(String link_video) {
		this.link_video = link_video;
	}
}
