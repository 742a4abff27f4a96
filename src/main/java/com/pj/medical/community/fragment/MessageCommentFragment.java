/*
 * Lets the user write a reply to the message passed in the host intent extra "message", checks it,
 * and posts it to the server in a background task. Cancel and success are reported by posting the
 * strings "CreateMessagecommentNo" and "CreateMessagecommentOk" on the default EventBus. Failures
 * show a toast. The progress dialog is created just before the task starts, and each branch of
 * onPostExecute dismisses it.
 */
package com.pj.medical.community.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pj.medical.R;
import com.pj.medical.community.bean.Message;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 留言fragment
 */
public class MessageCommentFragment extends Fragment implements View.OnClickListener {
	private EditText comment_ed;
	private Button yes,no;
	private Message message;
	private ShowProgressDialog showProgressDialog;
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_comment, container, false);
		// The message has to be read here because the upload path is built from its id.
		getdata();
		comment_ed = (EditText)v. findViewById(R.id.comment_ed);
		yes= (Button) v.findViewById(R.id.yes);
		no= (Button) v.findViewById(R.id.no);
		comment_ed.setFocusable(true);
		yes.setOnClickListener(this);
		no.setOnClickListener(this);
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput opens the keyboard if it is hidden, and the focus calls below direct
		// typing into the edit text.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		comment_ed.setFocusable(true);  
		comment_ed.setFocusableInTouchMode(true);  
		comment_ed.setSelection(0);
		comment_ed.setClickable(true);
		comment_ed.requestFocus();
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("messagecomment"); //统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("messagecomment");
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.no:

			EventBus.getDefault().post("CreateMessagecommentNo");
			break;

		case R.id.yes:
			// Text is trimmed first, so input made only of spaces counts as empty; the limit is
			// 100 characters after trimming, so 101 is rejected and 100 is accepted.
			String content = comment_ed.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(getActivity(), "评论内容不能为空！", 3000)
						.show();
				break;
			}else if (content.length()>100) {
				Toast.makeText(getActivity(), "评论内容不能超过100字！", 3000)
				.show();
				break;
			}
			// The dialog is created before the task starts and is dismissed when the task
			// finishes.
			showProgressDialog = ShowProgressDialog.getInstance(getActivity());
			new CreateArticlecomment().execute(content);
			break;
			
		}
	}
	/*
	 * 获取数据
	 */
	private void getdata() {
		message = (Message) getActivity().getIntent().getSerializableExtra("message");
	}

	/**
	 * 创建评论
	 *
	 */
	private class CreateArticlecomment extends
			AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// params[0] is the trimmed, already checked text from onClick.
			String content = params[0];
			// The message id completes the path, e.g. id 42 gives "api/messagecomment/42".
			String path = "api/messagecomment/"+message.getId();
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("content", content);
			// Every comment from this screen is sent with this fixed parentCommentId.
			maps.put("parentCommentId", "-1");
			return HttpConnect.ConnectByNameValuePairSetHeader2(path, maps, SetHttpHeader.header(getActivity()));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			// "error" is HttpConnect's failure string; any other result is parsed as a MyReporse.
			if ("error".equals(result)) {
				showProgressDialog.dismiss();
				Toast.makeText(getActivity(), "发表评论失败！", 2000)
						.show();
			} else {
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				MyReporse myReporse = gson.fromJson(result,
						MyReporse.class);
				// Only code "0" counts as success and sends the ok event; other codes show the
				// server message, or a generic text if it is empty.
				if ("0".equals(myReporse.getCode())) {
					showProgressDialog.dismiss();
					Toast.makeText(getActivity(),
							"发表评论成功！", 4000).show();
					EventBus.getDefault().post("CreateMessagecommentOk");
				} else {
					showProgressDialog.dismiss();
					if (TextUtils.isEmpty(myReporse.getMsg())) {
						Toast.makeText(getActivity(), "发表评论失败！", 2000).show();
					} else {
						Toast.makeText(getActivity(), myReporse.getMsg(),
								2000).show();
					}
				}
			}
		}
	}
	
}
