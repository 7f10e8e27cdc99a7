/*
 * First page of the publish pager. It loads the bundled agreement HTML into a WebView and advances
 * only after the agreement checkbox is ticked, calling back into the PublishComicActivity it casts
 * from getActivity in onCreate.
 */
package net.elbenex.bcy.view.publish;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;

import net.elbenex.bcy.R;

public class PublishComicAgreementFragment extends Fragment {
	
	private Context context;
	private PublishComicActivity activity;
	
	private Handler handler = new Handler();
	
	CheckBox agreementCheckBox;
	WebView webView;
	Button nextButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getContext();
		activity = (PublishComicActivity) this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_publish_agreement, container,false);
		initViews(v);
		return v;
	}
	
	private void initViews(View v){
		agreementCheckBox = (CheckBox)v.findViewById(R.id.checkbox_agreement);
		webView = (WebView) v.findViewById(R.id.web_view);
		nextButton = (Button) v.findViewById(R.id.next_button);
		initWebView();
		initNextButton();
	}
	
	public void initWebView(){  
        // Hidden until onPageFinished, so a blank or half-rendered page is never shown.
        webView.setVisibility(View.GONE);
        webView.setWebViewClient(new WebViewClient() {  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                // Links load inside this WebView; returning true keeps the system from handing
                // them to another app.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.setVisibility(View.VISIBLE);
            }
        });  
         webView.getSettings().setJavaScriptEnabled(false);  
         webView.loadUrl("file:///android_asset/html/agreement.html");  
    }  
	
	public void initNextButton(){
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An unticked box keeps the user on this page and shows a prompt through the host
				// activity's alert dialog.
				if(agreementCheckBox.isChecked()){
					activity.nextPager();
				}else{
					activity.showAlertDialog("请确认阅读");
				}
			}
		});
	}

}
