/*
 * Shows a paged news list with a banner of pinned stories and a drop-down category menu, all
 * filled from one JSON endpoint. onCreateView builds the views once, then loadNews requests a page
 * for categoryId and pageNum. Its callback fills the category menu on the first success, replaces
 * or extends the list items, rebuilds the banner on page 1 and advances pageNum. Pull-down refresh
 * and picking a category reset pageNum, the items and noMoreData before loading, while load-more
 * keeps them, and loadMode tells finishRefresh which indicator to stop. Tapping a story opens the
 * detail screen, and a praise count it returns is written back into the matching list or banner
 * entry.
 */
package com.zalroto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalroto.base.BaseFragment;
import com.zalroto.config.ApiUrls;
import com.zalroto.news.NewsDetailActivity;
import com.zalroto.news.NewsListAdapter;
import com.zalroto.news.NewsTypeAdapter;
import com.zalroto.news.bean.NewsType;
import com.zalroto.tools.LanguageUtils;
import com.zalroto.widget.ChangeFontTextView;
import com.zalroto.widget.RefreshListView;
import com.zalroto.widget.ShareCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述 资讯
 */
public class NewsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once and kept across view re-creations; every findViewById call and the menu anchor
     * are looked up inside it.
     */
    private View rootView;

    private RefreshListView listView;

    private PopupWindow menuPopup;

    private DisplayImageOptions imageOptions;

    private NewsListAdapter newsAdapter;

    private NewsTypeAdapter categoryAdapter;

    /**
     * Position in the category menu of the category now shown; stays 0 until another entry is
     * picked, and entry 0 is also the one whose name the first load puts in the title.
     */
    private int selectedMenuIndex = 0;

    /**
     * Set by a gesture before its request; finishRefresh puts it back to 0 after each response,
     * failure or early return, and list item clicks are ignored while it is 1 or 2.
     */
    private int loadMode; //1--Down Refresh  2--Up Refresh

    /**
     * Banner entries from the last page-1 response, in the same order as the image URLs handed to
     * showBanner, so a banner position maps straight back to an entry here.
     */
    private List<Map<String, Object>> bannerList;

    /**
     * Next page to request, starting at 1; raised by one only after a response has parsed
     * completely.
     */
    private int pageNum = 1;

    /**
     * Set once pageNum reaches the count in a response; while it is true, loadNews returns without
     * sending a request.
     */
    private boolean noMoreData = false;

    /**
     * Sent as the categoryId query parameter; it is 0 for the first load and changes only when a
     * menu entry is picked.
     */
    private int categoryId = 0;

    /**
     * Set true after the first response whose category list parses, so later responses skip that
     * field even if their list part fails.
     */
    private boolean categoriesLoaded;

    /*----------------初始化----------------*/

    private void initViews() {
        // A tap on the header goes to onClick, which opens or closes the category menu.
        rootView.findViewById(R.id.frg_news_top_layout).setOnClickListener(NewsFragment.this);

        newsAdapter = new NewsListAdapter(getActivity(), new ArrayList<>());
        listView = rootView.findViewById(R.id.frg_news_refresh_list);
        listView.setOnRefreshListener(new ShareCallback() {
            @Override
            public void onRefresh() {
                // A pull-down clears the list and restarts at page 1 with replaceItems true;
                // loadMode 1 makes finishRefresh stop the pull-down indicator.
                loadMode = 1;
                pageNum = 1;
                newsAdapter.setItems(new ArrayList<>());
                newsAdapter.notifyDataSetChanged();
                noMoreData = false;
                loadNews(categoryId, true);
            }

            @Override
            public void onBannerClick(int index) {
                // Banner position 0 opens nothing; position 1 opens bannerList entry 0, position 2
                // entry 1, and so on.
                if (index > 0) {
                    openNewsDetail(1, index - 1);
                }
            }

            @Override
            public void onLoadMore() {
                // Load-more keeps pageNum and the current items and passes false, so the next page
                // is appended; when noMoreData is set it only stops the indicator.
                loadMode = 2;
                loadNews(categoryId, false);
            }
        });
        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While a refresh or load-more is pending the items may be replaced, so clicks
                // wait; otherwise position 1 opens item 0, position 2 item 1.
                if (loadMode == 1 || loadMode == 2) return;
                openNewsDetail(0, position - 1);
            }
        });
    }

    private void initImageOptions() {
        // Images are cached on disk but not in memory and decoded with integer subsampling into a
        // reduced bitmap config.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.ALPHA_8)
                .build();
    }

    private void initMenu() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.frg_news_menu, null);

        menuPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // With a background drawable, outside-touchable and focusable set, a touch outside the
        // popup or the back key closes it.
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);
        ListView menuList = view.findViewById(R.id.frg_news_menu_list);
        // Starts empty; the first successful loadNews response fills it, so it must exist before
        // that asynchronous callback runs.
        categoryAdapter = new NewsTypeAdapter(new ArrayList<>(), getActivity());
        menuList.setAdapter(categoryAdapter);

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the entry already selected only closes the menu; a new entry retitles
                // the screen, switches categoryId, clears the list and loads page 1 of that
                // category with replaceItems true.
                if (selectedMenuIndex != position) {
                    selectedMenuIndex = position;
                    String typeName = LanguageUtils.isChinese(getActivity()) ? categoryAdapter.getTypes().get(position).getName() : categoryAdapter.getTypes().get(position).getEnglishName();
                    ((ChangeFontTextView) rootView.findViewById(R.id.frg_news_title)).setText(typeName);
                    categoryId = categoryAdapter.getTypes().get(position).getId();
                    pageNum = 1;
                    newsAdapter.setItems(new ArrayList<>());
                    newsAdapter.notifyDataSetChanged();
                    noMoreData = false;
                    loadNews(categoryId, true);
                }
                toggleMenu();
            }
        });
    }

    /**
     * One call both opens and closes the menu; the header tap and a menu pick both rely on this
     * toggling.
     */
    private void toggleMenu() {
        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
        } else {
            menuPopup.showAsDropDown(rootView.findViewById(R.id.logout_title_layout));
        }
    }

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    /*----------------请求网络----------------*/

    private void loadNews(int categoryId, boolean replaceItems) {
        // Past the last page no request is made, but finishRefresh still stops whichever indicator
        // started this call.
        if (noMoreData) {
            finishRefresh();
            return;
        }
        FinalHttp fh = new FinalHttp();
        // For categoryId 3 and pageNum 2 the query "?categoryId=3&pageNum=2" is appended to
        // newsUrl.
        fh.get(ApiUrls.newsUrl + "?categoryId=" + categoryId + "&pageNum=" + pageNum, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);

                // Steps are applied in order: noMoreData, the categories, the list and then the
                // banner. If a later field fails to parse, the earlier updates stay in place, but
                // for noMoreData, which the catch below takes back.
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    int count = jsonObj.getInt("count");
                    // With count 3, the response to page 3 sets noMoreData so further load-mores
                    // stop; with count 1 the first page already ends the data.
                    if (pageNum >= count) {
                        noMoreData = true;
                    }
                    if (!categoriesLoaded) {
                        JSONArray tList = jsonObj.getJSONArray("categoryList");
                        List<NewsType> cList = new ArrayList<>();
                        for (int i = 0; i < tList.length(); i++) {
                            JSONObject tObj = tList.getJSONObject(i);
                            String tLabel = tObj.getString("simplifiedName");
                            String tEnLabel = tObj.getString("englishName");
                            int tId = tObj.getInt("id");
                            // Entry 0 gets empty vice names; every later entry reads both vice
                            // names from the response.
                            if (i > 0) {
                                String tEnBackLabel = tObj.getString("englishviceName") == null ? "" : tObj.getString("englishviceName");
                                String tBackLabel = tObj.getString("viceName") == null ? "" : tObj.getString("viceName");
                                NewsType newsType = new NewsType(tId, tLabel, tBackLabel, tEnLabel, tEnBackLabel);
                                cList.add(newsType);
                            } else {
                                // The title and arrow are set from entry 0 only on a request with
                                // replaceItems false, such as the first load; a refresh or
                                // category switch leaves the title alone.
                                if (!replaceItems) {
                                    ChangeFontTextView tTitle = rootView.findViewById(R.id.frg_news_title);
                                    if (LanguageUtils.isChinese(getActivity())) {
                                        tTitle.setText(tLabel);
                                    } else {
                                        tTitle.setText(tEnLabel);
                                    }
                                    rootView.findViewById(R.id.frg_news_arrow).setVisibility(View.VISIBLE);
                                }
                                NewsType newsType = new NewsType(tId, tLabel, "", tEnLabel, "");
                                cList.add(newsType);
                            }
                        }
                        // The menu keeps the response order, so selectedMenuIndex indexes straight
                        // into this list.
                        categoryAdapter.setTypes(cList);
                        categoryAdapter.notifyDataSetChanged();
                        categoriesLoaded = true;
                    }

                    List<Map<String, Object>> list = new ArrayList<>();
                    // With replaceItems false the new page is appended to the current items. With
                    // true the response replaces them, which is what a pull-down refresh and a
                    // category switch rely on.
                    if (!replaceItems) {
                        // Existing items are copied first so the new page lands after them.
                        list.addAll(newsAdapter.getItems());
                    }
                    JSONArray items = jsonObj.getJSONArray("showList");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject o = items.getJSONObject(i);
                        // Each story becomes a map keyed by its JSON field names; the id is kept
                        // as a string so updatePraise and onActivityResult can compare it with the
                        // string id they receive, and praise stays an Integer for the cast in
                        // openNewsDetail.
                        String id = String.valueOf(o.getInt("id"));
                        String imgUrl = o.getString("imgUrl");
                        String content = o.getString("content");
                        String title = o.getString("title");
                        String en_href = o.getString("en_href");
                        String en_content = o.getString("en_content");
                        String en_title = o.getString("en_title");
                        int praise = o.getInt("praise");
                        String href = o.getString("href");
                        String details = o.getString("details");
                        Map<String, Object> m = new HashMap<>();
                        m.put("id", id);
                        m.put("imgUrl", imgUrl);
                        m.put("content", content);
                        m.put("title", title);
                        m.put("en_href", en_href);
                        m.put("en_content", en_content);
                        m.put("en_title", en_title);
                        m.put("praise", praise);
                        m.put("href", href);
                        m.put("details", details);
                        list.add(m);
                    }
                    newsAdapter.setItems(list);
                    newsAdapter.notifyDataSetChanged();

                    // pageNum is still the requested page here, so only a page-1 response rebuilds
                    // the banner; later pages leave bannerList as it is.
                    if (pageNum == 1) {
                        List<Map<String, Object>> bList = new ArrayList<>();
                        JSONArray bItems = jsonObj.getJSONArray("stickList");
                        for (int j = 0; j < bItems.length(); j++) {
                            JSONObject bObj = bItems.getJSONObject(j);
                            String bId = String.valueOf(bObj.getInt("id"));
                            String bImgUrl = bObj.getString("imgUrl");
                            String bContent = bObj.getString("content");
                            String bTitle = bObj.getString("title");
                            String bEn_href = bObj.getString("en_href");
                            String bEn_content = bObj.getString("en_content");
                            String bEn_title = bObj.getString("en_title");
                            int bPraise = bObj.getInt("praise");
                            String bHref = bObj.getString("href");
                            String bDetails = bObj.getString("details");
                            Map<String, Object> m = new HashMap<>();
                            m.put("id", bId);
                            m.put("imgUrl", bImgUrl);
                            m.put("content", bContent);
                            m.put("title", bTitle);
                            m.put("en_href", bEn_href);
                            m.put("en_content", bEn_content);
                            m.put("en_title", bEn_title);
                            m.put("praise", bPraise);
                            m.put("href", bHref);
                            m.put("details", bDetails);
                            bList.add(m);
                        }
                        bannerList = bList;
                        showBanner(bList);
                    }
                    // Reached only when every field parsed, so after a malformed response the next
                    // load asks for the same page again.
                    pageNum++;
                } catch (Exception e) {
                    // A malformed response is ignored and its page is asked for again, so an end
                    // of data set from it is taken back. The refresh state is still reset below.
                    noMoreData = false;
                }
                finishRefresh();
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                // A network failure leaves pageNum and the items unchanged and only stops the
                // indicator.
                finishRefresh();
            }
        });

    }

    /*----------------功能实现----------------*/

    private void updatePraise(String id, int praise) {
        // Still null before onCreateView has run initViews.
        if (newsAdapter != null) {
            List<Map<String, Object>> items = newsAdapter.getItems();
            for (int i = 0; i < items.size(); i++) {
                // Every item whose id matches gets the new count, duplicates included; the maps
                // are changed in place.
                if (id.equals(items.get(i).get("id").toString())) {
                    items.get(i).put("praise", praise);
                }
            }
            newsAdapter.setItems(items);
        }
    }

    /**
     * Only the image URLs go to the banner; the full maps stay in bannerList for openNewsDetail.
     */
    private void showBanner(List<Map<String, Object>> list) {
        List<String> bList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            bList.add(list.get(i).get("imgUrl").toString());
        }
        listView.setBannerImg(bList);
    }

    private void finishRefresh() {
        // loadMode 0, as on the first load from onCreateView, has no indicator to stop.
        if (loadMode == 1) {   //down
            listView.finishRefresh();
        } else if (loadMode == 2) {   //up
            listView.finishLoadMore();
        }
        loadMode = 0;
    }

    /*----------------响应交互----------------*/

    private void openNewsDetail(int listType, int index) {
        boolean fromBanner;
        Map<String, Object> map;
        // listType 1 selects the banner list and any other value selects the news list. The
        // second argument indexes whichever list was chosen.
        if (listType == 1) {
            // The index arrives already shifted by one from onBannerClick.
            map = bannerList.get(index);
            fromBanner = true;
        } else {
            // A null map from the adapter opens nothing, because of the check below.
            map = newsAdapter.getItemAt(index);
            fromBanner = false;
        }
        if (map != null) {
            int praise = (int) map.get("praise");
            String title = "";
            String href = "";
            String content = "";
            // A Chinese locale reads title, href and content, any other the en_ fields; a missing
            // value becomes an empty string.
            if (LanguageUtils.isChinese(getActivity())) {
                title = map.get("title") == null ? "" : map.get("title").toString();
                href = map.get("href") == null ? "" : map.get("href").toString();
                content = map.get("content") == null ? "" : map.get("content").toString();
            } else {
                title = map.get("en_title") == null ? "" : map.get("en_title").toString();
                href = map.get("en_href") == null ? "" : map.get("en_href").toString();
                content = map.get("en_content") == null ? "" : map.get("en_content").toString();
            }
            String imgUrl = map.get("imgUrl") == null ? "" : map.get("imgUrl").toString();
            String details = map.get("details").toString();
            Intent toDetail = new Intent(getActivity(), NewsDetailActivity.class);
            toDetail.putExtra("title", title);
            toDetail.putExtra("href", href);
            toDetail.putExtra("imgUrl", imgUrl);
            toDetail.putExtra("praise", praise);
            toDetail.putExtra("details", details);
            toDetail.putExtra("content", content);
            toDetail.putExtra("id", map.get("id") == null ? "" : map.get("id").toString());
            toDetail.putExtra("fromBanner", fromBanner);
            // onActivityResult looks for result code 2017 and reads id, praise and fromBanner from
            // the intent that comes back.
            startActivityForResult(toDetail, 2017);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        // The first call builds the views and starts the first load with categoryId 0 and
        // replaceItems false; initViews and initMenu run before it because its callback fills both
        // adapters and sets the title.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_news, container, false);
            initViews();
            initImageOptions();
            initMenu();
            loadNews(0, false);
        } else {
            // A view can have only one parent, so the kept rootView is detached from its old
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code; a praise of -1 stands for a
        // missing extra and changes nothing.
        if (data != null && resultCode == 2017) {
            if (!data.getBooleanExtra("fromBanner", false)) {
                String id = data.getStringExtra("id");
                int praise = data.getIntExtra("praise", -1);
                if (id != null && praise != -1) {
                    updatePraise(id, praise);
                }
            } else {
                String id = data.getStringExtra("id");
                int praise = data.getIntExtra("praise", -1);
                if (id != null && praise != -1) {
                    // Only the bannerList maps are updated; the banner itself was given just the
                    // image URLs, so what it shows does not change.
                    for (int i = 0; i < bannerList.size(); i++) {
                        if (id.equals(bannerList.get(i).get("id").toString())) {
                            bannerList.get(i).put("praise", praise);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        // Only the header layout is handled; other views do nothing.
        switch (view.getId()) {
            case R.id.frg_news_top_layout: {
                toggleMenu();
                ChangeFontTextView tTitle = rootView.findViewById(R.id.frg_news_title);
                // The title is reset to the selected category each time the header is tapped. Before
                // the category list has loaded the title stays as it is.
                if (selectedMenuIndex >= categoryAdapter.getTypes().size()) {
                    break;
                }
                if (LanguageUtils.isChinese(getActivity())) {
                    tTitle.setText(categoryAdapter.getTypes().get(selectedMenuIndex).getName());
                } else {
                    tTitle.setText(categoryAdapter.getTypes().get(selectedMenuIndex).getEnglishName());
                }
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both lists are redrawn and the title is set again from the selected category, so it
        // follows the current language each time the fragment resumes.
        categoryAdapter.notifyDataSetChanged();
        newsAdapter.notifyDataSetChanged();
        try {
            String typeName = LanguageUtils.isChinese(getActivity()) ? categoryAdapter.getTypes().get(selectedMenuIndex).getName() : categoryAdapter.getTypes().get(selectedMenuIndex).getEnglishName();
            ((ChangeFontTextView) rootView.findViewById(R.id.frg_news_title)).setText(typeName);
        } catch (Exception e) {
            // categories may not be loaded yet
        }
    }
}
