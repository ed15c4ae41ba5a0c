/*
 * Holds one logic rule: the block and question it belongs to, kept as strings rather than the ints
 * Block uses, plus condition, true-action and false-action fields, through plain getters and
 * setters.
 */
package object.surveystructure;

import java.util.Arrays;

public class Logic {
	String blockID;
	String questionID;
	Arrays condition;
	Arrays actionTrue;
	Arrays actionFalse;
	
	public String getQuestionID() {
		return questionID;
	}
	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}
	public String getBlockID() {
		return blockID;
	}
	public void setBlockID(String blockID) {
		this.blockID = blockID;
	}
	public Arrays getCondition() {
		return condition;
	}
	public void setCondition(Arrays condition) {
		this.condition = condition;
	}
	public Arrays getActionTrue() {
		return actionTrue;
	}
	public void setActionTrue(Arrays actionTrue) {
		this.actionTrue = actionTrue;
	}
	public Arrays getActionFalse() {
		return actionFalse;
	}
	public void setActionFalse(Arrays actionFalse) {
		this.actionFalse = actionFalse;
	}

}
