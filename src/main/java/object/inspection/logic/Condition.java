/*
 * Parses and evaluates a single test written in a compact string, comparing the answers of one
 * question, looked up by its ten-character code, against one or two operands. The constructor
 * splits the string into mode, code, operator and operands; eval then picks a comparison family
 * from the question's type and the mode, and hands each answer to textTest, numericTest, dateTest
 * or timeTest. All the operators share two-character codes across those families. A condition
 * matches as soon as any answer passes, except for text "!=", which needs every answer to pass.
 */
package object.inspection.logic;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import object.inspection.questions.ChoiceQuestions.ChoicesQuestion;
import object.inspection.questions.Question;

public class Condition {

    public static final char TYPE_DATE = '/';
    public static final char TYPE_TEXT = '"';
    public static final char TYPE_NUMERIC = '0';
    public static final char TYPE_TIME = ':';
    public static final char TYPE_EXPRESSION = '(';

    public static final char MODE_DEFAULT = '*';
    public static final char MODE_VALUE = '$';
    public static final char MODE_COUNT = '#';
    public static final char MODE_INDEX = ':';

    public static final String OP_EQUAL = "==";
    public static final String OP_NOT_EQUAL = "!=";
    public static final String OP_GREATER = ">>";
    public static final String OP_LOWER = "<<";
    public static final String OP_GREATER_EQUAL = ">=";
    public static final String OP_LOWER_EQUAL = "<=";
    public static final String OP_BETWEEN = "<>";
    public static final String OP_NOT_BETWEEN = "><";
    public static final String OP_CONTAIN = "~~";
    public static final String OP_START_BY = "=~";
    public static final String OP_END_WITH = "~=";

    /**
     * Kept unchanged so toString returns exactly the string given to the constructor.
     */
    private String logic = ""; // logic of the condition
    private char mode; // mode of the condition
    private String code = ""; // code of the line tested by the condition
    private String operator = ""; // operator of the condition (==)
    private String operand = ""; // operant of the condition
    private String operand2 = ""; // operand of the condition if two
    // operand is needed (ie between)
    private char type; // type of the operand

    /**
     * Layout is mode at char 0, code in 1-10, operator in 11-12, operand from 13 on; for example
     * "$ABCDEFGHIJ>>5" gives mode '$', code "ABCDEFGHIJ", operator ">>", operand "5". Any parsing
     * error is logged and leaves the remaining fields at their defaults.
     */
    public Condition(String _logic) {
        try {
            logic = _logic;
            mode = logic.charAt(0);
            // A '*' condition is never parsed further, since eval accepts it unconditionally.
            if (mode != MODE_DEFAULT) {
                code = _logic.substring(1, 11);
                operator = _logic.substring(11, 13);
                if (operator.equals(OP_BETWEEN) || operator.equals(OP_NOT_BETWEEN)) {
                    // Splitting at the last comma lets the first operand itself contain commas;
                    // "<>1,10" gives operand "1" and operand2 "10". With no comma, lastIndexOf
                    // returns -1 and the substring call throws, which the outer catch logs.
                    int separatorIndex = _logic.lastIndexOf(',');
                    operand = _logic.substring(13, separatorIndex);
                    operand2 = _logic.substring(separatorIndex + 1);
                } else {
                    operand = _logic.substring(13);
                    operand2 = null;
                }
                char firstChar;
                // An empty operand has no first character, so it is treated as text and becomes
                // "".
                try {
                    firstChar = operand.charAt(0);
                } catch (Exception ex) {
                    firstChar = TYPE_TEXT;
                }
                switch (firstChar) {
                    case TYPE_TEXT:
                        type = TYPE_TEXT;
                        try {
                            // The leading quote marks text and is removed; no closing quote is
                            // expected or removed.
                            operand = operand.substring(1);
                        } catch (Exception ex) {
                            operand = "";
                        }
                        break;
                    case TYPE_EXPRESSION:
                        type = TYPE_EXPRESSION;
                        operand = operand.substring(1);
                        break;
                    default:
                        type = TYPE_NUMERIC;
                }
            }
        } catch (Exception ex) {
            Log.e("Condition", "Condition contructor: error: " + ex.getClass() + "/" + ex.getMessage() + " in logic "
                    + logic);
        }
    }

    public String getLogic() {
        return logic;
    }

    public String getCode() {
        return code;
    }

    public String getOperator() {
        return operator;
    }

    public String getOperand() {
        return operand;
    }

    public String getOperand2() {
        return operand2;
    }

    public char getType() {
        return type;
    }

    public char getMode() {
        return mode;
    }

    public boolean has2Operands() {
        if (operator.equals(OP_BETWEEN) || operator.equals(OP_NOT_BETWEEN))
            return true;
        return false;
    }

    /**
     * Only NumberFormatException is caught here, so an unknown code (null line) or another runtime
     * failure reaches the caller.
     */
    public boolean eval(HashMap<String, Question> questionHash, Question source) {
        try {
            if (mode == MODE_DEFAULT)
                return true;
            Question line = questionHash.get(code);
            char type;
            if (line.getType().equalsIgnoreCase("NUMBER")
                    || line.getType().equalsIgnoreCase("SCALE"))
                type = TYPE_NUMERIC;
            else if (line.getType().equalsIgnoreCase("TIME"))
                type = TYPE_TIME;
            else if (line.getType().equalsIgnoreCase("DATE"))
                type = TYPE_DATE;
            else
                type = TYPE_TEXT;
            // Index mode compares positions in the choice list and count mode the number of
            // answers, so both are always numeric whatever the question type.
            if (mode == MODE_INDEX || mode == MODE_COUNT)
                type = TYPE_NUMERIC;
            // In numeric mode the whole answer list counts as a match if any single answer passes.
            if (type == TYPE_NUMERIC) {
                switch (mode) {
                    case MODE_COUNT:
                        // Count mode compares how many answers the question holds, for example
                        // "#ABCDEFGHIJ>=2" is true once two answers exist.
                        return numericTest(line.getNumberOfAnswers());

                    case MODE_VALUE:
                        ArrayList<String> answers = line.getAnswersArray();
                        for (int i = 0; i < answers.size(); i++) {
                            try {
                                // An answer that is not a number falls back to textTest with the
                                // same operator and operand, which only knows the text operators,
                                // so ">>" on such an answer is false.
                                double d = Double.parseDouble(answers.get(i));
                                if (numericTest(d))
                                    return true;
                                if (answers.get(i).equals("")) {
                                    return true;
                                }
                            } catch (NumberFormatException ex) {
                                if (textTest(String.valueOf(answers.get(i)))) {
                                    return true;
                                }
                            }
                        }
                        return false;
                    // Index mode only applies to choice questions; each answer's position from
                    // indexOf is compared as a number, and any other question type gives false.
                    case MODE_INDEX:
                        ChoicesQuestion choiceSource;
                        if (line instanceof ChoicesQuestion) {
                            choiceSource = (ChoicesQuestion) line;

                            answers = line.getAnswersArray();
                            for (int i = 0; i < answers.size(); i++) {
                                if (numericTest(choiceSource.indexOf(answers.get(i)))) {
                                    return true;
                                }
                            }
                        }
                        return false;

                }
                return false;
            } else if (type == TYPE_TEXT) {
                switch (mode) {
                    case MODE_DEFAULT:
                        break;
                    case MODE_INDEX:
                    case MODE_VALUE:
                        ArrayList<String> answers = line.getAnswersArray();

                        // Inequality needs every answer to differ: with answers ["Yes","No"] and
                        // "!=yes", textTest("Yes") is false, so the whole condition is false. A
                        // null list or null answer counts as different.
                        if (operator.equals(OP_NOT_EQUAL)) {
                            if (answers == null)
                                return true;
                            for (int i = 0; i < answers.size(); i++) {
                                if (answers.get(i) == null)
                                    return true;
                                if (!textTest(String.valueOf(answers.get(i)))) {
                                    return false;
                                }
                            }
                            return true;
                        } else {
                            // Other text operators need just one matching answer; a null list or a
                            // null answer before any match gives false.
                            if (answers == null)
                                return false;
                            for (int i = 0; i < answers.size(); i++) {
                                if (answers.get(i) == null)
                                    return false;
                                if (textTest(String.valueOf(answers.get(i)))) {
                                    return true;
                                }
                            }
                            return false;
                        }

                }
            } else if (type == TYPE_DATE) {
                switch (mode) {
                    case MODE_VALUE:
                        Date d;
                        // Answers are read as yyyy-MM-dd dates, and the first one that cannot be
                        // parsed, or a failure to parse the operand inside dateTest, ends the
                        // check with false.
                        SimpleDateFormat DateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        ArrayList<String> answers = line.getAnswersArray();

                        for (int i = 0; i < answers.size(); i++) {
                            try {
                                d = DateFormatter.parse(answers.get(i));
                                if (dateTest(d))
                                    return true;
                            } catch (ParseException ex) {
                                Log.e("condition", " could not parse the date " + answers.get(i));
                                Log.e("condition", Log.getStackTraceString(ex));
                                return false;
                            }
                        }
                        return false;
                }
            } else if (type == TYPE_TIME) {
                switch (mode) {
                    case MODE_VALUE:
                        Date d;
                        ArrayList<String> answers = line.getAnswersArray();

                        for (int i = 0; i < answers.size(); i++) {
                            // kk reads hours 1-24; an unparsable answer or operand is logged and
                            // that answer is skipped, so later answers can still match.
                            SimpleDateFormat
                                    df = new SimpleDateFormat("kk:mm", Locale.ENGLISH);
                            try {
                                d = df.parse(answers.get(i));
                                if (timeTest(d))
                                    return true;
                            } catch (ParseException ex) {
                                Log.e("condition", " could not parse the time " + answers.get(i));
                                Log.e("condition", Log.getStackTraceString(ex));
                            }
                        }
                        return false;
                }
            } else if (type == TYPE_EXPRESSION) {
                return true;
            }
            return false;
        } catch (NumberFormatException nfe) {
            Log.e("Condition", "eror cond: " + nfe.getClass() + "/" + nfe.getMessage());
            return false;
        }
    }

    /**
     * Both sides are trimmed and compared ignoring case, so " YES " equals "yes"; any operator
     * other than the five text ones gives false.
     */
    private boolean textTest(String value) {
        try {
            String op = operand.trim();
            boolean result;
            Log.i("condition", "|" + operator + "|");
            Log.i("condition", "test " + operator.equals(OP_EQUAL));
            value = value.trim();
            if (operator.equals(OP_EQUAL)) {
                result = value.equalsIgnoreCase(op);
                return result;
            } else if (operator.equals(OP_NOT_EQUAL)) {
                result = !value.equalsIgnoreCase(op);
                return result;
            } else if (operator.equals(OP_CONTAIN)) {
                result = value.toUpperCase().contains(op.toUpperCase());
                return result;
            } else if (operator.equals(OP_START_BY)) {
                result = value.toUpperCase().startsWith(op.toUpperCase());
                return result;
            } else if (operator.equals(OP_END_WITH)) {
                result = value.toUpperCase().endsWith(op.toUpperCase());
                return result;
            }

        } catch (NumberFormatException ex) {
            Log.e("condition", "number format exception");
            Log.e("condition aaaa", Log.getStackTraceString(ex));

            return false;

        }
        return false;
    }

    /**
     * The operand is parsed on each call and an unparsable operand or operand2 makes the test
     * false. Between is inclusive and not-between strict: "<>1,10" accepts 1, 10 and 5.5 but not
     * 10.5.
     */
    private boolean numericTest(double value) {
        double op;
        try {
            op = Double.parseDouble(operand); // can throw
            // numberformatException
            if (operator.equals(OP_EQUAL)) {
                return value == op;
            } else if (operator.equals(OP_NOT_EQUAL)) {
                return value != op;
            } else if (operator.equals(OP_GREATER)) {
                return value > op;
            } else if (operator.equals(OP_LOWER)) {
                return value < op;
            } else if (operator.equals(OP_GREATER_EQUAL)) {
                return value >= op;
            } else if (operator.equals(OP_LOWER_EQUAL)) {
                return value <= op;
            } else if (operator.equals(OP_BETWEEN)) {
                double op2 = Double.parseDouble(operand2);
                return value >= op && value <= op2;
            } else if (operator.equals(OP_NOT_BETWEEN)) {
                double op2 = Double.parseDouble(operand2);
                return value < op || value > op2;
            }
        } catch (NumberFormatException ex) {
            return false;
        }
        return false;
    }

    /**
     * Between is inclusive, as in numericTest: a date equal to either bound matches.
     * Both sides parse to midnight, so equality means the same day.
     */
    private boolean dateTest(Date value) throws ParseException {
        Date op, op2;
        boolean result;
        SimpleDateFormat DateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        // A ParseException here is not caught in this method and goes back to eval's date branch.
        op = DateFormatter.parse(operand);
        if (op != null && value != null) {
            if (operator.equals(OP_EQUAL)) {
                result = value.equals(op);
                return result;
            } else if (operator.equals(OP_NOT_EQUAL)) {
                result = !value.equals(op);
                return result;
            } else if (operator.equals(OP_GREATER)) {
                result = value.after(op);
                return result;
            } else if (operator.equals(OP_LOWER)) {
                result = value.before(op);
                return result;
            } else if (operator.equals(OP_GREATER_EQUAL)) {
                // Greater-or-equal combines after with equals, since Date has no single inclusive
                // comparison; the same holds for the other inclusive operators below.
                if (value.after(op) || value.equals(op))
                    return true;
            } else if (operator.equals(OP_LOWER_EQUAL)) {
                if (value.before(op) || value.equals(op))
                    return true;
            } else if (operator.equals(OP_BETWEEN)) {
                op2 = DateFormatter.parse(operand2);
                if (!value.before(op) && !value.after(op2))
                    return true;
            } else if (operator.equals(OP_NOT_BETWEEN)) {
                op2 = DateFormatter.parse(operand2);
                if (value.before(op) || value.after(op2))
                    return true;
            }

        }
        return false;
    }

    /**
     * Both sides are parsed with the same kk:mm pattern onto one day, so they compare by time of
     * day only. Between is inclusive at both bounds.
     */
    private boolean timeTest(Date value) throws ParseException {
        Date op, op2;
        SimpleDateFormat df = new SimpleDateFormat("kk:mm", Locale.ENGLISH);
        // Unlike dateTest, value is never null here because eval only passes successfully parsed
        // times.
        op = df.parse(operand);

        if (operator.equals(OP_EQUAL)) {
            return value.equals(op);
        } else if (operator.equals(OP_NOT_EQUAL)) {
            return !value.equals(op);
        } else if (operator.equals(OP_GREATER)) {
            return value.after(op);
        } else if (operator.equals(OP_LOWER)) {
            return value.before(op);
        } else if (operator.equals(OP_GREATER_EQUAL)) {
            if (value.after(op) || value.equals(op))
                return true;
        } else if (operator.equals(OP_LOWER_EQUAL)) {
            if (value.before(op) || value.equals(op))
                return true;
        } else if (operator.equals(OP_BETWEEN)) {
            new SimpleDateFormat("hh:mm:ss");
            op2 = df.parse(operand2);
            if (!value.before(op) && !value.after(op2))
                return true;
        } else if (operator.equals(OP_NOT_BETWEEN)) {
            new SimpleDateFormat("hh:mm:ss");
            op2 = df.parse(operand2);
            if (value.before(op) || value.after(op2))
                return true;
        }
        return false;
    }

    public String toString() {
        return logic;
    }
}
