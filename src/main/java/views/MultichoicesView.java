/*
 * Shows a multiple-choice question as a list of rows with check images, and also fills a search
 * field held by DetailActivity with the same choices. The choices are shuffled once when the
 * question asks for it. The picked answers are written back along three paths: the list's item
 * click, a tap on a row set up in getView, and a pick from the search field that goes through
 * Update. Each path stores the list on the question and in Global.arrAnswersMutichoices. The
 * answers field, the adapter's mChecked array and the question are the shared state.
 */
package views;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import datafield.src.DetailActivity;
import datafield.src.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import object.inspection.questions.ChoiceQuestions.MultiChoices;
import object.inspection.questions.Question;

import utils.Global;

@SuppressWarnings("deprecation")
public class MultichoicesView extends RelativeLayout {

	/**
	 * Replaced in the constructor by a cast of the passed question, which throws
	 * ClassCastException if it is not a MultiChoices.
	 */
	public MultiChoices question = new MultiChoices();
	Context mContext;
	

	ListView listChoiceItem;
	public MultiChoiceListAdapter adapter;
	public List<String> allAnswers;
	ArrayList<String> answers;
	ArrayAdapter<String> adapterSearch ;
	
	
	@SuppressWarnings("unused")
	public MultichoicesView(Context context, Question q) {
		super(context);
		
		mContext = context;
		question = (MultiChoices) q;
		listChoiceItem = new ListView(context);
		// Starts from the saved answers, so a pick from the search field adds to them.
		answers = new ArrayList<String>(question.getArrAnswers());
		// Shuffles the array that getChoicesList returns and then clears the flag, so building the
		// view again for this question does not reshuffle it.
		if (question.isRandomize() == true) {
			shuffleArray(question.getChoicesList());
			question.setRandomize(false);
		}

		adapter = new MultiChoiceListAdapter(mContext,
				question.getChoicesList(), question.getArrAnswers());
		
		// Built over the same choice array as the list, so it shows the shuffled order.
		adapterSearch = new ArrayAdapter<String>(mContext, R.layout.select_dialog_multichoice, question.getChoicesList());
		adapterSearch.setDropDownViewResource(R.layout.simple_list_item_multiple_choice);
		// DetailActivity.textSearchMulti is static and must already exist before this view is
		// built.
		DetailActivity.textSearchMulti.setAdapter(adapterSearch);
		DetailActivity.textSearchMulti.setVisibility(View.VISIBLE);
		DetailActivity.textSearchMulti.setOnItemClickListener((android.widget.AdapterView.OnItemClickListener) multiAutolistener);

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				(ViewGroup.MarginLayoutParams) new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));
		
		listChoiceItem.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listChoiceItem.setDivider(null);
		listChoiceItem.setDividerHeight(0);
		listChoiceItem.setScrollbarFadingEnabled(false);
		listChoiceItem.setAdapter(adapter);
	
		listChoiceItem.setLayoutParams(p);
		listChoiceItem.setOnItemClickListener(listListener);
		listChoiceItem.setCacheColorHint(Color.TRANSPARENT);
		try {
			
		
		// Restores the ticks by comparing each saved answer, ignoring case, with every choice. Any
		// exception here is swallowed, so the list is still added below.
		if (question.getArrAnswers() != null) {
		
			Log.e("size", question.getChoicesList().length + "");
			
			for (int i = 0; i < question.getArrAnswers().size(); i++) {
				Log.e("Cheked @ ", question.getChoicesList()[i].toString());
				Log.e("Answer @ ", question.getArrAnswers().get(i));
				for( int z =0 ; z < question.getChoicesList().length;z++ ){
					if(question.getChoicesList()[z].equalsIgnoreCase(question.getArrAnswers().get(i))){
						listChoiceItem.setItemChecked(z, true);
					}
				}
			}
		}
		} catch(Exception e) {
			
		}
		this.addView(listChoiceItem);
	}
	
	/**
	 * Walks the ListView's checked positions and adds the text of each checked choice to answers
	 * before publishing the list.
	 */
	private AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			try {
					
				SparseBooleanArray checked = listChoiceItem
						.getCheckedItemPositions();
				for (int i = 0; i < checked.size(); i++) {
					if (checked.valueAt(i))
						answers.add(question.getChoicesList()[checked.keyAt(i)]);
				} 
				Log.e("answers " , answers.size() + "");
				Global.arrAnswersMutichoices = answers;
				question.setArrAnswers(answers);
				
				
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		
			
		}
	};

	/**
	 * Handles a pick from the search field. Ticks the row at the picked position, appends its text
	 * unless it is there already and hands the list to the adapter, which rebuilds its own ticks
	 * from the text.
	 */
	public AdapterView.OnItemClickListener multiAutolistener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			listChoiceItem.setItemChecked(arg2, true);
			if (!answers.contains(adapterSearch.getItem(arg2))) {
				answers.add(adapterSearch.getItem(arg2));
			}
			Log.e("answers auto listener" , answers.size() + "");
			question.setArrAnswers(answers);
			adapter.Update(answers);
			
		}
	};

	/**
	 * Keeps mChecked as a flag array parallel to mChoicesList, and getView draws each row's image
	 * from it.
	 */
	public class MultiChoiceListAdapter extends BaseAdapter {

		
		@Override
		public int getCount() {
			
			return mChoicesList.length;
		}

		@Override
		public String getItem(int position) {
			return mChoicesList[position];
		}

		@Override
		public long getItemId(int arg0) {
			
			return 0;
		}

		/**
		 * Matches answers with exact equals, so the test is case-sensitive. A null answer list
		 * counts as empty. Choices {"A","B","C"} with answers ["B"] give mChecked
		 * {false,true,false}.
		 */
		public MultiChoiceListAdapter(Context c, String[] list,
				ArrayList<String> answer) {
			
			
			mContext = c;
			mChoicesList = list;
			mChecked = new boolean[mChoicesList.length];
			if (answer == null) {
				answer = new ArrayList<String>();
			}

			for (int i = 0; i < mChecked.length; i++) {
				mChecked[i] = false;
				for (int j = 0; j < answer.size(); j++) {
					if (mChoicesList[i].equals(answer.get(j))) {
						mChecked[i] = true;
					}

				}

			}

		}

		/**
		 * Recomputes every flag from the given text in the same way, publishes the list and calls
		 * notifyDataSetChanged so the rows redraw.
		 */
		public void Update(ArrayList<String> newAnswers) {
			if (newAnswers == null) {
				newAnswers = new ArrayList<String>();
			}

			for (int i = 0; i < mChecked.length; i++) {
				mChecked[i] = false;
				for (int j = 0; j < newAnswers.size(); j++) {
					if (mChoicesList[i].equals(newAnswers.get(j))) {
						mChecked[i] = true;
					}

				}

			}
			
			Global.arrAnswersMutichoices = newAnswers;
			question.setArrAnswers(newAnswers);
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			LayoutInflater inflator = LayoutInflater.from(mContext);
			ViewHolder view = new ViewHolder();
			// Inflates a new row on every call instead of reusing convertView.
			convertView = inflator.inflate(R.layout.multichoice_item, null);
			view.imgCheck = (ImageView) convertView.findViewById(R.id.imgCheck);
			view.tvCheck = (TextView) convertView.findViewById(R.id.checkText);
			convertView.setTag(view);
			
			view.tvCheck.setText(mChoicesList[position]);
			if (mChecked[position]) {
				view.imgCheck.setImageResource(R.drawable.btn_check);
			} else {
				view.imgCheck.setImageResource(R.drawable.btn_no_check);
			}

				final int p = position;
				// Toggles one flag and rebuilds answers from scratch in choice order. mChecked
				// {true,false,true} over {"A","B","C"} gives ["A","C"]. The field is replaced, so
				// a later search pick appends to this new list.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mChecked[p] = !mChecked[p];
						answers = new ArrayList<String>();
						for (int i = 0; i < mChoicesList.length; i++) {
							if (mChecked[i] == true) {
								answers.add(mChoicesList[i]);
							}
						}
						Log.e("answers count" , answers.size() + "");
						Global.arrAnswersMutichoices = answers;
						question.setArrAnswers(answers);
						
						MultiChoiceListAdapter.this.notifyDataSetChanged();
							Log.e("answers check" , question.getAnswer() + "");
					}
				});

			return convertView;
		}

		private String[] mChoicesList;
		private boolean[] mChecked;
		private Context mContext;
	}

	private static class ViewHolder {
		public ImageView imgCheck;
		public TextView tvCheck;
		public RelativeLayout root;
	}
	
	public String getAnswer(){
		return question.getAnswer();
	}

	/**
	 * Fisher–Yates shuffle: each i, counting down, swaps with a random index from 0 to i. An empty
	 * array does nothing.
	 */
	static void shuffleArray(String[] ar) {
		Random rnd = new Random();
		for (int i = ar.length - 1; i >= 0; i--) {
			int index = rnd.nextInt(i + 1);
			// Simple swap
			String a = ar[index];
			ar[index] = ar[i];
			ar[i] = a;
		}
	}

	

}
