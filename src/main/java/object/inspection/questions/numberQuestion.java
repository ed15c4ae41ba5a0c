/*
 * Numeric question that stores its answer as text, with inclusive bounds defaulting to the whole
 * finite double range and support for a "DTK" answer. getAnswer returns the inherited
 * Answer_Dontknow when it holds "DTK" and allowDontKnow is true, otherwise the stored text.
 * validateAnswer parses that text and checks it against min and max.
 */
package object.inspection.questions;

import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class numberQuestion extends Question{

     /**
      * -Double.MAX_VALUE is the most negative finite double, so by default any finite number lies
      * in range.
      */
     Double max = Double.MAX_VALUE;
     Double min = -Double.MAX_VALUE;
    String Answer = "";
  Boolean allowDontKnow;

    public numberQuestion(){

        // Starting empty makes getAnswer return the stored text until this is set to "DTK".
        Answer_Dontknow = "";

    }

    public Boolean getAllowDontKnow() {
        return allowDontKnow;
    }

    public void setAllowDontKnow(Boolean allowDontKnow) {
        this.allowDontKnow = allowDontKnow;
    }


    @Override
    public double getMax()   {
       return max;
     }

     @Override
         public void setMax(double max)   {
            this.max= max;
            }

     @Override
        public double getMin()   {
           return min;
       }

     @Override
            public void setMin(double min)   {
      this.min= min;
           }




    @Override
    public String getAnswer() {
        try {
            // allowDontKnow starts null; unboxing it throws NullPointerException, which is caught,
            // so the stored text is returned.
            if(allowDontKnow) {
               if (Answer_Dontknow.equals("DTK")) return Answer_Dontknow;
           }
        }
        catch (Exception c){}

        DecimalFormat df = new DecimalFormat("#");
       return  ""+Answer;

    }

    @Override
    public Boolean validateAnswer() {
     Boolean b;

        // "0.0" and a don't-know answer always pass, and an empty answer fails when mandatory;
        // only other values reach the range check, e.g. with min 1 and max 10, "12" fails.
        // Text that is no number, such as a lone "-", fails.
        if (Answer.equals("0.0") && getMandatory()==true)
            b=true;
        else if (Answer.equals("0.0") && getMandatory()==false)
            b=true;
        else if (Answer.equals("") && getMandatory()==true)
            b=false;
        else if (Answer.equals("DTK"))
            b=true;
        else
        {
            if (!Answer.equals("")) {
                try {
                    // Double.valueOf ignores surrounding whitespace and accepts forms such as
                    // "1e3"; both bounds are inclusive, so with min 1 and max 10, "1" and "10"
                    // pass.
                    if (Double.valueOf(Answer) < min && !getMandatory())
                        return false;
                    else if (Double.valueOf(Answer) > max || Double.valueOf(Answer) < min)
                        return false;
                } catch (NumberFormatException e) {
                    return false;
                }


            } else if (max > Double.MAX_VALUE)
                return false;
            else if (min==0 && max == 0) return true;
            // Reached for in-range numbers and for an empty answer on an optional question, which
            // therefore passes.
            b=true;
        }

        return b;

    }


@Override
    public void setAnswer(Object answer) {
        try{
            // Numbers keep their own string form, e.g. a Double 5 becomes "5.0" and an Integer 5
            // becomes "5"; a null answer throws, and the handler below then clears the answer to
            // "".
            Answer = answer.toString();
        }catch(Exception x){
            Log.e("Error", "numberQuestion, Cannot parse to double. Parse to int instead. "+ x.toString());
            Answer = "";
        }
    }

    @Override
    public ArrayList<String> getAnswersArray() {
        // An empty answer still counts as one entry.
        ArrayList<String> arrAns = new ArrayList<String>();
        if(Answer!=null){
         arrAns.add(String.valueOf(Answer));
        }
        return arrAns;
    }

    @Override
    public int getNumberOfAnswers() {
        return getAnswersArray().size();
    }


}
