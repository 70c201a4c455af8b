/*
 * Shows a checkable list of subjects, where a box is checked when the subject's id is in the
 * caller's selectedIds. Each bind also adds or removes that subject in selectedSubjects so it
 * stays in step with selectedIds for the rows drawn. A checkbox tap updates selectedSubjects and
 * reports the subject with "1", "0" or "" through Callback2. selectedIds itself is left for the
 * caller to change and push back.
 */
package com.selmelia.jalvilio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.entity.Subject;
import com.selmelia.jalvilio.android.interfaces.Callback2;

import java.util.ArrayList;
import java.util.List;

public class MyClassSubjectChoseAdapter extends BaseAdapter {
	private List<Subject> subjects = new ArrayList<Subject>();
	/**
	 * Private and filled only while binding rows and on checkbox taps, so it reflects only
	 * subjects that have been drawn.
	 */
	private List<Subject> selectedSubjects = new ArrayList<Subject>();
	private ArrayList<String> selectedIds = new ArrayList<String>();
	private Context context;
	private Callback2 checkBoxClickLister;

	public MyClassSubjectChoseAdapter(Context context, List<Subject> subjects, ArrayList<String> selectedIds){
		this.context = context;
		this.subjects = subjects;
		this.selectedIds = selectedIds;

	}

	public void setCheckBoxClickLister(Callback2 checkBoxClickLister){
		this.checkBoxClickLister = checkBoxClickLister;
	}

	@Override
	public int getCount(){
		return subjects.size();
	}

	@Override
	public Object getItem(int position){
		// Every position yields the boxed value 0, not a Subject; rows must be read from the
		// subjects list.
		return 0;
	}

	@Override
	public long getItemId(int position){
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		if(convertView != null){
			holder = (ViewHolder) convertView.getTag();
		}else{
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_my_subject, null);
			holder = new ViewHolder();
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
			holder.leftIcon = (ImageView) convertView.findViewById(R.id.leftIcon);
			holder.name = (TextView) convertView.findViewById(R.id.nameText);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			holder.noFullLine = convertView.findViewById(R.id.noFullLine);
			holder.fullLine = convertView.findViewById(R.id.fullLine);
			convertView.setTag(holder);
		}
		final Subject subject = subjects.get(position);
		holder.name.setText(subject.getName());
		// Ids are compared with equals against selectedIds. With selectedIds ["3"], a subject with
		// id "3" is checked and added to selectedSubjects once, because the contains check stops
		// duplicates.
		if(selectedIds.contains(subject.getId())){
			holder.checkBox.setChecked(true);
			if(!selectedSubjects.contains(subject)){
				selectedSubjects.add(subject);
			}
		}else{
			holder.checkBox.setChecked(false);
			if(selectedSubjects.contains(subject)){
				selectedSubjects.remove(subject);
			}
		}

		holder.checkBox.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// "1" means newly checked and not yet in selectedIds, and "0" means unchecked
				// while still listed. Any other case reports "" and leaves selectedSubjects
				// untouched.
				String isAdd = "";
				if(((CheckBox) v).isChecked()){
					if(!selectedIds.contains(subject.getId())){
						isAdd = "1";
						selectedSubjects.add(subject);
					}
				}else{
					if(selectedIds.contains(subject.getId())){
						isAdd = "0";
						selectedSubjects.remove(subject);
					}
				}
				if(checkBoxClickLister != null){
					checkBoxClickLister.callback(subject, isAdd);
				}

			}
		});
		// Setting even an empty listener makes the row layout clickable, so taps on the row body
		// are consumed here and toggle nothing.
		holder.itemLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
			}
		});

		return convertView;
	}

	private class ViewHolder{
		TextView name;
		RelativeLayout itemLayout;
		ImageView leftIcon;
		CheckBox checkBox;
		View fullLine;
		View noFullLine;
	}

}
