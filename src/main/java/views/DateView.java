/*
 * A RelativeLayout that shows and edits a DateQuestion's answer as year-month-day text. Its date
 * fields start at today. When the question has no answer, today is written into both the text and
 * the question; otherwise the stored answer is shown. Tapping the text or the icon opens a
 * DatePickerDialog, and the chosen date goes through updateDisplay into the text and the question.
 */
package views;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import datafield.src.R;

import java.util.Calendar;

import object.inspection.questions.DateQuestion;
import object.inspection.questions.Question;

@SuppressLint("NewApi")
public class DateView extends RelativeLayout {
	final TextView txtDate;
	ImageView imgDate;

	private int mYear;
    private int mMonth;
    private int mDay;
	
	DateQuestion question;
	Context _context;

	public DateView(Context context, Question q) {
		super(context);
		
		// These fields hold the picker's date; they start at today even when a stored answer is
		// shown.
		final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
		
		
		_context = context;

		// Throws ClassCastException if q is not a DateQuestion.
		question = (DateQuestion) q;

		LayoutInflater li = LayoutInflater.from(context);
		
		View v = li.inflate(R.layout.view_date, null);
		
		this.addView(v);
		
		
		txtDate = (TextView) v.findViewById(R.id.date_view_txtDate);
		imgDate = (ImageView) v.findViewById(R.id.date_view_imgDate);
		
		imgDate.setOnClickListener(onclick);
		txtDate.setOnClickListener(onclick);
		
		// If reading the answer fails, the text is cleared rather than letting the constructor
		// throw.
		try {
			if (question.getAnswer() != null) {
				txtDate.setText(question.getAnswer());
			}
		} catch (Exception e) {
			txtDate.setText("");
		}
		
		// Only an unanswered question gets today's date written into it.
		if (question.getAnswer() == null) {
			updateDisplay();
		}
		

	}
	
    /**
     * Pads day and month to two digits; for example mMonth 8 and mDay 7 become month "09" and day
     * "07", giving year-"09"-"07".
     */
    private void updateDisplay() {
    	// Month is 0 based so add 1
    	int mon_1 = mMonth+1;
    	String day_tmp, month_tmp;
    	if (mDay < 10) {
    		day_tmp = "0"+mDay;
    	} else {
    		day_tmp = String.valueOf(mDay);
    	}
    	if (mon_1 < 10) {
    		month_tmp = "0"+mon_1;
    	} else {
    		month_tmp = String.valueOf(mon_1);
    	}
    	
        txtDate.setText(    		
            new StringBuilder()
                    .append(mYear).append("-")
                    .append(month_tmp).append("-")
                    .append(day_tmp).append("")
            );
        
        // The formatted text is copied back as the answer, so the question always holds what the
        // field shows.
        question.setAnswer(txtDate.getText());
    }
    
    public OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog opens on the fields' current date, which is today if no date has been
			// picked yet, even when a stored answer is shown.
			DatePickerDialog d = new DatePickerDialog(_context,
					mDateSetListener, mYear, mMonth,
					mDay);
			d.show();
		}
	};

    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            // monthOfYear is 0-based, like Calendar.MONTH, so it is stored as is and updateDisplay
            // adds 1.
            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                updateDisplay();
            }
        };
	
	public String getAnswer() {

		return question.getAnswer();

	}
}
