/*
 * Lets the user write a post with a title, a body and any number of images, then uploads it
 * through PublishManager. Images come back from ImageSelectActivity in onActivityResult and are
 * appended to imageList; the image grid is rebuilt from that list on every change. onPublish
 * checks the title and body, storing the trimmed text in fields that publishPost then sends along
 * with the images. Upload progress, failure and success callbacks are posted to the Handler, so
 * the dialogs are updated on the activity's thread.
 */
package net.elbenex.bcy.view.publish;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.custom.MProgressDialog;
import net.elbenex.bcy.manager.ManagerListener;
import net.elbenex.bcy.manager.publish.PublishManager;
import net.elbenex.bcy.tools.FileUtils;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.BaseActivity;
import net.elbenex.bcy.view.image.ImageSelectActivity;

public class PublishPostActivity extends BaseActivity {

    Handler handler = new Handler();
    private Activity activity;
    private String postTitle;
    private String postText;
    /**
     * These hold the latest values from OnProgress. The callback writes them and the posted
     * runnable reads them later, so each runnable shows whatever values are current when it runs.
     */
    int uploadTotal;
    int uploadCurrent;

    List<File> imageList = new ArrayList<File>();


    /**************************  View  ***************************/
    EditText etPostTitle;
    EditText etPostText;
    LinearLayout imageContainer;

    MAlertDialog alertDialog;
    MProgressDialog progress;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 400 is handled. With request code 500 the data intent is read for a
        // File under imageFile; other results are ignored.
        if(resultCode ==  400) {
            switch (requestCode) {
                case 500:
                    File imageFile = (File) data.getSerializableExtra("imageFile");
                    refreshImage(imageFile);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_post);

        activity = this;
        init();
    }

    private void init() {
        etPostTitle = (EditText) $(R.id.et_post_title);
        etPostText = (EditText) $(R.id.et_post_text);
        imageContainer = (LinearLayout) $(R.id.image_container);

        alertDialog = new MAlertDialog(this);

        initImageSelect();
    }

    private void initImageSelect(){
        imageContainer.removeAllViews();
        LinearLayout currentLinearLayout = null;
        // One cell more than the number of images, for the add tile, which always takes the last
        // index.
        int size = imageList.size() + 1;
        for(int i = 0; i < size; i++){
            View attachmentImage;
            if(i == (size -1)){
                attachmentImage = LayoutInflater.from(this).inflate(R.layout.item_attachment_image_add,null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(this,80), Utils.dip2px(this,120));
                attachmentImage.setLayoutParams(params);
                ImageView iv = (ImageView)attachmentImage.findViewById(R.id.add);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ImageSelectActivity.class);
                        activity.startActivityForResult(intent,500);
                    }
                });
            }else{
                attachmentImage = LayoutInflater.from(activity).inflate(R.layout.item_attachment_image,null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(activity,80), Utils.dip2px(activity,120));
                attachmentImage.setLayoutParams(params);
                ImageView iv = (ImageView)attachmentImage.findViewById(R.id.image);
                iv.setImageURI(Uri.fromFile(imageList.get(i)));
                // The index is stored as the view id on both the image and its delete icon, so the
                // shared handlers can find the file. Ids are reassigned on every rebuild, so they
                // still match after a delete.
                iv.setId(i);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(imageList.get(v.getId())),"image/*");
                        activity.startActivity(intent);
                    }
                });

                ImageView delete = (ImageView)attachmentImage.findViewById(R.id.delete);
                delete.setId(i);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteImage(v.getId());
                    }
                });
            }
            // Cells are packed four per horizontal row, and a new row starts at indices 0, 4, 8
            // and so on. Five images give six cells: a row holding indices 0 to 3, then a row
            // holding index 4 and the add tile. Index 0 always opens a row, so currentLinearLayout
            // is set before the else branch uses it.
            if(i % 4 == 0){
                currentLinearLayout = new LinearLayout(this);
                currentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                imageContainer.addView(currentLinearLayout);
                currentLinearLayout.addView(attachmentImage);
            }else{
                currentLinearLayout.addView(attachmentImage);
            }

        }
    }

    /**
     * The file is deleted from disk before it is dropped from the list. The grid is then rebuilt,
     * so the remaining indices shift down.
     */
    private void deleteImage(int index){
        FileUtils.delFile(imageList.get(index));
        imageList.remove(index);
        initImageSelect();
    }

    public void refreshImage(File imageFile){
        imageList.add(imageFile);
        initImageSelect();
    }

    /**
     * 发布
     */
    public void onPublish(View view) {
        // The checks run in this order and fill postTitle and postText as they go. publishPost
        // relies on both having passed; called directly, it sends whatever the fields last held.
        if (!checkTitle()) {
            alertDialog.setAlertText("请输入标题！");
            alertDialog.show();
        }else if (!checkText()) {
            alertDialog.setAlertText("请输入内容！");
            alertDialog.show();
        }else {
            publishPost();
        }
    }

    private boolean checkTitle() {
        postTitle = etPostTitle.getText().toString().trim();
        if (postTitle.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    private boolean checkText() {
        postText = etPostText.getText().toString().trim();
        if (postText.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void publishPost() {
        progress = new MProgressDialog(activity);
        progress.show();
        // The bar starts at 1 out of 100 before any callback arrives.
        progress.setProgress("1%", "1" + "/" + "100", 1);

        PublishManager manager = PublishManager.getManager(this);
        ManagerListener listener = new ManagerListener() {

            @Override
            public void OnProgress(int current, int total) {
                uploadCurrent = current;
                uploadTotal = total;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An integer percentage, rounded down: 3 of 8 gives 300 / 8 = 37, shown as
                        // 37% and 3/8.
                        int num = uploadCurrent * 100 / uploadTotal;
                        progress.setProgress(num + "%", uploadCurrent + "/" + uploadTotal, num);
                    }
                });
            }

            @Override
            public void OnFailure(String code, String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        alertDialog.setAlertText("上传失败，请稍后再试！");
                        alertDialog.show();
                    }
                });
            }

            @Override
            public void OnSuccess(String code, String message, Object data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        alertDialog.setAlertText("上传成功");
                        // After a successful upload, the dialog's button finishes this activity.
                        alertDialog.setBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        alertDialog.show();
                    }
                });
            }
        };

        // The token comes from the account held by AppApplication, and imageList is passed as it
        // stands.
        manager.uploadPost(AppApplication.getApp().getAccount().getToken(),postTitle,postText,imageList,listener);

    }
}
