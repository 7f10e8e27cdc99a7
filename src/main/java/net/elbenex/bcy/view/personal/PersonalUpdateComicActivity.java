/*
 * Edits an existing comic received as a serialized ComicDetails extra. The screen shows the name
 * read-only, an editable description, two check boxes that act as a serial/ended choice, and one
 * cover tile. The cover is either the stored header string or a local file picked through
 * ImageSelectActivity. Pressing update runs the checks in order, and each passing check stores a
 * value in a field. updateComic reads those fields and sends either an update that keeps the
 * header string or one that uploads the local file. The outcome is shown in an alert after the
 * loading dialog closes, on the Handler's thread.
 */
package net.elbenex.bcy.view.personal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.custom.MLoadingDialog;
import net.elbenex.bcy.entity.comic.ComicDetails;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.ManagerListener;
import net.elbenex.bcy.manager.publish.PublishManager;
import net.elbenex.bcy.tools.FileUtils;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.BaseActivity;
import net.elbenex.bcy.view.image.ImageSelectActivity;

public class PersonalUpdateComicActivity extends BaseActivity {

    private Activity activity;
    private Handler handler = new Handler();
    MLoadingDialog mLoadingDialog;

    MAlertDialog alertDialog;
    EditText etName;
    EditText etDesc;
    CheckBox isSerial;
    CheckBox isEnd;
    LinearLayout imageContainer;
    /**
     * Starts as the stored cover string; deleteImage sets it to "", which makes it fail the
     * longer-than-ten-characters test and sends the update down the upload path.
     */
    private String headerImage;
    /**
     * The local cover chosen in ImageSelectActivity; it is null until a selection returns.
     */
    private File imageFile;
    /**
     * comicName, comicDesc and comicState are filled by the check methods as a side effect, so
     * updateComic depends on the checks running first.
     */
    String comicName;
    String comicDesc;
    String comicState;
    Button updateButton;
    private ComicDetails comicDetails;

    private boolean comicIsEnd = false;

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent intent ) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the result code 400 paired with the request code 500 used by the add tile is
        // handled; the chosen File comes in the "imageFile" extra.
        if( resultCode == 400 ) {
            switch( requestCode ) {
                case 500:
                    imageFile = (File)intent.getSerializableExtra("imageFile");
                    refreshImage(imageFile);
                    break;
            }
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_comic);
        activity = this;
        // initViews dereferences comicDetails right away, so this extra must be present.
        comicDetails = (ComicDetails)getIntent().getSerializableExtra("ComicDetails");
        initViews();
    }

    private void initViews() {
        mLoadingDialog = new MLoadingDialog(activity);
        alertDialog = new MAlertDialog(this);
        etName = (EditText)$( R.id.et_name );
        etDesc = (EditText)$( R.id.et_desc );
        isSerial = (CheckBox)$( R.id.checkbox_is_serial );
        isEnd = (CheckBox)$( R.id.checkbox_is_end );
        imageContainer = (LinearLayout)$( R.id.image_container );
        updateButton = (Button)$(R.id.update_button);

        etName.setText(comicDetails.getComic_name());
        // The name is shown but cannot be edited and is not sent in either update call; checkName
        // still checks the prefilled text.
        etName.setEnabled(false);
        etDesc.setText(comicDetails.getComic_intro());
        headerImage = comicDetails.getComic_header();

        setTitle();
        initState();
        initImageSelect();
        initNextButton();
    }

    private void setTitle() {
        TextView pageTitle = (TextView)findViewById(R.id.page_head_title);
        pageTitle.setText("编辑" + comicDetails.getComic_name());
    }

    private void initState() {
        // The boxes start from the stored state: ended, or else serial.
        isSerial.setChecked(!"完结".equals(comicDetails.getStatus()));
        isEnd.setChecked("完结".equals(comicDetails.getStatus()));
        // Each listener acts only when its box is checked and then unchecks the other box.
        // Unchecking a box by hand leaves both boxes unchecked, and checkState rejects that case.
        isSerial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                if( isChecked ) {
                    // The unchecked box's own listener is called with false and does nothing, so
                    // the two listeners cannot trigger each other in a loop.
                    isEnd.setChecked(false);
                    comicIsEnd = false;
                }
            }
        });

        isEnd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                if( isChecked ) {
                    isSerial.setChecked(false);
                    comicIsEnd = true;
                }
            }
        });
    }


    /**
     * Rebuilds the container from scratch each time, so it always holds exactly one tile: a
     * preview if a usable cover exists, otherwise an add tile.
     */
    private void initImageSelect() {
        imageContainer.removeAllViews();
        if( (imageFile != null && imageFile.exists())
                || (headerImage != null && headerImage.length() > 10) ) {
            View attachmentImage = LayoutInflater.from(activity).inflate(R.layout.item_attachment_image, null);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(Utils.dip2px(activity, 80), Utils.dip2px(activity, 120));
            attachmentImage.setLayoutParams(params);
            ImageView iv = (ImageView)attachmentImage.findViewById(R.id.image);
            // If both a header string and a local file are present, the header string is the one
            // shown, and only the local-file preview can be tapped to open.
            if( headerImage != null && headerImage.length() > 10 ) {
                Glide.with(this).load(headerImage).placeholder(R.drawable.default_image).into(iv);
            } else {
                iv.setImageURI(Uri.fromFile(imageFile));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setDataAndType(Uri.fromFile(imageFile), "image/*");
                        activity.startActivity(intent);
                    }
                });
            }
            ImageView delete = (ImageView)attachmentImage.findViewById(R.id.delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    deleteImage();
                }
            });
            imageContainer.addView(attachmentImage);
        } else {
            View attachmentImage = LayoutInflater.from(activity).inflate(R.layout.item_attachment_image_add, null);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(Utils.dip2px(activity, 80), Utils.dip2px(activity, 120));
            attachmentImage.setLayoutParams(params);
            ImageView iv = (ImageView)attachmentImage.findViewById(R.id.add);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    Intent intent = new Intent(activity, ImageSelectActivity.class);
                    // Request code 500 must match the case checked in onActivityResult for the
                    // chosen file to arrive.
                    activity.startActivityForResult(intent, 500);
                }
            });
            imageContainer.addView(attachmentImage);
        }
    }

    /**
     * Drops both sources: the header string is emptied and the local file, if present, is deleted
     * from disk. The rebuild then shows the add tile.
     */
    private void deleteImage() {
        headerImage = "";
        if( imageFile != null && imageFile.exists() ) {
            FileUtils.delFile(imageFile);
        }
        initImageSelect();
    }

    /**
     * Stores the new file and redraws. If headerImage was not cleared first, the stored header is
     * still the one shown.
     */
    private void refreshImage( File imageFile ) {
        this.imageFile = imageFile;
        initImageSelect();
    }

    public void showAlertDialog( String text ) {
        alertDialog.setAlertText(text);
        alertDialog.show();
    }

    private void initNextButton() {
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The checks run in this order and stop at the first one that fails; each failure
                // shows its own alert.
                if( !checkName() ) {
                    showAlertDialog( "请输入作品名称" );
                } else if( !checkImage() ) {
                    showAlertDialog( "请选择作品封面" );
                } else if( !checkState() ) {
                    showAlertDialog( "请选择作品状态" );
                } else if( !checkDesc() ) {
                    showAlertDialog( "请输入作品简介" );
                } else {
                    updateComic();
                }
            }
        });
    }
    /**
     * Example: an untouched cover keeps the original header string, so the call that keeps the
     * image is used and sends that string. After the user deletes and reselects, headerImage is ""
     * and imageFile is uploaded instead.
     */
    private void updateComic() {
        mLoadingDialog.show();
        PublishManager manager = PublishManager.getManager(this);
        ManagerListener listener = new BaseManagerListener() {
            @Override
            public void OnSuccess(String code, String message, Object data) {
                // Both outcomes are posted so the dialogs are changed on the Handler's thread,
                // with the loading dialog dismissed before the alert is shown.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                        showAlertDialog("改修改成功!");
                    }
                });
            }

            @Override
            public void OnFailure(String code, String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                        showAlertDialog("修改失败，请稍后再试!");
                    }
                });
            }
        };
        if( headerImage != null && headerImage.length() > 10 ) {
            manager.updateComicInfoWithOutImage(AppApplication.getApp().getAccount().getToken(),
                    comicDetails.getId(),
                    comicState,
                    comicDesc,
                    headerImage,
                    listener);
        } else {
            manager.updateComicInfoWithImage(AppApplication.getApp().getAccount().getToken(),
                    comicDetails.getId(),
                    comicState,
                    comicDesc,
                    imageFile,
                    listener);
        }
    }

    private Boolean checkName() {
        comicName = etName.getText().toString().trim();
        return comicName.length() > 0 ? true : false;
    }

    /**
     * Passes if the local file exists on disk or the header string is longer than ten characters,
     * which are the same tests initImageSelect uses.
     */
    private Boolean checkImage() {
        return (imageFile != null && imageFile.exists())
                || (headerImage != null && headerImage.length() > 10) ?
                true:false;
    }

    /**
     * Returns false only when neither box is checked. Otherwise comicState becomes "完结" when the
     * ended box is checked and "连载" when it is not.
     */
    private Boolean checkState() {
        Boolean b;
        if( !isSerial.isChecked() && !isEnd.isChecked() ) {
            comicState = "完结";
            b = false;
        } else {
            comicState = isEnd.isChecked() ? "完结" : "连载";
            b = true;
        }
        return b;
    }

    private Boolean checkDesc() {
        // Whitespace is trimmed, so a description made only of spaces fails the check.
        comicDesc = etDesc.getText().toString().trim();
        return comicDesc.length() > 0 ? true : false;
    }
}
