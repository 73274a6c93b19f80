/*
 * Shows a list of file names, one row each, with the name in a read-only EditText, a delete
 * control, and a background color that marks one selected position. Taps on the name and on the
 * delete control are passed, with the file name and row position, to the single
 * OnMoreClickListener given to setMoreClickListen. With no listener set, taps do nothing.
 * setSelectedItem only stores the position, and getView applies the color when rows are next
 * drawn.
 */
package com.example.alsrobot.handle;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.alsrobot.R;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter{
	
	private Context mContext;
	/**
	 * The constructor replaces this empty list with the caller's list and keeps that list itself,
	 * so the caller's later changes show once the adapter is notified.
	 */
	private List<String> fileNames = new ArrayList<String>();
	private OnMoreClickListener clickListener;
	/**
	 * -1 matches no row, so nothing is highlighted until setSelectedItem is called.
	 */
	private int curPos = -1;
	
	public FileListAdapter(Context context , List<String> fileName) {
		this.mContext = context;
		this.fileNames = fileName;
	}
	
	public void setSelectedItem(int position) {
		// Nothing is redrawn here; the new color appears when rows are rebuilt, for example after
		// notifyDataSetChanged.
		curPos = position;
	}
	
	
	@Override
	public int getCount() {
		return fileNames.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder = null;
		
		// A new row is inflated and its child views are looked up once and kept in a Holder tag; a
		// recycled row reads them back from the tag.
		if(convertView == null) {
			holder = new Holder();
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.file_list_item, null);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
			holder.fileName = (EditText) convertView.findViewById(R.id.txt_file_name);
			holder.btnDelete = (LinearLayout) convertView.findViewById(R.id.btn_delete);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Both branches set a color because a recycled row still carries the color of the row it
		// showed before.
		if (position == curPos) {
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.blue_tooth_selected));
		} else {
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.blue_tooth_name_selected));
		}
		
		// A fresh listener is bound on every call with this row's name and position, so a recycled
		// view never reports the row it used to show.
		holder.btnDelete.setOnClickListener(new DeleteFileListener(fileNames.get(position), position));
		
		
		// TYPE_NULL keeps the soft keyboard from opening, so the EditText acts as a label while
		// touches still reach it.
		holder.fileName.setInputType(InputType.TYPE_NULL);
		holder.fileName.setText(fileNames.get(position));
		// The name is read back from the EditText and trimmed, so " a.txt " reaches doOpenFile as
		// "a.txt", while delete receives the untrimmed list entry.
		holder.fileName.setOnTouchListener(new OpenFileListener(holder.fileName.getText().toString().trim(), position, holder.fileName));
		
		return convertView;
	}
	
	
	/**
	 * Caches each row's child views so findViewById runs only when a row is first inflated.
	 */
	class Holder {
		private RelativeLayout itemLayout;
		private LinearLayout btnDelete;
		private EditText fileName;
	}
	
	
	
	class DeleteFileListener implements View.OnClickListener {
		
		private String fileName;
		private int position;
		
		public DeleteFileListener(String fileName, int positon) {
			this.fileName = fileName;
			this.position = positon;
		}
		

		@Override
		public void onClick(View v) {
			if(clickListener != null) {
				clickListener.doDeleteFile(fileName, position);
			}
		}
	}
	
	
	
    
	class OpenFileListener implements View.OnTouchListener {
		
		private String fileName;
		private int position;
		private EditText editText;
		
		public OpenFileListener(String fileName, int position, EditText editText) {
			this.fileName = fileName;
			this.position = position;
			this.editText = editText;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(clickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
				clickListener.doOpenFile(fileName, position, editText);
			}
			// Returning false leaves the touch to the EditText; doOpenFile runs once per tap, when
			// the finger lifts, and not for a gesture that the list cancels to scroll.
			return false;
		}
		
	}
	


	public void setMoreClickListen(OnMoreClickListener clickListen) {
		this.clickListener = clickListen;
	}
	
	/**
	 * The host implements this to act on taps; the adapter only reports the name and position of
	 * the row that was tapped.
	 */
	public interface OnMoreClickListener {
		public void doDeleteFile (String fileName, int position);
		public void doOpenFile(String fileName, int position, EditText editText);
	}
	
}
