/*
 * Lets the user pick up to three tags from the app-wide tag list and returns the picks to the
 * screen that opened it. init matches the tags passed in under "selectedTagList" against that list
 * by name. initTagList builds one checkbox per tag in two-column rows, and each checkbox listener
 * edits the shared selectedTagList. onTagSelected sends that list back as the result and closes
 * the screen.
 */
package net.elbenex.bcy.view.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.custom.TextViewW5;
import net.elbenex.bcy.entity.publish.ComicTag;
import net.elbenex.bcy.tools.Utils;

public class TagSelectActivity extends Activity {
	
	/**
	 * Tags received from the caller; null when the intent has no such extra, in which case no box
	 * starts checked.
	 */
	private List<ComicTag> givenTagList;
	private List<ComicTag> tagList;
	/**
	 * Holds objects taken from tagList itself, so contains and remove in the listener find the
	 * same instances the checkboxes were built from.
	 */
	private List<ComicTag> selectedTagList;
	
	private LinearLayout tagListView;
	
	MAlertDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_select);
		
		init();
	}
	
	private void init(){
		alertDialog = new MAlertDialog(this);
		
		givenTagList = (List<ComicTag>) getIntent().getSerializableExtra("selectedTagList");
		tagList = AppApplication.getApp().getComicTags();
		selectedTagList = new ArrayList<>();
		if(givenTagList != null){
			// Matching is by tag_name, and each match adds the tagList entry rather than the given
			// object.
			for(int i = 0; i < givenTagList.size(); i++){
				for(int j = 0; j < tagList.size(); j++){
					if(tagList.get(j).getTag_name().equals(givenTagList.get(i).getTag_name())){
						selectedTagList.add(tagList.get(j));
					}
				}
			}
		}
		
		initTagList();
	}
	
	private void initTagList(){
		tagListView = (LinearLayout) findViewById(R.id.tag_list);
		tagListView.removeAllViews();
		
		LinearLayout currentLinearLayout = null;
		for(int i = 0; i < tagList.size(); i++){
			View tagItem = LayoutInflater.from(this).inflate(R.layout.item_tag_select, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(this, 130), Utils.dip2px(this, 45));
			tagItem.setLayoutParams(params);
			
			TextViewW5 tagName = (TextViewW5) tagItem.findViewById(R.id.tag_name);
			tagName.setText(tagList.get(i).getTag_name());
			
			final CheckBox isSelected = (CheckBox) tagItem.findViewById(R.id.is_selected);
			// The checkbox id carries the tag's index, which the listener reads back with getId to
			// find its tag.
			isSelected.setId(i);
			// Checked before the listener is attached, so preselected tags are not added to
			// selectedTagList a second time.
			if(selectedTagList.contains(tagList.get(i))){
				isSelected.setChecked(true);
			}
			isSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						// A size above 2 means three tags are already picked. Checking another box
						// while the size is 3 shows the alert and unchecks the box. Unchecking
						// re-enters this listener with isChecked false, and nothing is removed
						// because that tag was never added.
						if(selectedTagList.size() > 2){
							showAlertDialog("最多选择3个标签");
							buttonView.setChecked(false);
						}else{
							selectedTagList.add(tagList.get(buttonView.getId()));
						}
					}
					else{
						if(selectedTagList.contains(tagList.get(buttonView.getId()))){
							selectedTagList.remove(tagList.get(buttonView.getId()));
						}
					}
				}
			});
			
			// Even indices open a new row and odd ones complete it. A row is attached once it is
			// full or holds the last tag, so 5 tags give rows (0,1), (2,3) and (4).
			if(i % 2 == 0){
				currentLinearLayout = new LinearLayout(this);
				currentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
				currentLinearLayout.addView(tagItem);
				
				if(i == tagList.size() -1){
					tagListView.addView(currentLinearLayout);
				}
			}else{
				currentLinearLayout.addView(tagItem);
				tagListView.addView(currentLinearLayout);
			}
		}
	}
	
	public void onTagSelected(View view){
		Intent intent = new Intent();
		intent.putExtra("selectedTagList", (Serializable)selectedTagList);
		// Result code 400, with the picks under the same "selectedTagList" key the screen was
		// opened with.
		setResult(400, intent);
		
		finish();
	}
	
	private void showAlertDialog(String text){
		alertDialog.setAlertText(text);
		alertDialog.show();
	}

}
