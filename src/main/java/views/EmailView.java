/*
 * A RelativeLayout that edits an emailQuestion's answer in an EditText and shows the soft keyboard
 * 50 ms after construction. A text watcher copies each trimmed change into the question,
 * Global.flagEmail and the static emailLast. A global layout listener judges whether the keyboard
 * is up from the gap between the root view's height and the visible window frame. In tablet
 * landscape mode for EMAIL questions, it swaps editing to DetailActivity's shared edit_text_Email
 * while the keyboard is up and back to the local field when it goes down. The same watcher feeds
 * the answer from whichever field is in use.
 */
package views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import datafield.src.DatafieldApplication;
import datafield.src.DetailActivity;
import datafield.src.R;

import object.inspection.questions.Question;
import object.inspection.questions.emailQuestion;

import utils.Global;

public class EmailView extends RelativeLayout {
	final EditText txtEmail;
	ImageView imgEmail;
	emailQuestion question;
	Context mcontext;
	
	public EmailView(Context context, Question q) {
		super(context);
		mcontext = context;
		// Set to 1 each time an EmailView is built.
		Global.flagcheckEmail = 1;
		question = (emailQuestion) q;
		LayoutInflater li = LayoutInflater.from(context);

		View v = li.inflate(R.layout.view_email, null);
		this.addView(v);
		
		txtEmail = (EditText) v.findViewById(R.id.email_view_txtEmail);
		imgEmail = (ImageView) v.findViewById(R.id.email_view_imgEmail);

		// Posted through the field's message queue, so the keyboard request runs after
		// construction rather than inside it.
		txtEmail.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager keyboard = (InputMethodManager) mcontext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(txtEmail, 0);
			}
		}, 50);

		// This is the EditText itself; getRootView below reaches the window's root from it.
		final View activityRootView = findViewById(R.id.email_view_txtEmail);

		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						activityRootView.getWindowVisibleDisplayFrame(r);
						// Example: a root 1920 high and a visible frame 1200 high give 720, which
						// is above 100, so the keyboard counts as shown; a gap of exactly 100
						// matches neither branch.
						int heightDiff = activityRootView.getRootView()
								.getHeight() - (r.bottom - r.top);

						if (heightDiff < 100) { // hide keyboard type email
							if(DatafieldApplication.TABLET_MODE && question.getType().equals("EMAIL") && _getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE){
								
									// With the keyboard down, the local field and its clear icon
									// come back and the stored answer is reloaded into it.
									DetailActivity.edit_text_Email.setVisibility(View.GONE);
									txtEmail.setVisibility(View.VISIBLE);
									imgEmail.setVisibility(View.VISIBLE);
									txtEmail.setFocusable(true);
									if (question.getAnswer() != null) {
										txtEmail.setText(question.getAnswer());
									}
							}
						} else if(heightDiff > 100){ // show keyboard type email
							if(DatafieldApplication.TABLET_MODE && question.getType().equals("EMAIL") && _getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE){
								DetailActivity.edit_text_Email.setVisibility(View.VISIBLE);
								DetailActivity.edit_text_Email.setFocusable(true);
								txtEmail.setVisibility(View.GONE);
								imgEmail.setVisibility(View.GONE);
								// Removing before adding means repeated layout passes never attach
								// the watcher to the shared field more than once.
								DetailActivity.edit_text_Email.removeTextChangedListener(gettext);
								DetailActivity.edit_text_Email.addTextChangedListener(gettext);
								if (question.getAnswer() != null) {
									// setText fires the watcher on the shared field, which writes
									// the same trimmed answer back into the question.
									DetailActivity.edit_text_Email.setText(question.getAnswer());
									
								}
							}
						}
					}
				});
		// If reading the answer throws, the field is cleared instead.
		try {
			if (question.getAnswer() != null) {
				txtEmail.setText(question.getAnswer());
			}
		} catch (Exception e) {
			txtEmail.setText("");
		}
		// The watcher is attached after the initial setText, so loading the stored answer does not
		// trigger it.
		txtEmail.addTextChangedListener(gettext);
		
		checkEmail cheEmail = new checkEmail();
		cheEmail.execute("");

		// Clearing the text fires the watcher, which stores an empty answer.
		imgEmail.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				txtEmail.setText("");
			}
		});
	}

	public String getAnswer() {

		return question.getAnswer();

	}
	
	/**
	 * Static, so it holds the last text edited in any EmailView instance.
	 */
	public static String emailLast ;
	private TextWatcher gettext =  new TextWatcher() {
		
		@Override
		@SuppressLint("NewApi")
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// All three stores get the trimmed text; spaces typed at either end are kept in the
			// field but not in the answer.
			Global.flagEmail = s.toString().trim();
			question.setAnswer(s.toString().trim());
			emailLast = s.toString().trim();
			Log.e("answer",question.getAnswer());
		}
	};
	private class checkEmail extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(String result) {
			String fdfd = emailLast;
		}
	}
	  /**
	   * Returns a Configuration ORIENTATION_ constant, which the listener compares with
	   * ORIENTATION_LANDSCAPE.
	   */
	  private int _getScreenOrientation() {
		    return getResources().getConfiguration().orientation;
		 }

}
