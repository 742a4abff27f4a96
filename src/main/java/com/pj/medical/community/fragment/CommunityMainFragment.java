/*
 * Hosts the community screen: a ViewPager of article categories under a tab strip, with one page
 * per category whose status maps to 1 through Article.Status.Get. The category with id 1 gets
 * HomePageFragment and the rest get CommunityFragment. The tabs are rebuilt when an
 * ArticleCategorysEvent arrives, and that handler also writes every category to ACache. GetIndex
 * loads categories cache-first: with a cached count it rebuilds the list without a request,
 * otherwise it fetches the index and copies status1 from cached entries by id. It then publishes
 * the list through the application object, HomeReporse and an ArticleCategorysEvent. The add
 * button is forwarded to the host through AddCallback.
 */
package com.pj.medical.community.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pj.medical.R;
import com.pj.medical.community.HomeReporse;
import com.pj.medical.community.bean.Article;
import com.pj.medical.community.bean.ArticleCategory;
import com.pj.medical.community.bean.ArticleCategorysEvent;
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
public class CommunityMainFragment extends Fragment implements View.OnClickListener {

    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private MyFragmentPagerAdapter adapter;
    private ImageView add_news_title;
    /**
     * Set by the host through setAddCallback; onClick calls it with type 1 when the add button is
     * pressed.
     */
    private AddCallback addCallback;
    private View v;
    private RelativeLayout title_rl;
    /**
     * Starts empty and getdata does not fill it, so the adapter built in onCreateView has no tabs
     * until an ArticleCategorysEvent supplies categories.
     */
    private List<ArticleCategory> articleCategories = new ArrayList<ArticleCategory>();
    private ShowProgressDialog showProgressDialog;
    /**
     * Hidden once CommunityFragment posts "gone" after a successful first-page load.
     */
    private LinearLayout li3;

    public interface AddCallback {
        public void onAddclick(int type);
    }

    public void setAddCallback(AddCallback addCallback) {
        this.addCallback = addCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_main_community, container, false);
        // Registered in onCreateView and unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        // findview must run before setAdapter, which needs pager and tabs.
        findview(v);
        getdata();
        setAdapter(articleCategories);
        setlistener();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView, so a fragment whose view is rebuilt registers
        // again without being registered twice.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every String posted on the default EventBus, such as the comment screen's strings,
     * but only "gone" has an effect: it hides li3 if li3 is still visible.
     */
    public void onEvent(String gone) {
        if (gone.equals("gone")) {
            if(li3.getVisibility()==View.VISIBLE){
                li3.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Rebuilds the tabs. Null entries are skipped, and only categories whose status1 maps to 1
     * through Article.Status.Get get a tab. Id 1 gets HomePageFragment and every other id gets a
     * CommunityFragment for that category. Titles and fragments are added together, so index i of
     * both refers to the same category. The list comes wrapped in its own event class, so other
     * screens' List posts (the patient home's doctors) do not land here.
     */
    public void onEvent(ArticleCategorysEvent event) {
        List<ArticleCategory> articleCategories = event.getArticleCategories();
        System.out.println("articleCategories" + articleCategories);
        System.out.println("articleCategories" + articleCategories);
        List<String> tiles = new ArrayList<String>();
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (ArticleCategory articleCategory : articleCategories) {
            if (articleCategory != null && Article.Status.Get(articleCategory.getStatus1()) == 1) {
                tiles.add(articleCategory.getName());
                if (articleCategory.getId() == 1) {
                    fragments.add(new HomePageFragment());
                } else {
                    fragments.add(new CommunityFragment(articleCategory));
                }
            }
        }
        // Every category in the event is cached, including ones without a tab, under the keys
        // articleCategories0, articleCategories1 and so on, plus the count under
        // articleCategoriessize; GetIndex rebuilds the list from exactly these keys.
        ACache cache = ACache.get(getActivity());
        for (int i = 0; i < articleCategories.size(); i++) {
            // 30 * 24 * 60 * 60 = 2,592,000, the number of seconds in thirty days, passed as each
            // entry's save time.
            cache.put("articleCategories" + i, articleCategories.get(i),
                    30 * 24 * 60 * 60);
        }
        cache.put("articleCategoriessize", articleCategories.size(),
                30 * 24 * 60 * 60);
        System.out.println(fragments);
        // Fragments and titles are replaced together before notifyDataSetChanged, so page i and
        // title i stay matched.
        adapter.setFragments(fragments);
        adapter.setTiles(tiles);
        adapter.notifyDataSetChanged();
    }

    private void findview(View v) {
        tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
        pager = (ViewPager) v.findViewById(R.id.pager);
        add_news_title = (ImageView) v.findViewById(R.id.add_news_title);
        title_rl = (RelativeLayout) v.findViewById(R.id.title_rl);
        li3 = (LinearLayout) v.findViewById(R.id.li3);
    }

    private void getdata() {

    }

    /**
     * Builds the first adapter from the given list, filtering on getStatus rather than the
     * getStatus1 that onEvent uses. tabs.setViewPager must follow pager.setAdapter because the
     * strip reads its pages from the pager's adapter.
     */
    private void setAdapter(List<ArticleCategory> articleCategories) {
        List<String> tiles = new ArrayList<String>();
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (ArticleCategory articleCategory : articleCategories) {
            if (Article.Status.Get(articleCategory.getStatus()) == 1) {
                tiles.add(articleCategory.getName());
                if (articleCategory.getId() == 1) {
                    fragments.add(new HomePageFragment());
                } else {
                    fragments.add(new CommunityFragment(articleCategory));
                }
            }
        }
        // The child fragment manager is used because the category pages are nested inside this
        // fragment.
        adapter = new MyFragmentPagerAdapter(getChildFragmentManager(), tiles,
                fragments);
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
    }

    private void setlistener() {
        add_news_title.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_news_title:
                addCallback.onAddclick(1);
                break;

            default:
                break;
        }
    }

    /**
     * Loads the category list: doInBackground chooses between cache and network, and onPostExecute
     * handles a null result (the cache path), "error", or a JSON body.
     */
    private class GetIndex extends AsyncTask<String, String, String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("result" + result);
            // doInBackground returns null when a positive cached count skips the request; the list
            // is then rebuilt from the keys articleCategories0 up to count minus one, so a count
            // of 4 reads four entries.
            if (result == null) {
                int size = 0;
                if (ACache.get(getActivity()).getAsObject("articleCategoriessize") != null) {
                    size = (Integer) ACache.get(getActivity()).getAsObject("articleCategoriessize");
                }
                List<ArticleCategory> articleCategories1 = new ArrayList<ArticleCategory>();
                for (int i = 0; i < size; i++) {
                    articleCategories1.add((ArticleCategory) ACache.get(getActivity())
                            .getAsObject("articleCategories" + i));
                }
                CustomApplcation.getInstance().setArticleCategorys(
                        articleCategories1);
                // The list reaches the onEvent(ArticleCategorysEvent) subscriber, this fragment, which
                // rebuilds the tabs and rewrites the cache.
                EventBus.getDefault().post(
                        new ArticleCategorysEvent(articleCategories1));
                HomeReporse.getIntance().setArticleCategories(
                        articleCategories1);
                showProgressDialog.dismiss();
                return;
            } else if (!"error".equals(result)) {
                Gson gson = new GsonBuilder().setDateFormat(
                        "yyyy-MM-dd HH:mm:ss").create();
                HomeIndexReporse reporse = gson.fromJson(result,
                        HomeIndexReporse.class);
                // Only code "0" is applied; the raw body is kept in HomeReporse before the
                // categories are taken from it.
                if ("0".equals(reporse.getCode())) {
                    HomeReporse.getIntance().setHomeIndexReporse(result);
                    List<ArticleCategory> articleCategorys = reporse.getObject()
                            .getCategories();
                    int size = 0;
                    if (ACache.get(getActivity()).getAsObject("articleCategoriessize") != null) {
                        size = (Integer) ACache.get(getActivity()).getAsObject("articleCategoriessize");
                    }

                    List<ArticleCategory> articleCategories1 = new ArrayList<ArticleCategory>();
                    for (int i = 0; i < size; i++) {
                        articleCategories1.add((ArticleCategory) ACache.get(getActivity())
                                .getAsObject("articleCategories" + i));
                    }
                    // When a cached list exists, each fresh category takes the status1 of the
                    // cached entry with the same id, so a status1 held locally survives a refresh.
                    // For example, fresh id 5 copies cached id 5's status1, and ids missing from
                    // the cache keep the server's value.
                    if (articleCategories1.size() > 0) {
                        for (int i = 0; i < articleCategorys.size(); i++) {
                            ArticleCategory articleCategory = articleCategorys
                                    .get(i);
                            for (int j = 0; j < articleCategories1.size(); j++) {
                                if (articleCategories1.get(j).getId() == articleCategory
                                        .getId()) {
                                    articleCategory
                                            .setStatus1(articleCategories1.get(j)
                                                    .getStatus1());
                                    break;
                                }
                            }
                            articleCategorys.set(i, articleCategory);
                        }
                    }

                    CustomApplcation.getInstance().setArticleCategorys(
                            articleCategorys);
                    // The event reaches onEvent(ArticleCategorysEvent), which rebuilds the tabs
                    // and writes this list to the cache.
                    EventBus.getDefault().post(
                            new ArticleCategorysEvent(articleCategorys));
                    HomeReporse.getIntance().setArticleCategories(
                            articleCategorys);
                    showProgressDialog.dismiss();
                    return;
                } else {
                    if (TextUtils.isEmpty(reporse.getMsg())) {
                        Toast.makeText(getActivity(), "获取信息失败！", 2000).show();
                    } else {
                        Toast.makeText(getActivity(), reporse.getMsg(), 2000)
                                .show();
                    }
                }
            } else {
                Toast.makeText(getActivity(), "获取信息失败！", 2000).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The cache decides the route: a positive stored count returns null without any
            // request, and only a missing or non-positive count fetches the index with limit=3
            // from offset 0.
            int size = 0;
            String reporse = null;
            if (ACache.get(getActivity()).getAsObject("articleCategoriessize") != null) {
                size = (Integer) ACache.get(getActivity()).getAsObject("articleCategoriessize");
            }
            if (size <= 0) {
                String path = "api/article/v1/index?limit=3&offset=0";
                reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
            }
            return reporse;
        }
    }

}
