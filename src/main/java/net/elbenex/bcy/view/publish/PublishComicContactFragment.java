/*
 * Collects the submitter's contact details and writes them into the host activity's upload object
 * before moving on. doNext reads five text fields in a fixed order and stores each trimmed value,
 * or a placeholder when the field is blank. Non-blank phone, email and QQ values must also pass
 * CheckUtil. A failed check shows an alert and returns before the host's nextPager is called.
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
import android.widget.EditText;

import net.elbenex.bcy.R;
import net.elbenex.bcy.tools.CheckUtil;

public class PublishComicContactFragment extends Fragment {

    private Context context;
    private PublishComicActivity activity;
    private Handler handler = new Handler();

    /**************************  View  ***************************/

    EditText etName;
    EditText etTel;
    EditText etMail;
    EditText etQQ;
    EditText etWechat;

    Button nextButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // The cast throws ClassCastException if any other activity hosts this fragment. Every
        // later call to getComicUpload, showAlertDialog and nextPager goes through this reference.
        activity = (PublishComicActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.fragment_publish_contact, container, false);
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        etName = (EditText) v.findViewById(R.id.et_name);
        etTel = (EditText) v.findViewById(R.id.et_tel);
        etMail = (EditText) v.findViewById(R.id.et_mail);
        etQQ = (EditText) v.findViewById(R.id.et_qq);
        etWechat = (EditText) v.findViewById(R.id.et_wechat);

        nextButton = (Button) v.findViewById(R.id.next_button);
        initNextButton();
    }

    private void initNextButton() {
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doNext();
            }
        });
    }

    /**
     * Fields are written as they pass, so when a later check fails the earlier values stay on the
     * upload object. For example, a valid phone and an invalid email leave real_tel set and
     * real_email untouched at the return.
     */
    private void doNext(){
        String name = etName.getText().toString().trim();
        if (name.length() > 0) {
            activity.getComicUpload().setReal_name(name);
        } else {
            // A blank field is not an error here. The same placeholder string is stored for every
            // empty field, so each upload field still gets a value.
            activity.getComicUpload().setReal_name("未输入");
        }

        String tel = etTel.getText().toString().trim();
        if (tel.length() > 0) {
            // Only non-blank phone, email and QQ values are validated. Name and WeChat are
            // accepted as typed.
            if (CheckUtil.checkCellphone(tel)) {
                activity.getComicUpload().setReal_tel(tel);
            } else {
                activity.showAlertDialog("请输入有效的手机号码");
                return;
            }
        } else {
            activity.getComicUpload().setReal_tel("未输入");
        }

        String mail = etMail.getText().toString().trim();
        if (mail.length() > 0) {
            if (CheckUtil.checkEmail(mail)) {
                activity.getComicUpload().setReal_email(mail);
            } else {
                activity.showAlertDialog("请输入有效的邮箱地址");
                return;
            }
        } else {
            activity.getComicUpload().setReal_email("未输入");
        }

        String qq = etQQ.getText().toString().trim();
        if (qq.length() > 0) {
            if (CheckUtil.checkQQ(qq)) {
                activity.getComicUpload().setReal_qq(qq);
            } else {
                activity.showAlertDialog("请输入有效的QQ号码");
                return;
            }
        } else {
            activity.getComicUpload().setReal_qq("未输入");
        }

        String wechat = etWechat.getText().toString().trim();
        if (wechat.length() > 0) {
            activity.getComicUpload().setReal_weixin(wechat);
        } else {
            activity.getComicUpload().setReal_weixin("未输入");
        }
        // Reached only when none of the three checks returned early.
        activity.nextPager();
    }

}
