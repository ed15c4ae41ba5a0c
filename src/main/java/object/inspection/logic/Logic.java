/*
 * Holds one rule as a grid of conditions with one array of actions for a true outcome and one for
 * a false outcome; it only stores them, and callers decide how the grid combines.
 */
package object.inspection.logic;

public class Logic {

	private Action[] actionsIfTrue;
	private Action[] actionsIfFalse;
	private Condition[][] conditions;

	public Action[] getActionsIfTrue() {
		return actionsIfTrue;
	}

	public void setActionsIfTrue(Action[] actionsIfTrue) {
		this.actionsIfTrue = actionsIfTrue;
	}

	public Action[] getActionsIfFalse() {
		return actionsIfFalse;
	}

	public void setActionsIfFalse(Action[] actionsIfFalse) {
		this.actionsIfFalse = actionsIfFalse;
	}

	public Condition[][] getConditions() {
		return conditions;
	}

	public void setConditions(Condition[][] conditions) {
		this.conditions = conditions;
	}

}
