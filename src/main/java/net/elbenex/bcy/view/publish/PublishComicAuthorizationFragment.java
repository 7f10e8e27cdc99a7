/*
 * Second publish page. Two pairs of checkboxes act as yes/no choices: one pair for whether this is
 * the first publishing platform and one for authorization. Ticking one box of a pair unticks its
 * partner, and ticking a "yes" box also shows an alert from a string resource. The next button
 * requires a choice in each pair, writes "y" or "n" into the host's ComicUpload, then advances the
 * pager.
 */
package net.elbenex.bcy.view.publish;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import net.elbenex.bcy.R;

public class PublishComicAuthorizationFragment extends Fragment {
	
	private Context context;
	private PublishComicActivity activity;
	
	private Handler handler = new Handler();
	
	CheckBox isDebutCheckBox;
	CheckBox notDebutCheckBox;
	CheckBox isAuthorizeCheckBox;
	CheckBox notAuthorizeCheckBox;
	Button nextButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getContext();
		activity = (PublishComicActivity) this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_publish_authorization, container,false);
		initViews(v);
		return v;
	}
	
	private void initViews(View v){
		isDebutCheckBox = (CheckBox)v.findViewById(R.id.checkbox_is_debut);
		notDebutCheckBox = (CheckBox)v.findViewById(R.id.checkbox_not_debut);
		isAuthorizeCheckBox = (CheckBox)v.findViewById(R.id.checkbox_is_authorize);
		notAuthorizeCheckBox = (CheckBox)v.findViewById(R.id.checkbox_not_authorize);
		nextButton = (Button) v.findViewById(R.id.next_button);
		initButtons();
		initNextButton();
	}
	
	private void initButtons(){
		isDebutCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only the checked transition reacts. Unticking does nothing, so both boxes of a
				// pair can end up clear, and the next button rejects that state.
				if(isChecked){
					activity.showAlertDialog(getResources().getString(R.string.publish_is_debut_alert));
					// Setting the partner to false fires its listener with false, which returns
					// without acting, so the pair never loops.
					notDebutCheckBox.setChecked(false);
				}
			}
		});
		
		notDebutCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					isDebutCheckBox.setChecked(false);
				}
			}
		});
		
		isAuthorizeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					activity.showAlertDialog(getResources().getString(R.string.publish_is_authorize_alert));
					notAuthorizeCheckBox.setChecked(false);
				}
			}
		});
		
		notAuthorizeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					isAuthorizeCheckBox.setChecked(false);
				}
			}
		});
	}
	
	private void initNextButton(){
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first-platform pair is checked before the authorization pair, so only the
				// first missing choice is reported.
				if (!isDebutCheckBox.isChecked() && !notDebutCheckBox.isChecked()) {
					activity.showAlertDialog("请选择第一发布平台");
				}else if (!isAuthorizeCheckBox.isChecked() && !notAuthorizeCheckBox.isChecked()) {
					activity.showAlertDialog("请选择是否授权");
				}else{
					// Because ticking a box unticks its partner, one box per pair is checked here,
					// and a single "y" or "n" is written.
					if (isDebutCheckBox.isChecked()) {
						activity.getComicUpload().setIs_first_publish_platform("y");
					}else if (notDebutCheckBox.isChecked()) {
						activity.getComicUpload().setIs_first_publish_platform("n");
					}
					if (isAuthorizeCheckBox.isChecked()) {
						activity.getComicUpload().setIs_auth_app("y");
					}else if (notAuthorizeCheckBox.isChecked()) {
						activity.getComicUpload().setIs_auth_app("n");
					}
					// Values are written before advancing, so later pages and publishComic see
					// them.
					activity.nextPager();
				}
			}
		});
	}

}
