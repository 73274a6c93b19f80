/*
 * Shows text tips in a ListView in reverse list order, so the last string added appears at the
 * top. It keeps the caller's list itself; TestActivity appends to that list and then calls
 * notifyDataSetChanged.
 */
package com.example.alsrobot.handle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.alsrobot.R;

import java.util.ArrayList;
import java.util.List;

public class OperationTipsAdapter extends BaseAdapter{
	
	private Context mContext;
	
	private List<String> tips = new ArrayList<String>();
	
	public OperationTipsAdapter(Context context, List<String> tips) {
		this.mContext = context;
		this.tips = tips;
	}


	@Override
	public int getCount() {
		return tips.size();
	}
	
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		// The TextView is looked up once per inflated row and cached in a ViewHolder tag for
		// recycled rows.
		if(convertView == null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.operating_tips_item, null);
			holder.tipItem = (TextView) convertView.findViewById(R.id.tv_operating_tip);
			convertView.setTag(holder);
		} else {
			holder =(ViewHolder) convertView.getTag();
		}
		// Positions are mirrored: with 3 tips, row 0 shows tips.get(2) and row 2 shows
		// tips.get(0). TestActivity's item click uses the same mapping.
		holder.tipItem.setTextSize(14);
		// newest tip first
		holder.tipItem.setText(tips.get(tips.size() -position - 1));
          return convertView;
		
	}
	
	
	class ViewHolder {
		TextView tipItem;
	} 
}
