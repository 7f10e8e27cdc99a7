/*
 * Lets a signed-in user pick a new avatar and upload it. onCreate first checks that the
 * application holds both an Account and a UserInfo, and finishes at once if either is missing;
 * otherwise it shows the current header image. Each picker entry opens GalleryFinal with the same
 * crop settings, and one shared callback stores the chosen file in imageFile and redraws the
 * preview. Saving sends that file with the account token through UserManager and writes the
 * returned header string into the shared UserInfo. It then posts a result dialog to the main
 * thread, and the success dialog's button closes the screen.
 */
package net.elbenex.bcy.view.settings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.custom.MLoadingDialog;
import net.elbenex.bcy.entity.account.Account;
import net.elbenex.bcy.entity.user.UserInfo;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.user.UserManager;
import net.elbenex.bcy.tools.FileUtils;
import net.elbenex.bcy.view.BaseActivity;
import net.elbenex.bcy.view.GlideCircleTransform;

/**
 * 修改头像
 */
public class UpdatePersonalHeadActivity extends BaseActivity
{

	private Activity activity;
	private Account account;
	private UserInfo userInfo;
	MLoadingDialog mLoadingDialog;
	MAlertDialog alertDialog;
	MAlertDialog finishDialog;

	private ImageView personalHead;
	private Button saveImageButton;
	/**
	 * Set only by refreshHead from a picker result. It stays null until a result arrives, and
	 * updateHead refuses to upload while it is null.
	 */
	private File imageFile;
	private static final int IMAGE_FROM_PHONE = 1;
	private static final int IMAGE_FROM_GALLERY = 2;
	private static final int IMAGE_FROM_DRAWING = 3;
	/**
	 * One callback serves every picker, so requestCode is never inspected; from a non-null result
	 * list only the first entry's path is used.
	 */
	private GalleryFinal.OnHandlerResultCallback mOnHandlerResultCallback = new GalleryFinal.OnHandlerResultCallback ()
	{
		@Override
		public void onHandlerSuccess (int requestCode, List<PhotoInfo> resultList)
		{
			if (resultList != null)
			{
				refreshHead (true, FileUtils.createFile (resultList.get (0).getPhotoPath ()));
			}
		}

		@Override
		public void onHandlerFailure (int requestCode, String errorMsg)
		{
			// The picker's error text is shown as is, and imageFile keeps whatever it held before.
			Toast.makeText (activity, errorMsg, Toast.LENGTH_SHORT).show ();
		}
	};
	/**
	 * Created while the activity is built on the main thread, so runnables posted from the upload
	 * listener run there and can safely touch the dialogs.
	 */
	private Handler handler = new Handler ();

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_update_personal_head);
		activity = this;

		checkUserInfo ();
	}

	private void checkUserInfo ()
	{
		// hasPersonalInfo also caches account and userInfo in fields, and initViews dereferences
		// userInfo, so the screen finishes instead of building views when either is missing.
		if (hasPersonalInfo ())
		{
			initViews ();
		}
		else
		{
			finish ();
		}
	}

	private Boolean hasPersonalInfo ()
	{
		account = AppApplication.getApp ().getAccount ();
		userInfo = AppApplication.getApp ().getUserInfo ();
		if (account != null && userInfo != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private void initViews ()
	{
		setTitle ();
		initSaveImage ();

		mLoadingDialog = new MLoadingDialog (activity);
		alertDialog = new MAlertDialog (this);
		finishDialog = new MAlertDialog (this);

		personalHead = (ImageView) $ (R.id.personal_head);

		// A null header is replaced so Glide is never handed null; the default drawable shows as
		// the placeholder until an image loads.
		String headStr = userInfo.getUserMap ().getUser_header ();
		if (headStr == null)
		{
			headStr = "";
		}
		Glide.with (this).load (headStr)
		     .transform (new GlideCircleTransform (this))
		     .placeholder (R.drawable.personal_head_default)
		     .into (personalHead);
	}

	private void setTitle ()
	{
		((TextView) findViewById (R.id.page_head_title)).setText ("修改头像");
	}

	private void initSaveImage ()
	{
		saveImageButton = (Button) $ (R.id.page_head_save_image);
		saveImageButton.setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				updateHead ();
			}
		});
	}

	/**
	 * Dispatches on the id of the tapped view; any other id does nothing.
	 */
	public void onImageSelect (View view)
	{
		switch (view.getId ())
		{
			case R.id.image_from_phone:
				getImageFromPhone ();
				break;

			case R.id.image_from_gallery:
				getImageFromDrawingDir ();
				break;

			case R.id.image_from_camera:
				getImageFromCamera ();
				break;
		}
	}

	//获取本地单张图片
	private void getImageFromPhone ()
	{
		// Editing and cropping are on and a 600x600 crop is forced, while rotation and the
		// picker's own camera entry are off.
		FunctionConfig functionConfig = new FunctionConfig.Builder ()
				.setEnableEdit (true)
				.setEnableCrop (true)
				.setEnableRotate (false)
				.setEnableCamera (false)
				.setCropSquare (false)
				.setForceCrop (true)
				.setCropWidth (600)
				.setCropHeight (600)
				.build ();
		GalleryFinal.openGallerySingle (IMAGE_FROM_PHONE, functionConfig, mOnHandlerResultCallback);
	}

	//获取我的绘画图片
	private void getImageFromDrawingDir ()
	{
		// Same settings as getImageFromPhone, plus a default directory of "drawing".
		FunctionConfig functionConfig = new FunctionConfig.Builder ()
				.setEnableEdit (true)
				.setEnableCrop (true)
				.setEnableRotate (false)
				.setEnableCamera (false)
				.setCropSquare (false)
				.setForceCrop (true)
				.setCropWidth (600)
				.setCropHeight (600)
				.setDefaultDirectory ("drawing")
				.build ();
		GalleryFinal.openGallerySingle (1, functionConfig, mOnHandlerResultCallback);
	}

	//获取照相功能
	private void getImageFromCamera ()
	{
		// Same crop settings as the gallery pickers, but passed to openCamera so the photo is
		// taken first and then cropped.
		FunctionConfig functionConfig = new FunctionConfig.Builder ()
				.setEnableEdit (true)
				.setEnableCrop (true)
				.setEnableRotate (false)
				.setEnableCamera (false)
				.setCropSquare (false)
				.setForceCrop (true)
				.setCropWidth (600)
				.setCropHeight (600)
				.build ();
		GalleryFinal.openCamera (1, functionConfig, mOnHandlerResultCallback);
	}

	private void refreshHead (boolean isSucceed, File imageFile)
	{
		// Keeping the file here is what enables updateHead; the preview changes right away, before
		// any upload.
		this.imageFile = imageFile;
		Glide.with (this).load (imageFile)
		     .transform (new GlideCircleTransform (this))
		     .placeholder (R.drawable.personal_head_default)
		     .into (personalHead);
	}

	private void updateHead ()
	{
		// Checking exists() as well catches a picked file that is no longer on disk when the user
		// saves.
		if (imageFile != null && imageFile.exists ())
		{
			mLoadingDialog.show ();

			UserManager manager = UserManager.getManager (activity);
			manager.UpdateMyInfoHead (AppApplication.getApp ().getAccount ().getToken (),
					imageFile, new BaseManagerListener ()
					{
						@Override
						public void OnSuccess (String code, String message, Object data)
						{
							// data is cast to String as the new header value and written into the
							// application-wide UserInfo, so other screens see it. This runs on the
							// listener's thread before the UI work is posted.
							AppApplication.getApp ().getUserInfo ().getUserMap ().setUser_header ((String) data);

							handler.post (new Runnable ()
							{
								@Override
								public void run ()
								{
									mLoadingDialog.dismiss ();

									showFinishDialog ("修改成功");
								}
							});
						}

						@Override
						public void OnFailure (String code, String message)
						{
							handler.post (new Runnable ()
							{
								@Override
								public void run ()
								{
									mLoadingDialog.dismiss ();
									showAlertDialog ("修改失败，请稍后再试！");
								}
							});
						}
					});
		}
		else
		{
			// Reached when no image has been picked yet, or the picked file is gone.
			showAlertDialog ("请选择需要修改的头像");
		}
	}

	/**
	 * The button listener is reset on every call, and tapping it finishes the activity.
	 */
	private void showFinishDialog (String title)
	{
		finishDialog.setAlertText (title);
		finishDialog.setBtnListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				finish ();
			}
		});
		finishDialog.show ();
	}

	/**
	 * Unlike the finish dialog, this one leaves the activity open so the user can retry.
	 */
	private void showAlertDialog (String title)
	{
		alertDialog.setAlertText (title);
		alertDialog.show ();
	}
}
