/*
 * Lets the user write a comment on one article and submit it. onCreateView reads the Article from
 * the host activity's intent, wires the two buttons and opens the keyboard. The yes button checks
 * the trimmed text and starts CreateArticlecomment, which sends it off the UI thread and reports
 * the outcome in onPostExecute. Cancel and success leave through EventBus as the plain strings
 * "CreateArticlecommentNo" and "CreateArticlecommentOk", so the screen hosting this fragment
 * decides what happens next.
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
import com.pj.medical.community.bean.Article;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class CommentFragment extends Fragment implements View.OnClickListener {
    private EditText comment_ed;
    private Button yes;
    private Button no;
    private Article article;
    private ShowProgressDialog showProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_comment, container, false);
        // Must run before any submit, because doInBackground builds its request path from
        // article.getId(); it reads the same "article" key that CommunityFragment puts into the
        // intent for ArticleDetailsActivity.
        getdata();
        comment_ed = (EditText) v.findViewById(R.id.comment_ed);
        yes = (Button) v.findViewById(R.id.yes);
        no = (Button) v.findViewById(R.id.no);
        comment_ed.setFocusable(true);

        yes.setOnClickListener(this);
        no.setOnClickListener(this);

        // 弹出键盘
        ((InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(0, 2);
        // Focus is requested after the keyboard toggle so that typed text goes into comment_ed.
        comment_ed.setFocusable(true);
        comment_ed.requestFocus();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so analytics counts only the
        // time this screen is in front.
        MobclickAgent.onPageStart("articlecomment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("articlecomment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no:
                EventBus.getDefault().post("CreateArticlecommentNo");
                break;
            case R.id.yes:

                // Trimming first means text made only of spaces counts as empty, and the limit
                // applies to the trimmed length: 100 characters pass, 101 are rejected.
                String content = comment_ed.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getActivity(), "评论内容不能为空！", 3000).show();
                 } else if (content.length() > 100) {
                    Toast.makeText(getActivity(), "评论内容不能超过100字！", 3000).show();
                } else {
                    // The dialog is obtained before the task starts so that onPostExecute can
                    // dismiss it when the code is "0".
                    showProgressDialog = ShowProgressDialog
                            .getInstance(getActivity());
                    new CreateArticlecomment().execute(content);
                }
                break;
            default:
                break;
        }
    }

    private void getdata() {
        article = (Article) getActivity().getIntent()
                .getSerializableExtra("article");
    }

    private class CreateArticlecomment extends
            AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println(result);
            // A literal "error" result from the HTTP helper is treated as a failed request and is
            // not parsed as JSON.
            if ("error".equals(result)) {
                Toast.makeText(getActivity(), "发表评论失败！", 2000).show();
            } else {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();
                MyReporse myReporse = gson.fromJson(result, MyReporse.class);
                // Only code "0" counts as success; any other code shows the server's msg, or a
                // generic failure text when msg is empty.
                if ("0".equals(myReporse.getCode())) {
                    showProgressDialog.dismiss();
                    Toast.makeText(getActivity(), "发表评论成功！", 4000).show();
                    EventBus.getDefault().post("CreateArticlecommentOk");
                } else {
                    if (TextUtils.isEmpty(myReporse.getMsg())) {
                        Toast.makeText(getActivity(), "发表评论失败！", 2000).show();
                    } else {
                        Toast.makeText(getActivity(), myReporse.getMsg(), 2000)
                                .show();
                    }
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String content = params[0];
            // The article id goes into the path, so the comment is attached to the article that
            // getdata read.
            String path = "api/articlecomment/" + article.getId();
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("content", content);
            // parentCommentId is always "-1" from this screen, so it never targets another
            // comment.
            maps.put("parentCommentId", "-1");
            String reporse = HttpConnect.ConnectByNameValuePairSetHeader2(path,
                    maps,
                    SetHttpHeader.header(CommentFragment.this.getActivity()));
            return reporse;
        }
    }

}
