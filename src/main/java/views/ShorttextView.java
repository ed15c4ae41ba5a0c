/*
 * Shows a short-text question as an edit field whose trimmed text is stored as the answer on each
 * change, plus a button that clears it. A global layout listener compares the window's visible
 * frame with the root view's height to tell whether the soft keyboard is up. In tablet landscape
 * mode it then swaps between the local field and DetailActivity's shared edit text, moving one
 * text watcher to whichever is in use. With the keyboard hidden in other cases, it cuts an
 * over-long stored answer down to the maximum length.
 */
package views;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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
import object.inspection.questions.TextQuestion;

public class ShorttextView extends RelativeLayout {
 
	TextQuestion question;
	public final EditText txtShort;
	ImageView imgShort;
	Context mcontext;

	public ShorttextView(Context context, Question q) {
		super(context);
		question = (TextQuestion) q;
		mcontext = context;
		View v = LayoutInflater.from(context).inflate(R.layout.view_shorttext,
				null);
		addView(v);
		txtShort = (EditText) v.findViewById(R.id.shorttext_view_txtShort);
		imgShort = (ImageView) v.findViewById(R.id.shorttext_view_imgShort);
		// A limit of 0 means no limit, so the filter is only applied when the limit is non-zero; a
		// LengthFilter of 0 would reject every character.
		int max_length = question.getMaxlenght();
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(max_length);
		if (max_length != 0) {
			txtShort.setFilters(FilterArray);
		}

		// Requests the soft keyboard 50 ms later through the field's message queue rather than at
		// once in the constructor.
		txtShort.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		        InputMethodManager keyboard = (InputMethodManager)
		        mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
		        keyboard.showSoftInput(txtShort, 0);
		    }
		}, 50);
		
		// This is the text field itself; getRootView below reaches the window's root view, whose
		// height is compared with the visible frame.
		final View activityRootView = findViewById(R.id.shorttext_view_txtShort);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();

						activityRootView.getWindowVisibleDisplayFrame(r);
						// a difference above 100px means the soft keyboard is shown
						int heightDiff = activityRootView.getRootView()
								.getHeight() - (r.bottom - r.top);

						// Keyboard hidden in tablet landscape (orientation 2 is
						// Configuration.ORIENTATION_LANDSCAPE): brings back the local field and
						// clear button in place of the shared field and reloads the answer. A
						// difference of exactly 100 matches no branch.
						if (heightDiff < 100
								&& DatafieldApplication.TABLET_MODE
								&& question.getType().equals("SHORTTEXT")
								&& _getScreenOrientation() == 2) {
							DetailActivity.edit_text_Shorttext
									.setVisibility(View.GONE);
							txtShort.setVisibility(View.VISIBLE);
							imgShort.setVisibility(View.VISIBLE);
							txtShort.setFocusable(true);
							if (question.getAnswer() != null) {
								try {
									txtShort.setText(question.getAnswer());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else if (heightDiff < 100
								&& question.getType().equals("SHORTTEXT")) {
							// In any other case with the keyboard hidden, an answer at or over the
							// limit is cut to its first max_length characters in both field and
							// question; a limit of 10 and a 12-character answer keep 10
							// characters.
							TextQuestion tq = question;
							int max_length = tq.getMaxlenght();
							String answer = tq.getAnswer();
							if (answer != null && !answer.equals("") && max_length != 0) {
								if (answer.length() >= max_length) {
									String truncated = answer.substring(0, max_length);
									txtShort.setText(truncated);
									tq.setAnswer(truncated);
								}
							}
						}

						else if (heightDiff > 100
								&& DatafieldApplication.TABLET_MODE
								&& question.getType().equals("SHORTTEXT")) {
							// With the keyboard up in tablet landscape the shared field takes
							// over; INVISIBLE keeps the local field's space in the layout.
							if (_getScreenOrientation() == 2) {
								DetailActivity.edit_text_Shorttext
										.setVisibility(View.VISIBLE);
								DetailActivity.edit_text_Shorttext
										.setFocusable(true);

								txtShort.setVisibility(View.INVISIBLE);
								imgShort.setVisibility(View.INVISIBLE);

								// onGlobalLayout runs on every layout pass, so the watcher is
								// removed before being added to keep a single copy attached.
								DetailActivity.edit_text_Shorttext
										.removeTextChangedListener(gettext);
								DetailActivity.edit_text_Shorttext
										.addTextChangedListener(gettext);
								if (question.getAnswer() != null) {
									try {
										DetailActivity.edit_text_Shorttext
												.setText(question.getAnswer());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				});

		// The watcher is attached before the saved answer is loaded, so loading writes the trimmed
		// text back as the answer.
		txtShort.addTextChangedListener(gettext);
		try {
			if (question.getAnswer() != null) {
				txtShort.setText(question.getAnswer());
			}
		} catch (Exception e) {
			txtShort.setText("");
		}

		imgShort.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Clearing goes through the watcher, which leaves an empty answer.
				txtShort.setText("");
			}
		});

	}

	private int _getScreenOrientation() {
		return getResources().getConfiguration().orientation;
	}

	/**
	 * Shared by the local field and DetailActivity's field, so whichever one is edited sets the
	 * answer, with surrounding spaces trimmed.
	 */
	private TextWatcher gettext = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			question.setAnswer(s.toString().trim());
		}
	};

	public String getAnswer() {
		return question.getAnswer();
	}
}
