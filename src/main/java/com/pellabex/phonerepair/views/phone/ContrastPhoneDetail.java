/*
 * Shows two phones side by side, taking their names, prices, pictures and IDs from intent extras.
 * initialView fills the header straight from the extras. initialData then fetches an attribute map
 * for each phone on a background thread, builds a list of titled groups of rows, and posts it with
 * code 2 to the handler. On the main thread the handler copies the list into _PhoneDetails, binds
 * or refreshes a ContrastDetailsAdapter over that same list, and expands every group.
 * initialHandler must run before initialData, because the thread reads _handler when it posts.
 */
package com.pellabex.phonerepair.views.phone;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellabex.phonerepair.controls.AWEnvironments;
import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.models.ImageManagerNetwork;
import com.pellabex.phonerepair.views.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContrastPhoneDetail extends BaseActivity{
	private ExpandableListView _phoneModelList = null;
	private Handler _handler = null;
	/**
	 * The adapter keeps a reference to this exact list, so it must be changed in place and never
	 * reassigned.
	 */
	private List<Map<String,Object>> _PhoneDetails = new ArrayList<Map<String,Object>>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.contrast_phone_detail);
		this.initialView();
		this.initialHandler();
		this.initialData();
	}

	private void initialView() {
		this._phoneModelList = (ExpandableListView) this.findViewById(R.id.phone_models_list);
		// Removes the expand arrow, so group rows look like plain section headers.
		this._phoneModelList.setGroupIndicator(null);
		String TermName1 = this.getIntent().getStringExtra("TermName1");
		String TermName2 = this.getIntent().getStringExtra("TermName2");
		String PIC1 = this.getIntent().getStringExtra("PIC1");
		String PIC2 = this.getIntent().getStringExtra("PIC2");
		// A missing extra turns into the text "null" before the suffix is added, and the next line
		// replaces that whole string with "~". For example, no PubPrice1 gives "~", and "1999"
		// gives "1999" followed by the yuan suffix.
		String PubPrice1 = this.getIntent().getStringExtra("PubPrice1")+getString(R.string.yuan);
		PubPrice1 = PubPrice1.replace("null"+getString(R.string.yuan), "~");
		String PubPrice2 = this.getIntent().getStringExtra("PubPrice2")+getString(R.string.yuan);
		PubPrice2 = PubPrice2.replace("null"+getString(R.string.yuan), "~");
		TextView TernNameTv1 = (TextView) this.findViewById(R.id.content_phone1);
		TextView TernNameTv2 = (TextView) this.findViewById(R.id.content_phone2);
		TernNameTv1.setText(TermName1);
		TernNameTv2.setText(TermName2);
		TextView PriceTv1 = (TextView) this.findViewById(R.id.brandprice1);
		TextView PriceTv2 = (TextView) this.findViewById(R.id.brandprice2);
		PriceTv1.setText(PubPrice1);
		PriceTv2.setText(PubPrice2);
		ImageView icon1 =  (ImageView) this.findViewById(R.id.icon1);
		ImageView icon2 =  (ImageView) this.findViewById(R.id.icon2);
		// The URL is PHOTOS_HEAD plus the picture path, with R.drawable.example as the placeholder
		// and 800 by 800 passed as the size arguments.
		ImageManagerNetwork.from(this).displayImage(icon1, AWEnvironments.PHOTOS_HEAD+PIC1, R.drawable.example,800, 800);
		ImageManagerNetwork.from(this).displayImage(icon2, AWEnvironments.PHOTOS_HEAD+PIC2, R.drawable.example,800, 800);
	}
	
	private void initialHandler(){
		this._handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
				case 2:{
					@SuppressWarnings("unchecked")
					List<Map<String,Object>> details = (List<Map<String, Object>>) msg.obj;
					// Clearing and adding keeps the list object the adapter already holds, so
					// notifyDataSetChanged sees the new rows.
					ContrastPhoneDetail.this._PhoneDetails.clear();
					ContrastPhoneDetail.this._PhoneDetails.addAll(details);
					@SuppressWarnings("deprecation")
					BaseExpandableListAdapter adapter = (BaseExpandableListAdapter)ContrastPhoneDetail.this._phoneModelList.getExpandableListAdapter();
					// Only the first message creates and sets the adapter; later messages just
					// tell it the data changed.
					if(adapter==null){
						adapter = new ContrastDetailsAdapter(ContrastPhoneDetail.this.getBaseContext(), ContrastPhoneDetail.this._PhoneDetails);
						ContrastPhoneDetail.this._phoneModelList.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					// Every group is expanded, so all attribute rows are visible at once.
					for(int i=0; i<_PhoneDetails.size(); i++){
						ContrastPhoneDetail.this._phoneModelList.expandGroup(i);
					}
				}break;
				}
				return true;
			}
		});
	}
	
	private void initialData(){
		new Thread(){
			@Override
			public void run() {
				String termID1 = ContrastPhoneDetail.this.getIntent().getStringExtra("TermID1");
				String termID2 = ContrastPhoneDetail.this.getIntent().getStringExtra("TermID2");
				// Both maps are read with get below, so a null result would throw on this thread.
				Map<String, Object> map_terAttInfo1 = AWLocalInterface.mobileEdit4Http(getBaseContext(), termID1);
				Map<String, Object> map_terAttInfo2 = AWLocalInterface.mobileEdit4Http(getBaseContext(), termID2);
				// Child_wordnames and Child_namecolns are read with one shared running index, so
				// they must stay aligned entry for entry.
				String[] Group_wordnames = getResources().getStringArray(R.array.phones_sorts);
				String[] Child_wordnames = getResources().getStringArray(R.array.phones_colv);
				String[] Child_namecolns = getResources().getStringArray(R.array.phones_coln);
				List<Map<String, Object>> Group_list = new ArrayList<Map<String,Object>>();
				// Row count for each group, in the same order as the phones_sorts titles. Group 0
				// takes indices 0 to 12 and group 1 takes 13 to 18. The two child arrays need at
				// least 51 entries, and phones_sorts may have at most 7.
				int[] childCounts = {13,6,9,9,5,5,4};
				int childIndex = 0;
				for(int i=0; i<Group_wordnames.length; i++){
					Map<String, Object> item1 = new HashMap<String,Object>();
					Group_list.add(item1);
					List<Map<String, Object>> Child_list = new ArrayList<Map<String,Object>>();
					item1.put("ChildList", Child_list);
					item1.put("Title", Group_wordnames[i]);
					for(int j=0; j<childCounts[i]; j++){
						Map<String, Object> item2 = new HashMap<String, Object>();
						Child_list.add(item2);
						item2.put("Name", Child_wordnames[childIndex]);
						// Value1 comes from the first phone and Value2 from the second. A missing
						// key gives null, which the adapter shows as empty text.
						item2.put("Value1", map_terAttInfo1.get(Child_namecolns[childIndex]));
						item2.put("Value2", map_terAttInfo2.get(Child_namecolns[childIndex]));
						childIndex++;
					}
				}
				// Code 2 is the only case the handler acts on.
				Message msg = ContrastPhoneDetail.this._handler.obtainMessage(2, Group_list);
				msg.sendToTarget();
			}
		}.start();
	}
	
	/**
	 * Each group is a map holding "Title" and "ChildList". Each child is a map holding "Name",
	 * "Value1" and "Value2".
	 */
	class ContrastDetailsAdapter extends BaseExpandableListAdapter{

		private List<Map<String,Object>> _dataList = null;
		private Context _context = null;
		private LayoutInflater _inflater = null;

		/**
		 * 构造函数
		 */
		public ContrastDetailsAdapter(Context context, List<Map<String,Object>> dataList){
			this._context = context;
			this._dataList = dataList;
			this._inflater = LayoutInflater.from(this._context);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			List<Map<String,Object>> childList = (List<Map<String, Object>>) this._dataList.get(groupPosition).get("ChildList");
			return childList.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The id is computed from the positions. For example, group 1, child 2 gives 1 + 173 +
			// 326 = 500.
			return groupPosition*groupPosition+173+childPosition*163;
		}

		@SuppressWarnings("unchecked")
		@Override
		public int getChildrenCount(int groupPosition) {
			List<Map<String,Object>> list = (List<Map<String, Object>>) this._dataList.get(groupPosition).get("ChildList");
			return list.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return this._dataList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return this._dataList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition*groupPosition+173+groupPosition*163;	//随便加了个质数进去
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = this._inflater.inflate(R.layout.contrast_detail_item, parent, false);
			}
			
			@SuppressWarnings("unchecked")
			Map<String,Object> map = (Map<String, Object>) this.getChild(groupPosition, childPosition);
			
			TextView titleT = (TextView) convertView.findViewById(R.id.title);
			TextView contentT1 = (TextView) convertView.findViewById(R.id.content1);
			TextView contentT2 = (TextView) convertView.findViewById(R.id.content2);
			TextView contentT3 = (TextView) convertView.findViewById(R.id.content3);
			TextView contentT4 = (TextView) convertView.findViewById(R.id.content4);
			// Rows 0 and 2 of the first group show the content3/content4 pair instead of
			// content1/content2. Recycled views can arrive in either state, so both branches set
			// all four visibilities.
			if(groupPosition==0&&(childPosition==0||childPosition==2)){
				contentT1.setVisibility(TextView.GONE);
				contentT2.setVisibility(TextView.GONE);
				contentT3.setVisibility(TextView.VISIBLE);
				contentT4.setVisibility(TextView.VISIBLE);
			}else{
				contentT3.setVisibility(TextView.GONE);
				contentT4.setVisibility(TextView.GONE);
				contentT1.setVisibility(TextView.VISIBLE);
				contentT2.setVisibility(TextView.VISIBLE);
			}
			titleT.setText((String)map.get("Name"));
		    // String.valueOf turns a null value into "null", and the replace below blanks it. It
		    // also strips that substring from any real value that contains it.
		    String tempr1 = String.valueOf(map.get("Value1")).trim();
		    String tempr2 = String.valueOf(map.get("Value2")).trim();
		    tempr1 = tempr1.replace("null", "");
		    // Both pairs of views get the same text, so whichever pair is visible shows the value.
		    contentT1.setText(tempr1);
		    contentT3.setText(tempr1);
		    tempr2 = tempr2.replace("null", "");
		    contentT2.setText(tempr2);
		    contentT4.setText(tempr2);
			return convertView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A recycled view that contains grid_panel is not reused as a header and is inflated
			// fresh instead.
			if(convertView==null||convertView.findViewById(R.id.grid_panel)!=null){
		        convertView = this._inflater.inflate(R.layout.adapter_phonecontrast_title, parent, false);
			}
			Map<String,Object> map = (Map<String, Object>) this.getGroup(groupPosition);
			TextView titleT = (TextView) convertView.findViewById(R.id.header_text);
			// A group with no Title would throw here.
			titleT.setText(map.get("Title").toString());
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
		
	}	
}
