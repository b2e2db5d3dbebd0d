/*
 * Runs third-party sign-in for Sina Weibo, QQ Zone, Renren and WeChat, then asks the app server
 * whether that account is already bound. The first three go through ShareSDK: a button handler
 * sets thirdtype and calls authorize, ShareSDK answers on this activity's listener methods, and
 * those post messages through UIHandler so that handleMessage calls login on the UI thread. WeChat
 * instead sends an auth request, and on return onResume trades the static code for a token and a
 * profile over HTTP. Both paths fill img, name and sex and end in isBinded, which opens either the
 * registration screen or the main screen.
 */
package com.norvevia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.Utils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class LoginByOther extends Activity implements Handler.Callback,
        PlatformActionListener {

    /**
     * Message codes posted through UIHandler and dispatched in handleMessage; they only need to be
     * distinct from each other.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;
    /**
     * platform and res carry the result of onComplete to the MSG_AUTH_COMPLETE case, so they are
     * read only after onComplete has set them.
     */
    private Platform platform;
    /**
     * Short provider tag (sw, qq, rr or wx) set by each button handler; login uses it to pick the
     * profile keys, and isBinded sends it as a_type.
     */
    private String thirdtype;

    /**
     * True from tapping WeChat until the next onResume; onPause reads it to decide whether a
     * return from WeChat with no code counts as a failure.
     */
    private boolean isWx = false;

    private HashMap<String, Object> res;
    private FinalHttp http;
    /**
     * Wait dialog shown by each button handler and dismissed on the cancel, error and
     * network-failure paths.
     */
    private Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_other);
        // ShareSDK must be initialised before sina, qq or renren create a Platform; onDestroy
        // stops it again.
        ShareSDK.initSDK(this);
        // Created and registered here so that weixin can check for the WeChat client and send
        // requests.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
    }
    /**
     * Each of the three ShareSDK buttons follows the same steps: tag the provider, start
     * authorisation, then show the wait dialog.
     */
    public void sina(View view) {
        thirdtype = "sw";
        authorize(new SinaWeibo(this), "SinaWeibo");
        dialog = DialogUtil.getWaitDialog(this, "正在跳转");
        dialog.show();
    }

    public void qq(View view) {
        thirdtype = "qq";
        authorize(new QZone(this), "Qzone");
        dialog = DialogUtil.getWaitDialog(this, "正在跳转");
        dialog.show();
    }

    public void renren(View view) {
        thirdtype = "rr";
        authorize(new Renren(this), "Renren");
        dialog = DialogUtil.getWaitDialog(this, "正在跳转");
        dialog.show();
    }

    /**
     * 登录微信
     */
    public void weixin(View view) {
        // Without the WeChat client nothing is sent, isWx stays false and no dialog is shown.
        if (!api.isWXAppInstalled()) {
            Utils.showShortToast("请安装微信!");
        } else {
            // Set before sendReq so that the onPause that follows when WeChat opens writes the
            // fail marker into code.
            isWx = true;
            thirdtype = "wx";
            final SendAuth.Req req = new SendAuth.Req();
            // The snsapi_userinfo scope is what lets the later userinfo request in onResume return
            // nickname, avatar and sex.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            api.sendReq(req);
            dialog = DialogUtil.getWaitDialog(this, "正在跳转");
            dialog.show();

        }
    }

    // 执行授权,获取用户信息
    private void authorize(Platform plat, String third) {
        // If the platform still reports a valid session with a stored user id after removeAccount,
        // login is called at once with no profile, so img, name and sex keep whatever values they
        // already had.
        plat.removeAccount();
        if (plat.isValid()) {
            String userId = plat.getDb().getUserId();

            if (userId != null) {
                // 发送请求到第三方服务器
                UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
                login(plat.getName(), userId, null);
                return;
            }
        }
        // Otherwise this activity becomes the listener, and showUser starts authorisation and a
        // profile fetch whose outcome arrives in onComplete, onError or onCancel.
        plat.setPlatformActionListener(this);
        // true不使用SSO授权，false使用SSO授权
        plat.SSOSetting(false);
        // 获取用户资料
        plat.showUser(null);
    }

    // ShareSDK的回调方法，
    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        // Only profile results are handled and other actions are ignored; the data is parked in
        // fields and processed in handleMessage once UIHandler delivers the message.
        if (action == Platform.ACTION_USER_INFOR) {
            this.platform = platform;
            this.res = res;
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);

        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            // 移除授权
            platform.removeAccount();
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        // The stack trace is printed for every action, not only for profile requests.
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            // 移除授权
            platform.removeAccount();
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    /**
     * Reads avatar, nickname and sex from the provider-specific profile map, then starts the
     * server check and posts the logging-in toast. userInfo is null on the early path in
     * authorize, which skips extraction. Sina gender m and Renren MALE become 男 and any other
     * value becomes 女, while QQ gender passes through unchanged. For Renren the avatar is the
     * second entry of the avatar list, and sex sits under basicInformation.
     */
    private void login(String plat, String userId,
                       HashMap<String, Object> userInfo) {
        if (userInfo != null) {

            if (thirdtype.equals("qq")) {
                img = (String) userInfo.get("figureurl_qq_2");
                name = (String) userInfo.get("nickname");
                sex = (String) userInfo.get("gender");

            } else if (thirdtype.equals("sw")) {
                img = (String) userInfo.get("profile_image_url");
                name = (String) userInfo.get("name");
                sex = (String) userInfo.get("gender");
                if (sex.equals("m"))
                    sex = "男";
                else
                    sex = "女";
            } else if (thirdtype.equals("rr")) {
                name = (String) userInfo.get("name");
                Object obj = ((ArrayList<?>) userInfo.get("avatar")).get(1);
                img = (String) ((HashMap<?, ?>) obj).get("url");
                sex = (String) ((HashMap<?, ?>) userInfo.get("basicInformation"))
                        .get("sex");
                if (sex.equals("MALE"))
                    sex = "男";
                else
                    sex = "女";
            }
        }
        // isBinded only starts an async request, so the MSG_LOGIN toast below is posted before the
        // server answers.
        isBinded(userId);
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Posts device and profile data to /users/mbLoginByAnother and routes on the reply's code. A
     * JPush registration id is required first: if it is null or empty, the user gets a network
     * toast, one fresh lookup is stored for the next attempt, the dialog closes and nothing is
     * sent, so the user must tap again.
     */
    private void isBinded(final String uid) {
        final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (BanJiaApplication.registrationID == null || BanJiaApplication.registrationID.equals("")) {
            Utils.showShortToast("请检查网络！");
            BanJiaApplication.registrationID = JPushInterface
                    .getRegistrationID(LoginByOther.this);
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("a_id", uid);
        map.put("a_type", thirdtype);
        map.put("d_name", Build.MODEL);
        map.put("d_imei", tm.getDeviceId());
        map.put("d_type", "Android");
        map.put("c_ver", Utils.getVersion());
        map.put("c_os", "Android" + android.os.Build.VERSION.RELEASE);
        map.put("r_name", name);
        map.put("sex", sex);
        map.put("reg", 0);
        map.put("n_name", name);
        map.put("registrationID", BanJiaApplication.registrationID);
        PostAsyncTask task = new PostAsyncTask(LoginByOther.this, map,
                "/users/mbLoginByAnother");
        task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
            @Override
            public void taskFinish(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    // Code 0 is treated as no account bound to this id yet, so the third-party
                    // profile goes to RegistActivity3; any other code is treated as a login, and
                    // data must then hold img_icon, r_name, u_id, token and phone.
                    if (code == 0) {
                        Intent inte = new Intent(LoginByOther.this,
                                RegistActivity3.class);
                        inte.putExtra("type", "ThirdLoad");
                        inte.putExtra("uid", uid);
                        inte.putExtra("thirdtype", thirdtype);
                        inte.putExtra("name", name);
                        inte.putExtra("img", img);
                        inte.putExtra("sex", sex);
                        startActivity(inte);
                        finish();
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    } else {
                        // The raw reply is cached under loadMessage, and the session values are
                        // copied into BanJiaApplication statics before the main screen opens.
                        SharedUtils.setString("loadMessage", result);
                        JSONObject data = object.getJSONObject("data");
                        BanJiaApplication.img = data.getString("img_icon");
                        BanJiaApplication.r_name = data.getString("r_name");
                        BanJiaApplication.u_id = data.getString("u_id");
                        BanJiaApplication.token = data.getString("token");
                        BanJiaApplication.telephone = data.getString("phone");
                        SharedUtils.setString("phonenumber", BanJiaApplication.telephone);
                        Intent intent = new Intent(LoginByOther.this,
                                LeftDrawerSample.class);
                        intent.putExtra("token", data.getString("token"));
                        intent.putExtra("u_id", data.getString("u_id"));
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        task.execute();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the UI thread for each message posted through UIHandler; returning false leaves
        // the message unconsumed by this callback.
        switch (msg.what) {
            case MSG_USERID_FOUND: {
                Utils.showShortToast("授权成功！");
            }
            break;
            case MSG_LOGIN: {
                // msg.obj is the platform name passed in by login, formatted into the logining
                // string resource.
                String text = getString(R.string.logining, msg.obj);
                Utils.showShortToast(text);
            }
            break;
            case MSG_AUTH_CANCEL: {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Utils.showShortToast("授权操作已取消");
                // 取消授权
            }
            break;
            case MSG_AUTH_ERROR: {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Utils.showShortToast("授权失败！");
            }
            break;
            case MSG_AUTH_COMPLETE: {
                Utils.showShortToast("授权成功！");
                // platform and res were stored by onComplete just before this message was posted;
                // the user id is read from the platform's database after authorisation.
                login(platform.getName(), platform.getDb().getUserId(), res);
            }
            break;
        }
        return false;
    }

    // 用于跳转到其它app，并结束跳转后回调
    public static String code = "";
    /**
     * img, name and sex start empty and are overwritten per provider; they are sent by isBinded
     * and passed on to the next screen.
     */
    private IWXAPI api;
    private String img = "";
    private String name = "";
    private String sex = "";


    /**
     * Resolves the WeChat round trip. onPause sets code to fail while isWx is true, so if nothing
     * replaces it before resuming, authorisation is reported as failed. Example: tap WeChat,
     * onPause writes fail, the WeChat callback stores abc123 in code, and onResume sees abc123 and
     * exchanges it. With an empty code, as after any other pause, nothing runs.
     */
    @Override
    protected void onResume() {
        // Cleared first so that a later pause, such as leaving for the next screen, resets code to
        // empty instead of fail.
        isWx = false;
        if (code != null && !code.equals("")) {
            if (code.equals("fail")) {
                if (dialog != null) {
                    dialog.dismiss();
                    Utils.showShortToast("授权失败！");
                }

            } else {
                http = BanJiaApplication.getFh();
                // The first request exchanges the code for access_token and openid; the nested
                // request uses them to fetch the profile, which concleWxMes parses.
                http.get(
                        "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="
                                + code + "&grant_type=authorization_code",
                        new AjaxCallBack<Object>() {

                            @Override
                            public void onSuccess(Object t) {
                                try {

                                    final JSONObject ob = new JSONObject(t
                                            .toString());
                                    final String access_token = ob
                                            .getString("access_token");
                                    final String openid = ob.getString("openid");
                                    http.get(
                                            "https://api.weixin.qq.com/sns/userinfo?access_token="
                                                    + access_token + "&openid="
                                                    + openid,

                                            new AjaxCallBack<Object>() {

                                                @Override
                                                public void onSuccess(Object t) {
                                                    concleWxMes(t.toString());
                                                }

                                                @Override
                                                public void onFailure(
                                                        Throwable t,
                                                        int errorNo,
                                                        String strMsg) {
                                                    if (dialog != null) {
                                                        Utils.showShortToast("请检查网络！");
                                                        dialog.dismiss();
                                                    }
                                                }
                                            });
                                } catch (Exception e) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                        Utils.showShortToast("授权失败！");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo,
                                                  String strMsg) {
                                if (dialog != null) {
                                    Utils.showShortToast("请检查网络！");
                                    dialog.dismiss();
                                }
                                super.onFailure(t, errorNo, strMsg);
                            }
                        });
            }
        }
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName()); // 统计页面
        MobclickAgent.onResume(this);
    }

    /**
     * Reads unionid as the account id, plus avatar and nickname, and maps sex 1 to 男 and anything
     * else to 女, then hands over to isBinded like the ShareSDK path. Any missing key aborts with a
     * failure toast and closes the dialog.
     */
    public void concleWxMes(String mes) {
        try {
            final JSONObject object = new JSONObject(mes);
            String userId = object.getString("unionid");
            img = object.getString("headimgurl");
            name = object.getString("nickname");
            if (object.getInt("sex") == 1) {
                sex = "男";
            } else {
                sex = "女";
            }
            isBinded(userId);

        } catch (Exception e) {
            Utils.showShortToast("授权失败！");
            if (dialog != null) {
                dialog.dismiss();
            }
            e.printStackTrace();
        }
    }

    public void back(View view) {
        onBackPressed();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onDestroy() {
        // Pairs with initSDK in onCreate.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    /**
     * Dialog button handler whose type picks the action: 1 opens LoadActivity with the account id,
     * 2 asks for confirmation and chains to 3 on yes or 4 on no, 3 opens RegistActivity, and 4
     * opens RegistActivity3 with the same extras as the code 0 branch of isBinded. It reads the
     * outer activity's thirdtype, name, img and sex when clicked, not when built.
     */
    public class MyOnClickListener implements DialogInterface.OnClickListener {
        private int type;
        private String aid;

        public MyOnClickListener(int type, String aid) {
            this.type = type;
            this.aid = aid;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (type) {
                case 1:
                    Intent intent = new Intent(LoginByOther.this,
                            LoadActivity.class);
                    intent.putExtra("a_type", thirdtype);
                    intent.putExtra("a_id", aid);
                    intent.putExtra("n_name", name);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;
                case 2:
                    new AlertDialog.Builder(LoginByOther.this)
                            .setTitle("确认")
                            .setMessage("是进行班家手机账号注册？")
                            .setPositiveButton("是", new MyOnClickListener(3, aid))
                            .setNegativeButton("否",
                                    new MyOnClickListener(4, aid)).show();
                    break;
                case 3:
                    Intent in = new Intent(LoginByOther.this,
                            RegistActivity.class);
                    in.putExtra("a_type", thirdtype);
                    in.putExtra("a_id", aid);
                    startActivity(in);
                    finish();
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);

                    break;
                case 4:
                    Intent inte = new Intent(LoginByOther.this,
                            RegistActivity3.class);
                    inte.putExtra("type", "ThirdLoad");
                    inte.putExtra("uid", aid);
                    inte.putExtra("thirdtype", thirdtype);
                    inte.putExtra("name", name);
                    inte.putExtra("img", img);
                    inte.putExtra("sex", sex);
                    startActivity(inte);
                    finish();
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;

            }
        }

    }


    /**
     * While isWx is true, the activity is pausing because WeChat is opening, so code is set to
     * fail as the default outcome, and any code assigned afterwards replaces it. On every other
     * pause code is cleared, so onResume does nothing.
     */
    @Override
    protected void onPause() {
        if (isWx) {
            code = "fail";
        } else {
            code = "";
        }
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }

}
