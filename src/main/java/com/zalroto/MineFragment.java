/*
 * Shows the account and settings screen: either a login prompt, or the stored user's name and VIP
 * badge, plus buttons that open settings activities. The view is inflated and wired once, then
 * reused. Each onResume reapplies language to every label and rereads user data from the
 * "user_infor" preferences, so changes made in the launched activities appear on return. The
 * logout, login, language and font screens are started for a result with request codes 1001, 1002,
 * 2005 and 2006.
 */
package com.zalroto;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalroto.base.BaseFragment;
import com.zalroto.mine.AboutActivity;
import com.zalroto.mine.ClearCacheActivity;
import com.zalroto.mine.CollectStationActivity;
import com.zalroto.mine.FontSizeActivity;
import com.zalroto.mine.LoginActivity;
import com.zalroto.mine.LogoutActivity;
import com.zalroto.mine.SelectLanguageActivity;
import com.zalroto.mine.SuggestActivity;
import com.zalroto.widget.ChangeFontTextView;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Cached across view recreations. refreshTexts and refreshUserInfo assume it is set, which
     * onCreateView ensures before onResume.
     */
    private View rootView;

    /**
     * Every listed ID must exist in the layout. Otherwise findViewById returns null and the
     * following call throws.
     */
    private void refreshTexts(){
        ChangeFontTextView changeFontTextView = rootView.findViewById(R.id.frg_mine_title);
        changeFontTextView.setChangeFontTextViewLanguage(getActivity());

        ChangeFontTextView mineMyPowerStation = rootView.findViewById(R.id.frg_mine_power_station);
        mineMyPowerStation.setChangeFontTextViewLanguage(getActivity());

        ChangeFontTextView mineAbout = rootView.findViewById(R.id.frg_mine_about);
        mineAbout.setChangeFontTextViewLanguage(getActivity());

        ChangeFontTextView minePowerSuggest = rootView.findViewById(R.id.frg_mine_power_suggest);
        minePowerSuggest.setChangeFontTextViewLanguage(getActivity());

        ChangeFontTextView mineCache = rootView.findViewById(R.id.frg_mine_cache);
        mineCache.setChangeFontTextViewLanguage(getActivity());

        ChangeFontTextView mineLanguage = rootView.findViewById(R.id.frg_mine_language);
        mineLanguage.setChangeFontTextViewLanguage(getActivity());

        ChangeFontTextView mineFont = rootView.findViewById(R.id.frg_mine_font);
        mineFont.setChangeFontTextViewLanguage(getActivity());

        ChangeFontTextView goToLogin = rootView.findViewById(R.id.go_to_login);
        goToLogin.setChangeFontTextViewLanguage(getActivity());

        ChangeFontTextView userLevel = rootView.findViewById(R.id.frg_mine_user_level);
        userLevel.setChangeFontTextViewLanguage(getActivity());
    }

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    public MineFragment() {
        // Required empty public constructor
    }

    /**
     * Decides between the logged-out and logged-in layouts from what is stored in preferences.
     */
    public void refreshUserInfo(){

        RelativeLayout userInfoLayout = rootView.findViewById(R.id.user_infor_layout);
        TextView goToLoginView = rootView.findViewById(R.id.go_to_login);
        // Private preferences. Missing keys fall back to an empty name and a vip value of 0.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_infor", Context.MODE_PRIVATE);
        String username = sharedPreferences.getString("user_name", "");

        TextView userNameView = rootView.findViewById(R.id.frg_mine_user_name);
        // A missing or empty name means logged out. The name view is cleared so no earlier user's
        // name lingers.
        if("".equals(username)){
            userInfoLayout.setVisibility(View.GONE);
            goToLoginView.setVisibility(View.VISIBLE);


            userNameView.setText("");
        }else{
            userInfoLayout.setVisibility(View.VISIBLE);
            goToLoginView.setVisibility(View.GONE);

            userNameView.setText(username);

            String url = sharedPreferences.getString("head_url", "");

            if(!"".equals(url)){
            }

            int vip = sharedPreferences.getInt("vip", 0);

            ImageView userLevelImgView = rootView.findViewById(R.id.frg_mine_user_level_img);
            ChangeFontTextView userLevelView = rootView.findViewById(R.id.frg_mine_user_level);

            // Only a vip value of exactly 1 shows the badge image and level text; 0 or any other
            // value hides both.
            if(vip == 1){

                userLevelImgView.setVisibility(View.VISIBLE);
                userLevelView.setVisibility(View.VISIBLE);
            }else{
                userLevelImgView.setVisibility(View.GONE);
                userLevelView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mine, container, false);
            rootView.findViewById(R.id.frg_mine_btn_language).setOnClickListener(this);
            rootView.findViewById(R.id.frg_mine_btn_cache).setOnClickListener(this);
            rootView.findViewById(R.id.frg_mine_btn_font).setOnClickListener(this);
            rootView.findViewById(R.id.frg_mine_btn_station).setOnClickListener(this);
            rootView.findViewById(R.id.frg_mine_btn_suggest).setOnClickListener(this);
            rootView.findViewById(R.id.frg_mine_btn_about).setOnClickListener(this);

            rootView.findViewById(R.id.user_infor_layout).setOnClickListener(this);
            rootView.findViewById(R.id.go_to_login).setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The account block opens the logout screen, and the login prompt opens the login
            // screen, each with its own request code.
            case R.id.user_infor_layout:
                Intent logoutInent = new Intent(getContext(), LogoutActivity.class);
                startActivityForResult(logoutInent, 1001);
                break;
            case R.id.go_to_login:
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivityForResult(intent, 1002);
                break;
            case R.id.frg_mine_btn_station:
                startActivity(new Intent(getContext(), CollectStationActivity.class));
                break;
            case R.id.frg_mine_btn_about:
                startActivity(new Intent(getContext(), AboutActivity.class));
                break;
            case R.id.frg_mine_btn_suggest:
                startActivity(new Intent(getContext(), SuggestActivity.class));
                break;
            case R.id.frg_mine_btn_cache:
                startActivity(new Intent(getContext(), ClearCacheActivity.class));
                break;
            case R.id.frg_mine_btn_language:
                // Language and font screens are started for results under codes 2005 and 2006.
                startActivityForResult(new Intent(getContext(), SelectLanguageActivity.class), 2005);
                break;
            case R.id.frg_mine_btn_font:       //设置字体
                startActivityForResult(new Intent(getContext(), FontSizeActivity.class), 2006);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Language is applied to the labels first, then refreshUserInfo decides which of them are
        // visible and fills in the name.
        refreshTexts();
        refreshUserInfo();
    }
}
