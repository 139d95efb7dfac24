/*
 * Supplies ad banner pages to a ViewPager from a list of maps, each holding an image path under
 * "adurl". It reports a page count far larger than the list, and each position maps back onto an
 * ad by modulo. A fixed pool of five inflated views is recycled instead of inflating one view per
 * page. destroyItem leaves pages attached, so instantiateItem can find and reuse them by child
 * index.
 */
package com.pellabex.phonerepair.models;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pellabex.phonerepair.controls.AWEnvironments;
import com.pellabex.phonerepair.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdverticeAdapter extends PagerAdapter {
	private Context _context = null;
	private LayoutInflater _layoutInflater = null;
	private List<Map<String, Object>> _datasList = null;
	private List<View> _viewsList = null;
	private View.OnClickListener _onClick = null;
	
	public AdverticeAdapter(Context context, List<Map<String, Object>> datasList) {
		_context = context;
		_layoutInflater = LayoutInflater.from(context);
		_datasList = datasList;
		_viewsList = new ArrayList<View>();
		for (int i=0;i<5;i++) {
			View view = _layoutInflater.inflate(R.layout.advertice_item, null);
			_viewsList.add(view);
		}
		_onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> item = (Map<String, Object>) v.getTag();
			}
		};
	}

	@Override
	public int getCount() {
		// With 3 ads this reports 300000 pages. An empty list gives 0, so no page is instantiated
		// and the modulo by list size below never runs.
		return _datasList.size() * 100000;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		// Position 7 maps to pool slot 2. If the container has no child at slot 2, the first
		// pooled view without a parent is attached; otherwise the child already there is reused.
		int index = position%_viewsList.size();
		if (container.getChildCount() <= index) {
			for (int i=0; i<_viewsList.size(); i++) {
				view = _viewsList.get(i);
				if (view.getParent() == null) {
					container.addView(view);
					break;
				}
			}
		}
		else
		{
			view = container.getChildAt(index);
		}
		
		// With 3 ads, position 7 shows ad 1.
		Map<String, Object> item = _datasList.get(position%_datasList.size());
		view.setTag(item);
		view.setOnClickListener(_onClick);
		ImageView advImg = (ImageView) view.findViewById(R.id.advertice_img);
		String url = AWEnvironments.PHOTOS_HEAD + (String) item.get("adurl");
		ImageManagerNetwork.from(_context).displayImage(advImg, url, R.drawable.example, 480, 198);
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		// Every pooled page shows the placeholder drawable until instantiateItem loads its new
		// image.
		for (int i = 0; i < _viewsList.size(); i++) {
			ImageView view = (ImageView) _viewsList.get(i).findViewById(R.id.advertice_img);
			view.setImageResource(R.drawable.pic);
		}
		super.notifyDataSetChanged();
	}

}
