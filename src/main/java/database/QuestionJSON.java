package database;

public class QuestionJSON {
	// Field names are the JSON keys: A = answer, L = line id
	String A;
	int L;

	/**
	 * Arguments are id first, then answer, the reverse of the field order.
	 */
	public QuestionJSON(int id, String answer) {
		this.A = answer;
		this.L = id;
	}

}
