/*
 * Shows a grid of article categories that the user can toggle between two states, loading them
 * from a local ACache copy or, when that copy is empty, from the article index endpoint.
 * onCreateView wires the views and adapter and then runs GetIndex, whose onPostExecute merges
 * cached status1 values into the server's categories by id and publishes the list to
 * CustomApplcation, HomeReporse and EventBus. The adapter reads the articleCategorys field
 * directly, and tile clicks change its items in place. The add button posts that list as an
 * ArticleCategorysEvent and then calls the AddCallback.
 */
package com.pj.medical.community.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pj.medical.R;
import com.pj.medical.community.HomeReporse;
import com.pj.medical.community.bean.Article;
import com.pj.medical.community.bean.ArticleCategory;
import com.pj.medical.community.bean.ArticleCategorysEvent;
import com.pj.medical.community.bean.ArticleCategorysReporse;
import com.pj.medical.community.bean.HomeIndexReporse;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ACache;
import com.pj.medical.tools.ShowProgressDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AddTitleFragment extends Fragment {
    private List<String> tiles;
    private RelativeLayout case_main_title;
    private Button addtitlebt;
    private GridView news_title_grid;
    private MyAdapter myAdapter;
    /**
     * List the adapter renders: replaced by set() and GetIndex, and extended with addAll by
     * GetArticlecategory.
     */
    private List<ArticleCategory> articleCategorys = new ArrayList<>();
    /**
     * Categories rebuilt from ACache by set() and GetArticlecategory; GetIndex uses a local list
     * of the same name instead.
     */
    List<ArticleCategory> articleCategories1 = new ArrayList<>();
    /**
     * Must be supplied through setAddCallback before either header button is clicked, because both
     * click handlers call it without a null check.
     */
    private CommunityMainFragment.AddCallback addCallback;
    private ImageView add_news_title;
    /**
     * Obtained in onCreateView before GetIndex starts, since GetIndex's onPostExecute dismisses
     * it.
     */
    private ShowProgressDialog showProgressDialog;
    /**
     * Counts calls to set(); once it is non-zero, set() does nothing. The loops in this class
     * declare their own i, which shadows this field, so they leave the counter alone.
     */
    private int i=0;
    private View v;

    public void setAddCallback(CommunityMainFragment.AddCallback addCallback) {
        this.addCallback = addCallback;
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one has to
     * stay.
     */
    public AddTitleFragment() {

    }

    /**
     * Stores the view in the field v; onCreateView declares its own local v, which shadows that
     * field.
     */
    public AddTitleFragment(View v) {
        this.v = v;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.popwindow_news, container, false);
        // findview and setAdapter must run before GetIndex, because its onPostExecute calls
        // myAdapter.notifyDataSetChanged.
        findview(v);
        setAdapter();
        getdata();
        showProgressDialog = ShowProgressDialog
                .getInstance(getActivity());

        // Starts loading on a background thread; the grid stays empty until onPostExecute swaps in
        // a list.
        new GetIndex().execute();
        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    // Only the first call applies: restores cached selection state onto the given categories
    public void set(List<ArticleCategory> articleCategorys11) {
    	if(i==0){
    		i++;
            int articleCategoriessize = 0;

    		// The cache keeps the count under articleCategoriessize and each item under
    		// articleCategories plus its index, for example articleCategories0 to
    		// articleCategories2 for a count of 3.
    		if (ACache.get(getActivity()).getAsObject("articleCategoriessize")!=null){
    			articleCategoriessize=(Integer) ACache.get(getActivity()).getAsObject("articleCategoriessize");
    		}
    		articleCategories1 = new ArrayList<>();
            for (int i=0;i<articleCategoriessize;i++){
                articleCategories1.add((ArticleCategory) ACache.get(getActivity()).getAsObject("articleCategories"+i));
            }
            if (articleCategories1.size()>0){
                for (int i = 0; i < articleCategorys11.size(); i++) {
                    ArticleCategory articleCategory=articleCategorys11.get(i);
                    for (int j = 0; j < articleCategories1.size(); j++) {
                        if(articleCategories1.get(j).getId()==articleCategory.getId()){
                            articleCategory.setStatus1(articleCategories1.get(j).getStatus1());
                            break;
                        }
                    }
                    articleCategorys11.set(i, articleCategory);
                }
            }else {
                // With nothing cached, the field aliases the given list rather than a copy.
                articleCategories1 =articleCategorys11;
            }
            articleCategorys=articleCategorys11;
            CustomApplcation.getInstance().setArticleCategorys(articleCategorys11);
            // The adapter now renders the caller's list object itself, so later toggles change
            // items that the caller also references.
            myAdapter.notifyDataSetChanged();
    	}

    }

    private void getdata() {

    }

    private void findview(final View v) {
        news_title_grid = (GridView) v.findViewById(R.id.news_title_grid);
        add_news_title = (ImageView) v.findViewById(R.id.add_news_title);
        add_news_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the panel path by passing 2 to the callback without publishing any
                // selection.
                addCallback.onAddclick(2);

            }
        });
        addtitlebt = (Button) v.findViewById(R.id.addtitlebt);
        addtitlebt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Publishes the current list, including any status1 values toggled in the grid,
                // before handing control back through the callback.
                EventBus.getDefault().post(new ArticleCategorysEvent(articleCategorys));
                myAdapter.notifyDataSetChanged();
                addCallback.onAddclick(2);

            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void onStart() {
        super.onStart();
    }

    private void setAdapter() {
        myAdapter = new MyAdapter();
        // myAdapter is created here, so set() and both tasks depend on onCreateView having run.
        news_title_grid.setAdapter(myAdapter);
    }

    private class MyAdapter extends BaseAdapter {

        /**
         * The count comes from whichever list articleCategorys currently refers to, so a
         * reassignment must be followed by notifyDataSetChanged.
         */
        @Override
        public int getCount() {

            return articleCategorys.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a fresh cell on every call instead of reusing convertView, so each cell's
            // click listener captures its own holder, position and category.
            final ViewHodler viewHodler = new ViewHodler();
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.gridview_text, null);
            viewHodler.simple_tv = (TextView) view.findViewById(R.id.simple_tv);
            view.setTag(viewHodler);
            // The list can contain null where a cached entry was missing; such a cell keeps the
            // layout's default look and gets no click listener.
            final ArticleCategory articleCategory = articleCategorys.get(position);
            if (articleCategory != null) {
                viewHodler.simple_tv.setText(articleCategory.getName());
                // A null status1 leaves the layout's default styling; Article.Status.Get code 0
                // draws black text on titletextview, and code 1 draws blue text (73, 203, 241) on
                // clicktitletextview.
                if (articleCategory.getStatus1() != null) {
                    switch (Article.Status.Get(articleCategory.getStatus1())) {
                        case 0:
                            viewHodler.simple_tv.setTextColor(Color.rgb(0,0,0));
                            viewHodler.simple_tv.setBackgroundResource(R.drawable.titletextview);
                            break;
                        case 1:
                            viewHodler.simple_tv.setTextColor(Color.rgb(73,203,241));
                            viewHodler.simple_tv.setBackgroundResource(R.drawable.clicktitletextview);
                            break;
                        default:
                            break;
                    }

                }

                // Toggle the category between selected and unselected
                viewHodler.simple_tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Codes other than 0 and 1 leave the tile unchanged. The change is made on
                        // the shared ArticleCategory object, so any list holding that object sees
                        // it, and the set call puts the same object back.
                        switch (Article.Status.Get(articleCategory.getStatus1())) {
                            case 0:
                                viewHodler.simple_tv.setTextColor(Color.rgb(73,203,241));
                                viewHodler.simple_tv.setBackgroundResource(R.drawable.clicktitletextview);
                                articleCategory.setStatus1(Article.Status.valueof(1));
                                articleCategorys.set(position, articleCategory);
                                break;
                            case 1:
                                viewHodler.simple_tv.setTextColor(Color.rgb(0,0,0));
                                viewHodler.simple_tv.setBackgroundResource(R.drawable.titletextview);
                                articleCategory.setStatus1(Article.Status.valueof(0));
                                articleCategorys.set(position, articleCategory);
                                break;
                            default:
                                break;
                        }
                    }
                });

            }
            return view;
        }

    }

    public static class ViewHodler {
        TextView simple_tv;
    }

    /**
     * Uses the local cache when it holds at least one category and calls the server only when it
     * is empty. On success, the server's categories take cached status1 values by id and are
     * published to three places.
     */
    private class GetIndex extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            int articleCategoriessize = 0;

            if (ACache.get(getActivity()).getAsObject("articleCategoriessize")!=null){
                articleCategoriessize=(Integer) ACache.get(getActivity()).getAsObject("articleCategoriessize");
            }
            String informationreponse = null;
            // Only hit the server when nothing is cached
            if (articleCategoriessize<=0){
                String path  = "api/article/v1/index?limit=3&offset=0";
                informationreponse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
            }
            return informationreponse;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("result" + result);
            // Returns early once the fragment is detached, because the rest needs the activity for
            // ACache and Toast.
            if (getActivity() == null) {
                return;
            }
            // Null arrives either because the request was skipped or because HttpConnect returned
            // null; both paths rebuild the list from the cache.
            if (result==null){
                int articleCategoriessize=0;
                if (ACache.get(getActivity()).getAsObject("articleCategoriessize")!=null){
                    articleCategoriessize=(Integer) ACache.get(getActivity()).getAsObject("articleCategoriessize");
                }
                List<ArticleCategory> articleCategories = new ArrayList<>();
                for (int i=0;i<articleCategoriessize;i++){
                    articleCategories.add((ArticleCategory) ACache.get(getActivity()).getAsObject("articleCategories"+i));
                }
                CustomApplcation.getInstance().setArticleCategorys(articleCategories);
                EventBus.getDefault().post(new ArticleCategorysEvent(articleCategories));
                HomeReporse.getIntance().setArticleCategories(articleCategories);
                articleCategorys=articleCategories;
                myAdapter.notifyDataSetChanged();
                showProgressDialog.dismiss();
            }else{
                // The literal string "error" is treated as a failed request and only shows the
                // default failure toast.
                if (!"error".equals(result)) {

                    // Dates in the JSON are parsed with the pattern year-month-day
                    // hours:minutes:seconds.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create();
                    HomeIndexReporse reporse = gson.fromJson(result, HomeIndexReporse.class);
                    // Only a code equal to the string "0" counts as success; any other code shows
                    // the server's msg, or the default failure text when msg is empty.
                    if ("0".equals(reporse.getCode())) {
                        // Keeps the raw JSON string in the HomeReporse singleton, and the parsed
                        // categories then replace the adapter's list.
                        HomeReporse.getIntance().setHomeIndexReporse(result);
                        articleCategorys = reporse.getObject().getCategories();
                        int articleCategoriessize=0;
                        if (ACache.get(getActivity()).getAsObject("articleCategoriessize")!=null){
                            articleCategoriessize=(Integer) ACache.get(getActivity()).getAsObject("articleCategoriessize");
                        }
                        List<ArticleCategory> articleCategories1=new ArrayList<>();
                        for (int i=0;i<articleCategoriessize;i++){
                            articleCategories1.add((ArticleCategory) ACache.get(getActivity()).getAsObject("articleCategories"+i));
                        }
                        // Example: cached ids 3 and 5 with server ids 3, 4 and 5 give 3 and 5
                        // their cached status1, while 4 keeps the server's value. The inner loop
                        // stops at the first id match.
                        if (articleCategories1.size()>0){
                            for (int i = 0; i < articleCategorys.size(); i++) {
                                ArticleCategory articleCategory=articleCategorys.get(i);
                                for (int j = 0; j < articleCategories1.size(); j++) {
                                    if(articleCategories1.get(j).getId()==articleCategory.getId()){
                                        articleCategory.setStatus1(articleCategories1.get(j).getStatus1());
                                        break;
                                    }
                                }
                                articleCategorys.set(i, articleCategory);
                            }
                        }else {
                            articleCategories1 =articleCategorys;
                        }

                        // The same list object goes to the application, EventBus subscribers and
                        // HomeReporse, so a later toggle in the grid changes items that all three
                        // can reach.
                        CustomApplcation.getInstance().setArticleCategorys(articleCategorys);
                        EventBus.getDefault().post(new ArticleCategorysEvent(articleCategorys));
                        HomeReporse.getIntance().setArticleCategories(articleCategorys);
                        myAdapter.notifyDataSetChanged();
                        showProgressDialog.dismiss();

                    } else {
                        if (TextUtils.isEmpty(reporse.getMsg())) {
                            Toast.makeText(getActivity(), "获取信息失败！", 2000).show();
                        } else {
                            Toast.makeText(getActivity(), reporse.getMsg(), 2000).show();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "获取信息失败！", 2000).show();

                }
            }

        }
    }

    /**
     * Requests up to 20 categories from the category list endpoint and merges cached status1
     * values into them by id, the same way GetIndex does.
     */
    private class GetArticlecategory extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String path = "api/articlecategory/list?offset=0&limit=20";
            return HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("result" + result);
            // On a null result this path rebuilds articleCategories1 from the cache and publishes
            // it to the application, but leaves articleCategorys, the list the adapter renders,
            // unchanged.
            if (result==null){
                int articleCategoriessize=0;
                if (ACache.get(getActivity()).getAsObject("articleCategoriessize")!=null){
                    articleCategoriessize=(Integer) ACache.get(getActivity()).getAsObject("articleCategoriessize");
                }
                articleCategories1 = new ArrayList<>();
                for (int i=0;i<articleCategoriessize;i++){
                    articleCategories1.add((ArticleCategory) ACache.get(getActivity()).getAsObject("articleCategories"+i));
                }
                CustomApplcation.getInstance().setArticleCategorys(articleCategories1);
                myAdapter.notifyDataSetChanged();
            }else{
                if (!"error".equals(result)) {

                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create();
                    ArticleCategorysReporse reporse = gson.fromJson(result,
                            ArticleCategorysReporse.class);
                    if ("0".equals(reporse.getCode())) {
                        System.out.println(reporse.getObject().get(0));
                        // addAll appends the server's categories to the current list instead of
                        // replacing it.
                        articleCategorys.addAll(reporse.getObject());
                        int articleCategoriessize=0;
                        if (ACache.get(getActivity()).getAsObject("articleCategoriessize")!=null){
                            articleCategoriessize=(Integer) ACache.get(getActivity()).getAsObject("articleCategoriessize");
                        }
                        articleCategories1 = new ArrayList<>();
                        for (int i=0;i<articleCategoriessize;i++){
                            articleCategories1.add((ArticleCategory) ACache.get(getActivity()).getAsObject("articleCategories"+i));
                        }
                        if (articleCategories1.size()>0){
                            for (int i = 0; i < articleCategorys.size(); i++) {
                                ArticleCategory articleCategory=articleCategorys.get(i);
                                for (int j = 0; j < articleCategories1.size(); j++) {
                                    if(articleCategories1.get(j).getId()==articleCategory.getId()){
                                        articleCategory.setStatus1(articleCategories1.get(j).getStatus1());
                                        break;
                                    }
                                }
                                articleCategorys.set(i, articleCategory);
                            }
                        }else {
                            articleCategories1 =articleCategorys;
                        }
                        // Unlike GetIndex, this success path neither posts an EventBus event nor
                        // updates HomeReporse.
                        CustomApplcation.getInstance().setArticleCategorys(articleCategorys);
                        myAdapter.notifyDataSetChanged();
                    }
                }
            }


        }
    }

}
