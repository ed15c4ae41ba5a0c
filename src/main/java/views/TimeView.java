/*
 * Lets the user pick a time of day for a question and shows it as HH:MM:SS. The constructor starts
 * from the current clock time, shows any stored answer, and stores the formatted current time when
 * there is none yet. Tapping the text or the icon opens a TimePickerDialog; its callback updates
 * the fields, and updateDisplay() both redraws the text and writes it back to the question.
 */
package views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import datafield.src.R;

import java.util.Calendar;

import object.inspection.questions.Question;
import object.inspection.questions.TimeQuestion;

public class TimeView extends RelativeLayout {
	TimeQuestion question;
	Context _context;
	int mHH,mMM,mSS;
	final TextView txtTime;
	ImageView imgTime;
	
	public TimeView(Context context, Question q) {
		super(context);
		
		this.question = (TimeQuestion) q;
		this._context = context;
		// Seeds hour, minute and second from the device clock, so the picker opens at the current
		// time when no time has been picked yet.
		Calendar c = Calendar.getInstance();
		mHH = c.get(Calendar.HOUR_OF_DAY);
		mMM = c.get(Calendar.MINUTE);
		mSS = c.get(Calendar.SECOND);
		
		View v = LayoutInflater.from(context).inflate(R.layout.view_time, null);
		this.addView(v);
		
		txtTime = (TextView) v.findViewById(R.id.time_view_txtTime);
		imgTime = (ImageView) v.findViewById(R.id.time_view_imgTime);
		txtTime.setOnClickListener(onclick);
		imgTime.setOnClickListener(onclick);
		
		try{
			txtTime.setText(question.getAnswer());
		}
		catch(Exception ex)
		{
			
		}
		
		// With no stored answer, the current time is shown and saved as the answer at once.
		if (question.getAnswer() == null) {
			updateDisplay();
		} 
		
	}
	
	TimePickerDialog.OnTimeSetListener mTimeLister = new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHH = hourOfDay;
			mMM = minute;
			// The picker has no seconds, so a picked time always ends in ":00".
			mSS = 0;
			updateDisplay();
			
		}
	};
	
	private void updateDisplay() {
		String h_tmp,m_tmp,s_tmp;
		
		// Each field is zero-padded to two digits; for example 9, 5 and 0 give "09:05:00".
		if (mHH<10) h_tmp = "0"+mHH;
		else h_tmp = String.valueOf(mHH);
			
		if (mMM<10) m_tmp = "0"+mMM;
		else m_tmp = String.valueOf(mMM);
		
		if (mSS<10) s_tmp = "0"+mSS;
		else s_tmp = String.valueOf(mSS);
		
		txtTime.setText(new StringBuilder().append(h_tmp)
				.append(":").append(m_tmp).append(":")
				.append(s_tmp).append(""));
		
		// The answer is taken from the displayed text, so the question holds exactly what is
		// shown.
		question.setAnswer(txtTime.getText().toString());
	}

	
	public OnClickListener onclick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The last argument false opens the dialog in 12-hour mode, although the stored value
			// uses the 24-hour hour.
			TimePickerDialog d = new TimePickerDialog(_context, mTimeLister, mHH, mMM, false);
			d.show();
		}
	};
	
	public String getAnswer()
	{
		return question.getAnswer();
	}
}
