/*
 * Screen for sending feedback: it shows the device model and takes feedback text plus an optional
 * phone number. Each press of the button starts a worker thread that validates the text, posts it
 * and parses the reply. The worker reports each stage to a Handler on the main looper using the
 * four message codes, and all widget changes happen in handleMessage. The server's status and
 * message pass to the handler through the reStatus and returnMsg fields, which the worker writes
 * before it sends commitTrue.
 */
package com.sohu.newsclientChangshaNews.nui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.util.ConnectionUtil;
import com.sohu.newsclientChangshaNews.util.PersonalPreference;
import com.sohu.newsclientChangshaNews.util.SystemInfoUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackActivity extends Activity{
    private TextView device = null;
    private EditText content = null;
    private EditText phoneNum = null;
    private Button commit = null;
    private Handler handler = null;
    
    /**
     * Message codes sent from the worker thread to the handler; each one except commitStart
     * re-enables the button.
     */
    private final int commitStart = 0;
    private final int commitTrue = 1;
    private final int commitFalse = 2;
    private final int commitNull = 3;
    
    private String reStatus = "";
	private String returnMsg = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to be called before setContentView, or the window rejects it.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.feedback);

        device = (TextView)findViewById(R.id.feedback_text_device);
        // The device model reported by SystemInfoUtil is placed into the feedback_device format
        // string.
        device.setText(String.format(getString(R.string.feedback_device), SystemInfoUtil.getInstance(getBaseContext()).getSystemInfo().getModel()));
        content = (EditText)findViewById(R.id.feedback_content);
        phoneNum = (EditText)findViewById(R.id.feedback_phonenum);
        commit = (Button)findViewById(R.id.feedback_commit);
        commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commitMessage();
			}
		});
        
        // The handler is created in onCreate, before any click can start a worker, so a worker
        // never finds it null.
        createHandler();
    }
    
    private void createHandler() {
    	// Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends
    	// the message.
    	handler = new Handler(Looper.getMainLooper()){
    		@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case commitStart:
					commit.setEnabled(false);
					Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.feedback_commint_loading), Toast.LENGTH_SHORT).show();
					break;
				case commitTrue:
					commit.setEnabled(true);
					
					// The inputs are cleared only on status "200"; the server's message is shown
					// in either case.
					if ("200".equals(reStatus)) {
						content.setText("");
						phoneNum.setText("");
					}
					Toast.makeText(getBaseContext(), returnMsg, Toast.LENGTH_SHORT).show();
					break;
				case commitFalse:
					commit.setEnabled(true);
					Toast.makeText(getBaseContext(), getString(R.string.networkNotAvailable), Toast.LENGTH_SHORT).show();
					break;
				case commitNull:
					commit.setEnabled(true);
					Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.feedback_none), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
    	};
    }
    
    /**
     * 反馈信息发布
     */
    private void commitMessage() {
    	// The button is disabled when the handler processes commitStart, not at the moment of the
    	// click.
    	new Thread(new Runnable() {
			@Override
			public void run() {
				String inputcontent = content.getText().toString();
				// Empty text skips the network and leads to the commitNull toast; text made only
				// of spaces is still posted.
				if (!"".equals(inputcontent)) {
					handler.sendEmptyMessage(commitStart);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String url = FeedbackActivity.this.getString(R.string.feedbackUrl);
					
					params.add(new BasicNameValuePair("productId", getString(R.string.productID)));
					params.add(new BasicNameValuePair("content", inputcontent));
					params.add(new BasicNameValuePair("phoneBrand", SystemInfoUtil.getInstance(getBaseContext()).getSystemInfo().getModel()));
					
					// The phone number is trimmed and sent only when something is left.
					String num = phoneNum.getText().toString().trim();
					if (!"".equals(num)) {
						params.add(new BasicNameValuePair("phone", num));
					}
					try {
						 
						// The form is posted with the session cookie held in PersonalPreference.
						// Any exception from the post or the parse is reported as commitFalse.
						String req = ConnectionUtil.postMethod(url, 
								PersonalPreference.getInstance(getBaseContext()).getSCookieVal(), 
								params, getBaseContext());
						
						FeedBackParse feedbackParse = new FeedBackParse(getBaseContext(), req);
						feedbackParse.parse();
						
						// These are written before commitTrue is sent so the handler reads this
						// reply's values.
						reStatus = feedbackParse.getReStatus();
						returnMsg = feedbackParse.getReturnMsg();
						handler.sendEmptyMessage(commitTrue);
					} 
					catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(commitFalse);
					}
				}
				else{
					handler.sendEmptyMessage(commitNull);
				}
			}
		}).start();
    }
}
