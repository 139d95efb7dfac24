/*
 * An autocomplete text box whose dropdown lists keywords from AWLocalInterface.getKeywordsCursor.
 * When the view is built, a background thread fetches every keyword with an empty filter and posts
 * the cursor to a Handler. The Handler builds the adapter on the thread that created the view.
 * Later filtering reruns the query with the box's current trimmed text. Tapping the box opens the
 * dropdown, and every text change shows or hides the sibling search_btn.
 */
package com.pellabex.phonerepair.models;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;

import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;

/**
 * 
 * 带有自动补全过滤的文本框
 * 
 */
public class AWSearchEditText extends AutoCompleteTextView implements
		TextWatcher, View.OnClickListener {
	/**
	 * Last value picked from the dropdown. It stays "" until a pick and is not cleared when the
	 * user types over it.
	 */
	private String _keyword="";
	private Handler handler = null;
	
	public AWSearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		initHandler();
	}


	private void initView() {
		addTextChangedListener(this);
		setOnClickListener(this);
	}

	private void initHandler() {
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0: {
					// 用子线程查询到的数据初始化下拉列表
					Cursor cursor = (Cursor) msg.obj;
					// Shows the cursor's "keyword" column. SimpleCursorAdapter also needs the
					// cursor to have an "_id" column.
					SimpleCursorAdapter scAdapter = new SimpleCursorAdapter(
							getContext(), android.R.layout.simple_dropdown_item_1line,
							cursor, new String[] { "keyword" },
							new int[] { android.R.id.text1 });
					scAdapter.setFilterQueryProvider(new FilterQueryProvider() {

						@Override
						public Cursor runQuery(CharSequence constraint) {
							// Filters with the box's trimmed text instead of the passed
							// constraint.
							return AWLocalInterface.getKeywordsCursor(
									getContext(), getText().toString().trim());
						}

					});

					setAdapter(scAdapter);
					break;
				}
				}
				return true;
			}

		});
		new Thread() {
			public void run() {
				initDatas();
			}
		}.start();
	}

	/**
	 * 在子线程中查询数据库中的关键字，交给handler处理
	 */
	public void initDatas() {
		// An empty filter asks for all keywords. A null cursor sends no message, so no adapter is
		// set.
		Cursor cursor = AWLocalInterface.getKeywordsCursor(getContext(), "");
		if (cursor != null) {
			Message msg = handler.obtainMessage(0, cursor);
			msg.sendToTarget();
		}
	}

	private void changeInfoTableText() {
	
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// 每次文本框中文字改变后，设置后面“查”按钮的显示
		changeInfoTableText();
		// The parent view must contain a view with id search_btn. The button is visible only when
		// the trimmed text is non-empty.
		ViewGroup group=(ViewGroup)this.getParent();
		if(getText().toString().trim().length()>0){
			group.findViewById(R.id.search_btn).setVisibility(View.VISIBLE);

		}else{
			group.findViewById(R.id.search_btn).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		// 返回value
		_keyword = ((Cursor) selectedItem).getString(1);
		return _keyword;
	}



	@Override
	public void onClick(View v) {
		if (getText().toString().trim().length() < 1) {
			// Two spaces meet AutoCompleteTextView's default two-character threshold but trim to
			// an empty query. As a result, the dropdown lists every keyword while the search
			// button stays hidden.
			setText("  ");
		}
		showDropDown();
	}
	public String getSelectKeyword(){
		return _keyword;
	}
}
