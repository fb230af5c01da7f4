/*
 * Shows a list of funding entries fetched over HTTP and opens a detail screen for the tapped
 * entry. onCreateView inflates the layout once and sets up the list with an empty adapter.
 * onViewCreated then starts the request, and its success callback fills that same adapter with
 * maps built from the response. Each map holds an image, two URLs and two titles, and the click
 * handler picks the pair that matches the current language. onResume reapplies the title's
 * language and invalidates the list, which relies on onCreateView having created the adapter
 * first.
 */
package com.zalroto;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalroto.base.BaseFragment;
import com.zalroto.base.LXApplication;
import com.zalroto.config.ApiUrls;
import com.zalroto.crowdFunding.CrowdFoudingDetailActivity;
import com.zalroto.crowdFunding.CrowdFundingAdapter;
import com.zalroto.tools.LanguageUtils;
import com.zalroto.tools.ScreenUtils;
import com.zalroto.widget.ChangeFontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrowdFundingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept across view recreations, so the layout is inflated and the list configured only once
     * per fragment instance.
     */
    private View rootView;

    /**
     * Created in setupListView, and its items are replaced in loadFundingData. refreshLanguage and
     * the click handler assume it is non-null.
     */
    private CrowdFundingAdapter adapter;

    private void setupListView(){
        ChangeFontTextView changeFontTextView = rootView.findViewById(R.id.frg_crowd_funding_title);
        // UNSPECIFIED specs give the title's natural height before any layout pass has run.
        changeFontTextView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int titleHeight = changeFontTextView.getMeasuredHeight();

        // Both values come from the application object. HomeActivity sets the height in onCreate
        // and the nav bar height in initViews, before this fragment's view is created.
        int height = ((LXApplication)getActivity().getApplicationContext()).getHeight();
        int navBarHeight = ((LXApplication)getActivity().getApplicationContext()).getNavBarHeight();

        // Three rows fill the remaining space. For example, with height 1920, title 120, nav bar
        // 150 and 10dp equal to 30px: 1920-120-150-120 = 1530, so oneItemHeight is 510 and the
        // other size passed is (int)(510*2.25) = 1147.
        int listViewHeight = height - titleHeight - navBarHeight - ScreenUtils.dp2px(getActivity(), 10.0F) * 4;
        int oneItemHeight = listViewHeight / 3;


        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        adapter = new CrowdFundingAdapter(getActivity(), items,
                (int)(oneItemHeight * 2.25), oneItemHeight);

        ListView listView = rootView.findViewById(R.id.frg_cf_list_view);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> item = adapter.getItemData(position);

                String language = LanguageUtils.getLanguage(getActivity());

                Intent intent = new Intent(getActivity(), CrowdFoudingDetailActivity.class);

                // Only the exact code "ch" selects the simplified fields; any other value uses the
                // English ones. Missing keys become empty strings, so the extras are never null.
                if (language.equals("ch")) {
                    String url = item.get("simplifiedUrl") == null ? "" : item.get("simplifiedUrl").toString();
                    String title = item.get("simplifiedTitle") == null ? "" : item.get("simplifiedTitle").toString();

                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                } else {
                    String enUrl = item.get("enUrl") == null ? "" : item.get("enUrl").toString();
                    String englishTitle = item.get("englishTitle") == null ? "" : item.get("englishTitle").toString();

                    intent.putExtra("url", enUrl);
                    intent.putExtra("title", englishTitle);
                }

                startActivity(intent);
            }
        });
    }

    /**
     * 显示语言
     */
    public void refreshLanguage(){
        ChangeFontTextView changeFontTextView = rootView.findViewById(R.id.frg_crowd_funding_title);
        changeFontTextView.setChangeFontTextViewLanguage(getActivity());

        adapter.notifyDataSetInvalidated();
    }

    private void loadFundingData(){
        String url = ApiUrls.fundingUrl;
        FinalHttp finalHttp = new FinalHttp();
        // The callback runs asynchronously. On failure only the superclass handler runs, so the
        // list keeps what it had, which is empty on the first load.
        finalHttp.get(url, new AjaxCallBack<String>(){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                try{
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");

                    // Only status 0 updates the list. Any other status, or an exception while
                    // parsing, leaves the previous items in place.
                    if(status == 0){
                        String jsonList =  object.getString("fundingData");

                        JSONArray listArray = new JSONArray(jsonList);

                        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
                        for(int i =0 ; i < listArray.length(); i++){

                            Map<String, Object> item = new HashMap<String, Object>();

                            JSONObject listItem = listArray.getJSONObject(i);

                            // getString throws when a key is absent. That exception abandons the
                            // whole loop, so an entry missing any of these five keys stops every
                            // entry in the response from being shown.
                            String img  = listItem.getString("img");
                            String simplifiedUrl  = listItem.getString("simplifiedUrl");
                            String enUrl  = listItem.getString("enUrl");
                            String englishTitle  = listItem.getString("englishTitle");
                            String simplifiedTitle  = listItem.getString("simplifiedTitle");

                            item.put("img", img);
                            item.put("simplifiedUrl", simplifiedUrl);
                            item.put("enUrl", enUrl);
                            item.put("englishTitle", englishTitle);
                            item.put("simplifiedTitle", simplifiedTitle);

                            items.add(item);
                        }
                        // The freshly built list replaces the adapter's items, and
                        // notifyDataSetChanged redraws the rows.
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }

                }catch(Exception e){

                }
            }
        });
    }

    public static CrowdFundingFragment newInstance() {
        return new CrowdFundingFragment();
    }

    public CrowdFundingFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_crowd_funding, container, false);
            setupListView();
        } else {
            // On reuse, the cached view may still be attached to its previous container. Detaching
            // it first avoids the exception Android raises when a view that already has a parent
            // is added again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after every onCreateView, so each recreation of the view fetches the data
        // again.
        loadFundingData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the title's language whenever the fragment becomes visible again, so a
        // language change made elsewhere shows on return.
        refreshLanguage();
    }
}
