/*
 * Shows a single-choice question as a list of custom rows, with the activity's shared autocomplete
 * box as a search over the same choices. Picking a row or a suggestion writes the choice text into
 * the question's answer, and each row's check image is redrawn from that answer. Tapping an
 * unselected row also calls gotoNext, which saves the answer, runs the logic and auto-answers any
 * hidden questions that follow. It then opens the next DetailActivity or the EndViewActivity, or
 * in loop mode starts a fresh pass over the inspection under a new UID. Navigation state is shared
 * through Global.currentQuestion and DetailActivity.question.
 */
package views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import datafield.src.DatafieldApplication;
import datafield.src.DetailActivity;
import datafield.src.EndViewActivity;
import datafield.src.R;

import java.util.ArrayList;
import java.util.Random;

import object.inspection.Inspection;
import object.inspection.logic.Logic;
import object.inspection.questions.ChoiceQuestions.SingleChoice;
import object.inspection.questions.Question;

import utils.Global;
import utils.SharedPref;

public class SinglechoiceView extends RelativeLayout {

	public SingleChoice question;
	public Spinner spinner;
	SingleChoiceListAdapter adapter;
	/**
	 * Suggestion adapter over the same choices; after filtering, its positions index the
	 * suggestions, not the list.
	 */
	ArrayAdapter<String> adapterSearch;
	ListView listView;
	String answers;
	DetailActivity detailAct;
	AlertDialog.Builder dialogWait;
	Context mcontext;
	public AutoCompleteTextView editSearch;
	private String result = "";
	ArrayAdapter<String> arrChoice;
	TextView txt;
	ArrayAdapter<String> arrAdapter;
	/**
	 * Read in gotoNext to decide whether a finished inspection loops.
	 */
	private SharedPref _appPrefs;
	ArrayList<String> myListItems;
	String[] s1;
	int itemsPerPage = 15;
	boolean loadingMore = false;

	// parent constructor
	public SinglechoiceView(Context context, Question q) {
		super(context);
		mcontext = context;
		question = (SingleChoice) q;
		
		_appPrefs = new SharedPref(context);

		listView = new ListView(context);
		this.addView(listView);
		// Shuffles before the answer index and adapters are built, so they all see the shown
		// order; clearing the flag keeps later views of this question from shuffling again.
		if (question.isRandomize()) {
			shuffleArray(question.getChoicesList());
			question.setRandomize(false);
		}

		// get position of answer in list Choices, in the order shown
		int index = -1;
		// There is no break, so with duplicate choices the last match wins; no match leaves -1,
		// meaning nothing selected.
		for (int i = 0; i < question.getChoicesList().length; i++) {
			if (question.getChoicesList()[i].equals(question.getAnswer())) {
				index = i;
			}
		}
		
		adapter = new SingleChoiceListAdapter(getContext(),
				question.getChoicesList(), index);

		// search box
		adapterSearch = new ArrayAdapter<String>(context,
				R.layout.select_dialog_singlechoice, question.getChoicesList());

		adapterSearch.setDropDownViewResource(R.layout.simple_list_item_single_choice);

		// The search box belongs to DetailActivity, so each new view replaces its adapter and
		// listener.
		DetailActivity.textSearchMulti.setAdapter(adapterSearch);
		DetailActivity.textSearchMulti.setVisibility(View.VISIBLE);
		DetailActivity.textSearchMulti.setOnItemClickListener(textBoxListener);

		LayoutParams p = new LayoutParams(
				(android.view.ViewGroup.MarginLayoutParams) new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		listView.setLayoutParams(p);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setScrollbarFadingEnabled(false);
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);

		listView.setScrollbarFadingEnabled(false);
	}

	// Listener for search box
	public AdapterView.OnItemClickListener textBoxListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Log.i("singlechoice",
					"textBoxListener : in arradapter , value is : "
							+ adapterSearch.getItem(position));
			Global.singlechoice = adapterSearch.getItem(position);
			// the position is the one in the filtered suggestions, not in the list
			listView.setSelection(java.util.Arrays.asList(question.getChoicesList()).indexOf(Global.singlechoice));
			question.setAnswer(Global.singlechoice);
			// Update sets the answer again and refreshes, so rows redraw with the new check image;
			// selectedIndex is not changed here.
			adapter.Update(Global.singlechoice);
		}

		public void onNothingSelected(AdapterView<?> arg0) {
			Log.i("singlechoice", "nothing selected ");
		}
	};

	// Listener for spinner
	public AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

		// Maps the position through adapterSearch and stores that text as the answer without
		// refreshing the list.
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			Log.i("singlechoice",
					"spinnerListener: in arradapter , value is : "
							+ adapterSearch.getItem(position));
			Global.singlechoice = adapterSearch.getItem(position);
			question.setAnswer(Global.singlechoice);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			Log.i("singlechoice", "nothing selected ");
		}
	};

	/**
	 * Rows take their check image from question.getAnswer(); selectedIndex records the last tapped
	 * row, -1 for none, and decides whether a tap selects or deselects.
	 */
	public class SingleChoiceListAdapter extends BaseAdapter {
		private int selectedIndex = -1;
		private Context mContext;
		private String[] mChoicesList;
		private Integer[] mPosition;
		private boolean[] mChecked;

		public SingleChoiceListAdapter(Context c, String[] list, int index) {
			mContext = c;
			mChoicesList = list;
			selectedIndex = index;
			mChecked = new boolean[mChoicesList.length];
			mPosition = new Integer[mChoicesList.length];
		}

		// Update checked state and answer from the search box
		public void Update(String newAnswers) {
			// A null answer becomes an empty string, which matches only an empty choice.
			if (newAnswers == null) {
				newAnswers = new String();
			}
			for (int i = 0; i < mChecked.length; i++) {
				mChecked[i] = false;
				// Duplicate choices are all marked.
				if (mChoicesList[i].equals(newAnswers)) {
					mChecked[i] = true;
				}
			}
			question.setAnswer(newAnswers);
			notifyDataSetChanged();
		}

		public int getCount() {
			return mChoicesList.length;
		}

		public String getItem(int position) {
			return mChoicesList[position];
		}

		/**
		 * Every row reports id 0.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			LayoutInflater inflator = LayoutInflater.from(mContext);

			final ViewHolder view;
			// A new row is inflated on each call and convertView is not reused, so each row gets
			// its own listener bound to its position.
			convertView = inflator.inflate(R.layout.multichoice_item, null);
			view = new ViewHolder();

			view.imgCheck = (ImageView) convertView.findViewById(R.id.imgCheck);
			view.tvCheck = (TextView) convertView.findViewById(R.id.checkText);

			// Empty choices keep a row in the list, with hidden contents and no click listener.
			if ("".equals(mChoicesList[position])) {
				view.imgCheck.setVisibility(View.GONE);
				view.tvCheck.setVisibility(View.GONE);
			} else {

				convertView.setTag(view);

				view.tvCheck.setText(mChoicesList[position]);

				// Only rows whose text equals the answer get the checked image.
				if (question.getAnswer().equals(mChoicesList[position])) {
					view.imgCheck.setImageResource(R.drawable.btn_check);
				} else
					view.imgCheck.setImageResource(R.drawable.btn_no_check);

				final int p = position;
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						mChecked[p] = !mChecked[p];

						// Tapping the selected row clears the answer without moving on; tapping
						// another selects it and calls gotoNext. With selectedIndex 2, tapping row
						// 2 gives -1 and an empty answer, while tapping row 4 gives 4 and that
						// row's text.
						if (selectedIndex == p) {
							selectedIndex = -1;
							question.setAnswer("");
						} else {
							selectedIndex = p;
							question.setAnswer(mChoicesList[p]);

							// gotoNext may finish the activity; notifyDataSetChanged still runs
							// afterwards.
							gotoNext();
						}
						notifyDataSetChanged();
					}
				});

			}
			return convertView;
		}
	}

	/**
	 * Holds a row's check image and label; the holder is set as the row's tag.
	 */
	private static class ViewHolder {

		public ImageView imgCheck;
		public RelativeLayout root;
		public TextView tvCheck;

	}

	public String getAnswer() {
		return question.getAnswer();
	}

	// Shuffle array in place
	static void shuffleArray(String[] amounts) {

		Random rgen = new Random(); // Random number generator

		// Fisher–Yates shuffle: each index from the end swaps with a random index from 0 to
		// itself, so for length 3, i=2 picks from 0..2 and i=1 from 0..1; arrays of length 0 or 1
		// stay unchanged.
		for (int i = amounts.length - 1; i > 0; i--) {
			int randomPosition = rgen.nextInt(i + 1);
			String temp = amounts[i];
			amounts[i] = amounts[randomPosition];
			amounts[randomPosition] = temp;
		}
	}

	public void gotoNext() {

		// Saves this question's answer, then runs the logic of whatever Global.currentQuestion
		// holds.
		DetailActivity.SaveAnswer(question);
		DetailActivity.doLogic(Global.currentQuestion);

		// Each hidden next question becomes current, is auto-answered, saved and has its logic
		// run, so currentQuestion ends on the last hidden one of a run and the branches below step
		// on from there.
		while (Global.currentQuestion.getqNext() != null
				&& Global.currentQuestion.getqNext().isHidden()) {
			Global.currentQuestion = Global.currentQuestion.getqNext();
			Global.currentQuestion.autoAnswer();
			DetailActivity.SaveAnswer(Global.currentQuestion);
			DetailActivity.doLogic(Global.currentQuestion);
		}

		// Only the last evaluated logic's result is kept, and the loop stops at the first null
		// entry; with no logics it stays false.
		boolean Logictest = false;

		if (question.getLogics() != null) {
			for (Logic logic : question.getLogics()) {
				if (logic == null) {
					break;
				}
				Logictest = DetailActivity.evalConditons(
						logic.getConditions(), question);
			}
		}

		// For the MULTIPLECHOICES type the logic result picks qNext when true or normalNext when
		// false; any other type follows qNext.
		if (question.getType().equalsIgnoreCase("MULTIPLECHOICES")) {
			if (Logictest == true) {

				// With no next question the inspection ends in EndViewActivity.
				if (Global.currentQuestion.getqNext() != null) {

					Global.currentQuestion = Global.currentQuestion.getqNext();

					DetailActivity.question = Global.currentQuestion;
					Global.flagTagHost = true;
					// update UI Detail Activity

					Intent intent = new Intent(mcontext, DetailActivity.class);
					// The new DetailActivity is started, then this one finishes with a slide
					// transition.
					mcontext.startActivity(intent);

					((Activity) mcontext).finish();
					((Activity) mcontext).overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);

				} else {
					Intent intent = new Intent(mcontext, EndViewActivity.class);
					mcontext.startActivity(intent);

					((Activity) mcontext).finish();
					((Activity) mcontext).overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}// end if Logictest

			else if (Logictest == false) {

				if (Global.currentQuestion.getNormalNext() != null) {

					Global.currentQuestion = Global.currentQuestion.getNormalNext();

					DetailActivity.question = Global.currentQuestion;
					Global.flagTagHost = true;
					// update UI Detail Activity

					Intent intent = new Intent(mcontext, DetailActivity.class);
					mcontext.startActivity(intent);

					((Activity) mcontext).finish();
					((Activity) mcontext).overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);

				} else {
					Intent intent = new Intent(mcontext, EndViewActivity.class);
					mcontext.startActivity(intent);

					((Activity) mcontext).finish();
					((Activity) mcontext).overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);
				}

			}// end else
		} else {
			if (Global.currentQuestion.getqNext() != null) {

				Global.currentQuestion = Global.currentQuestion.getqNext();

				DetailActivity.question = Global.currentQuestion;
				Global.flagTagHost = true;
				// update UI Detail Activity

				Intent intent = new Intent(mcontext, DetailActivity.class);
				mcontext.startActivity(intent);

				((Activity) mcontext).finish();
				((Activity) mcontext).overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);

			} else if (_appPrefs.getLoopModeActiv()) {
				
				// set send status of current answer to 10
				DatafieldApplication
						.getInstance()
						.DBstore
						.updateSendstatusInspection_Answer(
								DatafieldApplication.getInstance().getgInspection().getUID(),
								10);

				// make a copy of current inspection and append new UID 
				Inspection toLoop = DatafieldApplication.getInstance().getgInspection();				
				// Reached only when there is no next question and loop mode is on.
				String uid = Global.generateUID();
				// The answer row under the new UID, with status 0, is inserted from the current
				// inspection before toLoop takes that UID and re-initialises its answers.
				DatafieldApplication.getInstance().DBstore.insertInspectionAnswer(DatafieldApplication.getInstance().getgInspection(), uid, 0);
	            toLoop.setUID(uid);
	            toLoop.initInspectionAnswer(false);
	            
	            // Restarts at the first question and shows the loop popup instead of switching
	            // activity.
	            DetailActivity.question = toLoop.getQuestionList().get(0);
	            Global.currentQuestion = DetailActivity.question;
				Global.flagTagHost = true;				   
				
				DetailActivity.showPopupLOOP(); 
				DetailActivity.popup_LOOP.start();

			} else {
				// No next question and no loop mode.
				Intent intent = new Intent(mcontext, EndViewActivity.class);
				mcontext.startActivity(intent);

				((Activity) mcontext).finish();
				((Activity) mcontext).overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
			}

		}
	}
}
