/*
 * Builds the comic details step: a name, a cover image, up to three tags, a serial or finished
 * status and a description, all written into the host activity's upload object. The cover and tag
 * areas are rebuilt from scratch from imageFile and tagList whenever either changes, through
 * refreshImage, refreshTag or a delete. Picking a cover or tags is handed to other activities
 * under request codes 500 and 600. The next button runs the checks in a fixed order and calls the
 * host's publishComic only when all of them pass.
 */
package net.elbenex.bcy.view.publish;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.entity.publish.ComicTag;
import net.elbenex.bcy.tools.FileUtils;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.image.ImageSelectActivity;

public class PublishComicInformationFragment extends Fragment{

    private Context context;
    private PublishComicActivity activity;
    private Handler handler = new Handler();

    /**
     * The checkbox listeners keep this in step, but checkState does not read it; it asks the
     * checkboxes directly.
     */
    private boolean comicIsEnd = false;

    private File imageFile;
    private List<ComicTag> tagList = new ArrayList<ComicTag>();

    /**************************  View  ***************************/
    EditText etName;
    EditText etDesc;

    LinearLayout imageContainer;
    LinearLayout tagContainer;

    CheckBox isSerial;
    CheckBox isEnd;

    Button nextButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // Same host cast as the contact step, so the fragment must live in a PublishComicActivity.
        activity = (PublishComicActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.fragment_publish_information, container, false);
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        etName = (EditText) v.findViewById(R.id.et_name);
        etDesc = (EditText) v.findViewById(R.id.et_desc);
        isSerial = (CheckBox) v.findViewById(R.id.checkbox_is_serial);
        isEnd = (CheckBox) v.findViewById(R.id.checkbox_is_end);
        imageContainer = (LinearLayout) v.findViewById(R.id.image_container);
        tagContainer = (LinearLayout) v.findViewById(R.id.tag_container);
        nextButton = (Button) v.findViewById(R.id.next_button);

        // initState runs first, so the serial box is already checked before any check reads it.
        initState();
        initImageSelect();
        initTagSelect();
        initNextButton();
    }

    private void initState() {
        // This is set before the listeners are attached, so the default does not fire the serial
        // listener.
        isSerial.setChecked(true);
        // The two boxes exclude each other only when one is checked: checking one clears the
        // other. Unchecking a box leaves both clear, and checkState later rejects that state.
        isSerial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isEnd.setChecked(false);
                    comicIsEnd = false;
                }
            }
        });
        isEnd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isSerial.setChecked(false);
                    comicIsEnd = true;
                }
            }
        });
    }

    /**
     * Shows either the chosen cover with view and delete controls, or an add tile. The choice
     * depends on the file existing on disk, not only on the field being non-null.
     */
    private void initImageSelect(){
        imageContainer.removeAllViews();
        if(imageFile != null && imageFile.exists()){
            View attachmentImage = LayoutInflater.from(getContext()).inflate(R.layout.item_attachment_image,null);
            // Both tiles use the same 80 by 120 values passed through Utils.dip2px, so the slot
            // keeps its size when the cover changes.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(context,80), Utils.dip2px(context,120));
            attachmentImage.setLayoutParams(params);
            ImageView iv = (ImageView) attachmentImage.findViewById(R.id.image);
            iv.setImageURI(Uri.fromFile(imageFile));

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(imageFile),"image/*");
                    activity.startActivity(intent);
                }
            });

            ImageView delete = (ImageView) attachmentImage.findViewById(R.id.delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteImage();
                }
            });

            imageContainer.addView(attachmentImage);
        }else{
            View attachmentImage = LayoutInflater.from(getContext()).inflate(R.layout.item_attachment_image_add,null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(context,80), Utils.dip2px(context,120));
            attachmentImage.setLayoutParams(params);
            ImageView iv = (ImageView) attachmentImage.findViewById(R.id.add);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ImageSelectActivity.class);
                    // Started from the activity rather than the fragment, so the result arrives at
                    // the activity's onActivityResult with request code 500.
                    activity.startActivityForResult(intent,500);
                }
            });
            imageContainer.addView(attachmentImage);
        }
    }

    /**
     * The field still points at the deleted file. Because initImageSelect and checkImage both test
     * exists(), the add tile comes back and the cover counts as missing.
     */
    private void deleteImage(){
        FileUtils.delFile(imageFile);
        initImageSelect();
    }

    /**
     * Replaces any earlier cover reference without deleting the old file.
     */
    public void refreshImage(File imageFile){
        this.imageFile = imageFile;
        initImageSelect();
    }

    private void initTagSelect(){
        tagContainer.removeAllViews();
        for(int i = 0; i < tagList.size(); i++){
            View attachmentTag = LayoutInflater.from(getContext()).inflate(R.layout.item_attachment_tag,null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(context,95), Utils.dip2px(context,40));
            attachmentTag.setLayoutParams(params);
            TextView tv = (TextView)attachmentTag.findViewById(R.id.tag_text);
            tv.setText(tagList.get(i).getTag_name());
            ImageView tagDel = (ImageView)attachmentTag.findViewById(R.id.tag_del);
            // The delete icon's view id carries its list index, which the click handler reads
            // back. Ids are reassigned on every rebuild, so they still match the list after a
            // removal.
            tagDel.setId(i);
            tagDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteTag(v.getId());
                }
            });

            tagContainer.addView(attachmentTag);
        }
        // The add tile appears only while there are fewer than three tags. With 0, 1 or 2 tags it
        // is shown; with 3 it is not, which caps selection from this screen at three.
        if(tagList.size() < 3){
            View attachmentTag = LayoutInflater.from(getContext()).inflate(R.layout.item_attachment_tag_add,null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(context,95), Utils.dip2px(context,40));
            attachmentTag.setLayoutParams(params);
            ImageView tagAdd = (ImageView)attachmentTag.findViewById(R.id.tag_add);
            tagAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, TagSelectActivity.class);
                    // The current selection goes to the tag screen as a Serializable extra. The
                    // initial ArrayList satisfies the cast; a list passed to refreshTag must too,
                    // or the cast throws.
                    intent.putExtra("selectedTagList", (Serializable) tagList);
                    activity.startActivityForResult(intent,600);
                }
            });
            tagContainer.addView(attachmentTag);
        }
    }

    private void deleteTag(int num){
        tagList.remove(num);
        initTagSelect();
    }

    /**
     * Keeps the caller's list object itself, so later deletes here remove from that same list.
     */
    public void refreshTag(List<ComicTag> tagList){
        this.tagList = tagList;
        initTagSelect();
    }

    private void initNextButton() {
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each check runs only if the ones before it passed, and a passing check writes to
                // the upload object as a side effect. Only fields up to the first failure are
                // updated.
                if (!checkName()) {
                    activity.showAlertDialog("请输入作品名称");
                }else if (!checkImage()) {
                    activity.showAlertDialog("请选择作品封面");
                }else if (!checkTag()) {
                    activity.showAlertDialog("请选择作品标签");
                }else if (!checkState()) {
                    activity.showAlertDialog("请选择作品状态");
                }else if (!checkDesc()) {
                    activity.showAlertDialog("请输入作品简介");
                }else {
                    activity.publishComic();
                }
            }
        });
    }

    private Boolean checkName() {
        String comicName = etName.getText().toString().trim();
        Boolean valid = false;
        if (comicName.length() > 0) {
            activity.getComicUpload().setComic_name(comicName);
            valid = true;
        }
        return valid;
    }

    private Boolean checkImage(){
        Boolean valid = false;
        if(imageFile != null && imageFile.exists()){
            valid = true;
        }
        return valid;
    }

    private Boolean checkTag(){
        Boolean valid = false;
        if(tagList != null && tagList.size() > 0){
            // Names are joined with the separator |$| and no trailing separator. Tags a, b and c
            // give a|$|b|$|c; a single tag gives just its name.
            String tags = "";
            for(int i = 0 ; i < tagList.size(); i++){
                if(i == 0){
                    tags = tagList.get(i).getTag_name();
                }else{
                    tags += "|$|"+tagList.get(i).getTag_name();
                }
            }
            activity.getComicUpload().setComic_tags(tags);
            valid = true;
        }
        return valid;
    }

    private Boolean checkState(){
        if(isSerial.isChecked() || isEnd.isChecked()){
            // The finished value is stored when isEnd is checked. Otherwise the serial value is
            // stored, which matches the state initState sets up.
            activity.getComicUpload().setStatus(isEnd.isChecked() ? "完结" : "连载");
            return true;
        }else{
            return false;
        }
    }

    private Boolean checkDesc() {
        String comicDesc = etDesc.getText().toString().trim();
        Boolean valid = false;
        if (comicDesc.length() > 0) {
            activity.getComicUpload().setComic_intro(comicDesc);
            valid = true;
        }
        return valid;
    }

}
