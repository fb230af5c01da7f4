/*
 * Signs a user in with the account and password typed on screen and, on success, saves the user's
 * id, name and vip flag before closing with result code 1002. onClick trims both fields and calls
 * login, which rejects an empty one with a toast and otherwise posts both to ApiUrls.loginUrl. The
 * reply is read with Gson: code "00000" with a non-empty data list counts as success, and its
 * first entry goes to saveUserInfo. Other codes, an empty list and network failures show the
 * login_fail toast and keep the screen open.
 */
package com.zalroto.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalroto.HomeActivity;
import com.zalroto.R;
import com.zalroto.base.BaseActivity;
import com.zalroto.config.ApiUrls;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    
    //登陆后保存用户信息
    private void saveUserInfo(int id,String remark,int vip){
        // The "user_infor" file is shared with LogoutActivity, which reads user_name from it and
        // clears every key on logout.
        SharedPreferences sp = getSharedPreferences("user_infor",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("user_id", id);
        editor.putString("user_name",remark);
        editor.putInt("vip",vip);
        // commit writes before returning, so the values are stored before returnToHome finishes
        // the screen.
        editor.commit();
    }
    
    //登录请求
    private void login(String account,String passWord){
        // The fields are already trimmed in onClick, so input of only spaces also counts as empty
        // here.
        if("".equals(account)||"".equals(passWord)){
            Toast.makeText(LoginActivity.this,getResources().getString(R.string.login_alter),Toast.LENGTH_SHORT).show();
            return;
        }
        FinalHttp fh = new FinalHttp();
        // The values travel form-encoded in the POST body, so the password stays out of the URL and
        // characters such as & or = in them stay inside their value.
        String url = ApiUrls.loginUrl;
        AjaxParams params = new AjaxParams();
        params.put("userName", account);
        params.put("passWord", passWord);
        fh.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Gson gson = new Gson();
                // Gson turns every JSON number in this map into a Double, which is why id and vip
                // are cast through Double below.
                Map<String, Object> mapStr = gson.fromJson(result, Map.class);
                Object codeObj = mapStr.get("code");
                // The code is compared as text: a string "00000" matches, while a numeric 0 would
                // arrive as the Double 0.0 and read "0.0", which does not.
                String code = codeObj != null ? String.valueOf(codeObj) : "";
                if(code.equals("00000")) {
                    Object data = mapStr.get("data");
                    // A success code without data returns silently, with no toast, and the screen
                    // stays open.
                    if(data==null) return;
                    // The data value is turned back into text and parsed again as a list; only its
                    // first entry is used.
                    List<Map> userInfos = gson.fromJson(String.valueOf(data), List.class);
                    if (userInfos.size() > 0) {
                        // The id is read as a Double and truncated to int, so 42.0 becomes 42.
                        Map<String, Object> userInfo = userInfos.get(0);
                        //登录--存储userid
                        int userId = (int) ((Double) userInfo.get("id")).doubleValue();

                        Object remarkObj = userInfo.get("remark");

                        //从服务端获取用户名(remark字段)
                        String userName = remarkObj != null ? remarkObj.toString() : "";

                        //用户是否会员
                        Object vipObj = userInfo.get("vip");
                        // A missing vip key counts as 0; a value of 1.0 gives 1.
                        int isVip = vipObj != null ? (int) ((Double) vipObj).doubleValue() : 0;

                        //保存用户信息
                        saveUserInfo(userId,userName,isVip);


                        //登录成功后
                        returnToHome();

                    }else {
                        // An empty data list is treated as a failed login.
                        String failStr = LoginActivity.this.getResources().getString(R.string.login_fail);
                        Toast.makeText(LoginActivity.this,failStr,Toast.LENGTH_SHORT).show();
                    }
                }else {
                    String failStr = LoginActivity.this.getResources().getString(R.string.login_fail);
                    Toast.makeText(LoginActivity.this,failStr,Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                String failStr = LoginActivity.this.getResources().getString(R.string.login_fail);
                Toast.makeText(LoginActivity.this,failStr,Toast.LENGTH_SHORT).show();
            }
        });
    }

    //绑定按钮,登录
    private void bindLoginButton(){
        
        View loginBtn = findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(this);
    }

    //返回首页
    private void returnToHome(){
        // Result code 1002 is what the starting screen receives after a successful login.
        setResult(1002,new Intent(this,HomeActivity.class));
        this.finish();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_login:
                String account=((EditText)findViewById(R.id.et_account)).getText().toString().trim();
                String passWord=((EditText)findViewById(R.id.et_password)).getText().toString().trim();
                //登陆操作
                login(account,passWord);
                break;
            default:break;
        }
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //绑定按钮
        bindLoginButton();
    }
}
