package object.inspection.questions.ChoiceQuestions;

import java.util.ArrayList;

import org.json.JSONArray;

public class MultiChoices extends ChoicesQuestion
{
    /**
     * Both default to 0 until set.
     */
    double min, max ;
    ArrayList<String> arrAnswers;
    ArrayList<String> arrIndexs;

    /**
     * When unset, a fresh empty list is returned, so anything added to it is not kept.
     */
    public ArrayList<String> getArrAnswers() {
      if(arrAnswers==null){
          return  new ArrayList<String>();
      }
      return arrAnswers;
    }

    public void setArrAnswers(ArrayList<String> arrAnswers) {
        this.arrAnswers = arrAnswers;
    }

    public ArrayList<String> getArrIndexs() {
        return arrIndexs;
    }

    @Override
    public double getMin() {
        return min;
    }

    @Override
    public void setMin(double min) {
        this.min = min;
    }

    @Override
    public double getMax() {
        return max;
    }

    @Override
    public void setMax(double max) {
        this.max = max;
    }


    @Override
    public String getAnswer() {
      String s="";
        // Gives JSON array text, e.g. ["a","b"]; with no answers list set the loop throws, and ""
        // is returned.
        try {
            JSONArray arrjson = new JSONArray();
                for(int i=0; i< arrAnswers.size(); i++) arrjson.put(arrAnswers.get(i));
                return arrjson.toString();
       }
        catch(Exception e){}
        return s;
    }

    /**
     * A non-empty list passes when its size lies within min and max inclusive, e.g. with min 1 and
     * max 3, four selections fail; mandatory does not change this. An optional question with no
     * choice passes.
     */
    @Override
    public Boolean validateAnswer() {
// Validate if the num of selected choices is in range or if the question answered and mandatory is false
        if(arrAnswers==null){
            if (getMandatory().equals(false)){
                return true;
            }else{
                if(min>0){
                    return false;
                }else{
                    return true;
                }
            }
        }else {
            if (getMandatory().equals(false)){
// validate range
                if(arrAnswers.size()==0)
                    return true;

                else if(Double.valueOf(arrAnswers.size()) < min || Double.valueOf(arrAnswers.size()) > max)
                    return false;
                else
                    return true;
            }else if(arrAnswers.size()!=0 && getMandatory().equals(true)){
// validate range
               if(Double.valueOf(arrAnswers.size()) < min || Double.valueOf(arrAnswers.size()) > max)
                   return false;
                else
                   return true;
            }
        }

        // Only an empty list of a mandatory question reaches here: it passes when min is 0, or
        // when min is negative and max positive.
        if((arrAnswers.size()==0) && (min==0)) return true;
        else if((Double.valueOf(arrAnswers.size()) > min) && (Double.valueOf(arrAnswers.size()) < max)) return true;
        else return false;
    }

    @Override
    public void setAnswer(Object answer) {
        // list string of answers
         arrAnswers = (ArrayList<String>) answer;

    }

    @Override
    public ArrayList<String> getAnswersArray() {
        if(arrAnswers==null){
            return new ArrayList<String>();
        }
        return getArrAnswers();
    }

    @Override
    public int getNumberOfAnswers() {
        return getAnswersArray().size();
    }
}
