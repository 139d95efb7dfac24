/*
 * Builds a filter screen of six pickers and a match count. Each picker opens a single-choice
 * dialog. The pick is written as label text into a TextView and as a filter value into that
 * TextView's tag. refreshData reads all six tags on a worker thread and asks AWLocalInterface for
 * a count, which the Handler from initialHandler shows on the main thread. The latest filter
 * values are kept in selectArgs and passed to SelectResult when the count text is tapped with a
 * count above zero, while initialData first runs two AWHttpClient requests and then fetches an
 * unfiltered count the same way.
 */
package com.pellabex.phonerepair.views.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.models.AWHttpClient;
import com.pellabex.phonerepair.views.SelectResult;

public class PhoneSelectFragment extends Fragment{
	private View _rootView = null;
	/**
	 * Label of the most recent dialog pick; written only in the dialog's click handler.
	 */
	private String _slectContent = "";
	/**
	 * Latest count delivered by the handler; it starts at 0, so tapping the count text does
	 * nothing until a positive count arrives.
	 */
	private int _mobileCount = 0;
	private Handler _handler = null;
	/**
	 * Filter values in the order of refreshData's keys, replaced on each refresh; until the first
	 * pick it is a one-slot array holding null.
	 */
	private String[] selectArgs = new String[1];
	
	/**
	 * The index goes into the argument bundle, which the framework keeps when it recreates the
	 * fragment; getShownIndex reads it back.
	 */
	public static PhoneSelectFragment newInstance(int index) {
		PhoneSelectFragment f = new PhoneSelectFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	public int getShownIndex() {
		// Returns 0 when the key is missing; getArguments is null unless arguments were set, as
		// newInstance does.
		return getArguments().getInt("index", 0);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) 
    { 
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.phone_select, container, false);
        
        // One listener serves all seven clickable views and dispatches on the view ID.
        View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
				case R.id.logos_btn:
					// For text pickers the tag table is the same array as the dialog labels, so
					// the tag equals the chosen label.
					showSelectDialog(R.string.models,R.array.logos,getResources().getStringArray(R.array.logos),(TextView) view.findViewById(R.id.logos_text));
					break;
				case R.id.prices_btn:
					// Tag table of [low, high] price bounds matched by index to R.array.prices:
					// row 0 is [0, MAX_VALUE], rows 1 to 8 are 500-wide bands, e.g. row 3 is
					// [1000, 1500], and row 9 is [4000, MAX_VALUE].
					int[][] pricess = new int[10][2];
					pricess[0][0] = 0;
					pricess[0][1] = Integer.MAX_VALUE;
					for(int i = 1;i< pricess.length-1;i++){
						pricess[i][0] = (i-1)*500;
						pricess[i][1] = i*500;
					}
					pricess[pricess.length-1][0] = (pricess.length-2)*500;
					pricess[pricess.length-1][1] = Integer.MAX_VALUE;
					showSelectDialog(R.string.price,R.array.prices,pricess,(TextView) view.findViewById(R.id.prices_text));
					break;
				case R.id.screensize_btn:
					// Rows are [min, max] sizes matched by index to R.array.mainscreen_sizes; row
					// 0 has the same 0 to 100 bounds that refreshData uses when no size is picked,
					// and the float literals are widened to double on storing.
					double[][] sizes = new double[6][2];
					sizes[0][0] = 0;sizes[0][1]=100;
					sizes[1][0] = 6;sizes[1][1]=100;
					sizes[2][0] = 5;sizes[2][1]=5.9f;
					sizes[3][0] = 4;sizes[3][1]=4.9f;
					sizes[4][0] = 3;sizes[4][1]=3.9f;
					sizes[5][0] = 0;sizes[5][1]=2.9f;
					showSelectDialog(R.string.screen_size,R.array.mainscreen_sizes,sizes,(TextView) view.findViewById(R.id.screensize_text));
					break;
				case R.id.gnet_btn:
					showSelectDialog(R.string.gnet,R.array.gnet_types,getResources().getStringArray(R.array.gnet_types),(TextView) view.findViewById(R.id.gnet_text));
					break;
				case R.id.system_btn:
					showSelectDialog(R.string.system,R.array.syss,getResources().getStringArray(R.array.syss),(TextView)view.findViewById(R.id.system_text));
					break;
				case R.id.saletime_btn:
					// The empty first entry equals the value refreshData substitutes when no sale
					// time tag is set.
					String[] sale_times = new String[]{"","2014","2013","2012","2011"};
					showSelectDialog(R.string.saletime,R.array.sale_times,sale_times,(TextView)view.findViewById(R.id.saletime_text));
					break;
				case R.id.select_count_phones:
					if(_mobileCount>0){
						Intent intent = new Intent(getActivity(), SelectResult.class);
						intent.putExtra("SelectArgs", selectArgs);
						startActivity(intent);
					}
					break;
				}
			}
		};
		
        view.findViewById(R.id.logos_btn).setOnClickListener(onClick);
        view.findViewById(R.id.prices_btn).setOnClickListener(onClick);
        view.findViewById(R.id.screensize_btn).setOnClickListener(onClick);

        view.findViewById(R.id.gnet_btn).setOnClickListener(onClick);
        view.findViewById(R.id.system_btn).setOnClickListener(onClick);
        view.findViewById(R.id.saletime_btn).setOnClickListener(onClick);
        
        TextView countTV = (TextView) view.findViewById(R.id.select_count_phones);
        countTV.setOnClickListener(onClick);
        // The handler must exist before initialData starts, because that thread posts to _handler.
        initialHandler(countTV);
        initialData();
        // refreshData reads _rootView, and it runs only after a dialog pick, by which time this is
        // set.
        this._rootView = view;
        
        return view; 
    } 
	
	
	/**
	 * obj needs at least as many entries as the string array behind contentsResID, since one which
	 * index reads both; int[][] and double[][] fit Object[] because each row is an object. Item 0
	 * is shown checked on every opening, whatever was picked before.
	 */
	private void showSelectDialog(int titleResID,int contentsResID,Object[] obj, TextView textV){
		AlertDialog select_dialog = (new AlertDialog.Builder(getActivity())).setTitle(titleResID)
				.setSingleChoiceItems(contentsResID, 0, new android.content.DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialog, int which) {
				// The labels are fetched again by resource ID to turn the which index into text.
				String[] arrays = PhoneSelectFragment.this.getResources().getStringArray(contentsResID);
				_slectContent = arrays[which];
				textV.setText(_slectContent);
				textV.setTag(obj[which]);
				dialog.dismiss();
				// Runs after the tag is set, so the new pick is part of the next count.
				refreshData();
			        }
		}).create();
		
		select_dialog.show();
	}
	
	private void initialHandler(final TextView countTV) {
		// Built without a Looper argument, so it binds to the thread running onCreateView, the
		// main thread, where changing the TextView is allowed.
		_handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// phone count loaded, msg.obj holds the count
				case 708610:
					int count = (Integer) msg.obj;
					_mobileCount = count;
					// Read through countTV, whose activity stays set after this fragment is detached.
					String content = countTV.getContext().getString(R.string.select_count_phones);
					// replaceFirst swaps the first literal 0 in the string resource for the count,
					// e.g. a count of 37 turns that 0 into 37.
					content = content.replaceFirst("0", String.valueOf(count));
					countTV.setText(content);
					break;
				}
				// Returning true marks every message as handled, including unknown codes.
				return true;
			}
		});
	}
	
	private void initialData() {
		// Network calls run off the main thread. The first count uses null keys and values,
		// meaning no filters. The activity is taken here, as the thread may outlive the attachment.
		final Activity activity = getActivity();
		// The count is posted only after the count request, the brand request and the local count
		// call have all returned, in that order.
		new Thread() {
			public void run() {
				AWHttpClient client = AWHttpClient.getInstance(activity
						.getBaseContext(),
						"http://api.repairshop.example/getdata_mobile_count.ashx");
				client.postToServerByApache(null, null);
				
				client = AWHttpClient.getInstance(activity
						.getBaseContext(),
						"http://api.repairshop.example/getdata_mobile_brand.ashx");
				client.connectToServerByApache("");
				
				int count = AWLocalInterface.mobileList4HttpCount(activity, null, null);
				// obtainMessage boxes count as an Integer in obj, which handleMessage unboxes.
				Message msg = _handler.obtainMessage(708610,count);
				msg.sendToTarget();
			}
		}.start();
	}
	
	private void refreshData() {
		final Activity activity = getActivity();
		new Thread() {
			public void run() {
				// These views are only read through getTag on this worker thread.
				TextView brandT = (TextView) _rootView.findViewById(R.id.logos_text);
				TextView pricesT = (TextView) _rootView.findViewById(R.id.prices_text);
				TextView sizeT = (TextView)_rootView.findViewById(R.id.screensize_text);
				TextView gnetT = (TextView)_rootView.findViewById(R.id.gnet_text);
				TextView systemT = (TextView)_rootView.findViewById(R.id.system_text);
				TextView saleTimeT = (TextView) _rootView.findViewById(R.id.saletime_text);
				
				// Any occurrence of the no_limit label is removed from the text tags, so a tag
				// equal to it becomes empty, the same as no pick.
				String nolimit = activity.getString(R.string.no_limit);
				String brandname = (String) brandT.getTag();
				if(brandname == null) brandname = "";
				brandname = brandname.replace(nolimit, "");
				
				// An unset price tag defaults to [0, MAX_VALUE], the same bounds as price row 0.
				int[] prices = (int[])pricesT.getTag();
				if(prices == null){
					prices = new int[2];
					prices[1] = Integer.MAX_VALUE;
				}
				double[] sizes = (double[])sizeT.getTag();
				if(sizes == null)sizes = new double[]{0,100};
				
				String gnet = (String) gnetT.getTag();
				if(gnet == null) gnet = "";
				gnet = gnet.replace(nolimit, "");
				String system = (String) systemT.getTag();
				if(system == null) system = "";
				system = system.replace(nolimit, "");
				String saleTime = (String) saleTimeT.getTag();
				if(saleTime == null) saleTime = "";
				
				// keys and the value array must stay in the same order; selectArgs holds the same
				// values as strings, e.g. MAX_VALUE becomes "2147483647" and a size of 100 becomes
				// "100.0".
				String[] keys = new String[]{"brandname","pubpricebegin","pubpriceend","scrnsizebegin","scrnsizeend","nettype2","sysid","issuedate"};
				selectArgs = new String[]{brandname,String.valueOf(prices[0]),
						String.valueOf(prices[1]),String.valueOf(sizes[0]),String.valueOf(sizes[1]),gnet,system,saleTime};
				int count = AWLocalInterface.mobileList4HttpCount(activity, keys, 
						new Object[] {brandname,prices[0],prices[1],sizes[0],sizes[1],
					gnet,system,saleTime});
				Message msg = _handler.obtainMessage(708610,count);
				msg.sendToTarget();
			}
		}.start();
	}
}
