/*
 * Registration screen that collects a real name, sex, avatar and, for normal sign-up, a password,
 * then sends them to the server and opens LeftDrawerSample. onCreate reads the user id, token and
 * any third-party profile from the Intent. begin either posts to /users/mbRegist, answered in
 * taskFinish, or posts to /users/mbLoginByAnother when type is "ThirdLoad". Avatar picking goes
 * through onActivityResult with request codes 0, 1 and 2 and ends in upSelfInfo, which uploads the
 * file in imgpath. u_id, token, imgpath and sexnu are shared fields written by several of these
 * paths, so their order matters: an upload only happens once u_id is non-empty.
 */
package com.norvevia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.norvevia.dao.UpLoadPic;
import com.norvevia.entity.LoginMes;
import com.norvevia.entity.Mes;
import com.norvevia.entity.SelectPicModle;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.sysappopen.SelectPicPopwindow;
import com.norvevia.sysappopen.SingleSelectDialog;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.task.UpLoadPicAsyncTask;
import com.norvevia.util.BitmapUtils;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.FileUtils;
import com.norvevia.util.MD5;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.Utils;
import com.norvevia.view.InputMethodRelativeLayout;
import com.norvevia.view.RoundAngleImageView;
import com.norvevia.view.sortlistview.ClearEditText;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 注册完成界面，提交注册信息到服务器，并进入主界面
 */
public class RegistActivity3 extends Activity implements PostAsyncTask.PostCallBack, InputMethodRelativeLayout.OnSizeChangedListenner {
    /**
     * Real name; its trimmed text must be longer than one character before begin submits.
     */
    private ClearEditText et_name;//姓名
    /**
     * Shows the chosen sex label; the matching numeric code is kept in sexnu.
     */
    private TextView sp_sex;
    /**
     * Password input, used only outside the "ThirdLoad" flow and hidden inside it.
     */
    private ClearEditText et_pass;//密码
    /**
     * Wait dialog shown during network calls; the callbacks dismiss it on failure.
     */
    private Dialog dialog;//等待提示
    /**
     * Account id from the Intent; for a third-party login it is replaced by the id the server
     * returns.
     */
    private String u_id;
    private String token;
    private InputMethodRelativeLayout layout_bac;
    private RoundAngleImageView img;
    private SelectPicPopwindow pop;
    /**
     * Local file path of the avatar to upload; the empty string means no avatar is ready, and
     * upSelfInfo refuses to upload then.
     */
    private String imgpath = "";
    /**
     * Trimmed name for normal registration, kept so taskFinish can store it after the server
     * replies.
     */
    private String r_name = "";
    /**
     * Sex code sent to the server: 1 for 男, 0 for 女, -1 for 保密, and 1 until the user picks.
     */
    private int sexnu = 1;

    private ImageLoader imageLoader = BanJiaApplication.getImageLoader();
    private DisplayImageOptions imgOptions = BanJiaApplication.getHeadImgOptions();


    /**
     * "ThirdLoad" selects the third-party branch in onCreate, begin and upSelfInfo; any other
     * value, null included, means normal registration.
     */
    private String type = "";
    /**
     * Third-party account id, sent as a_id together with thirdtype as a_type.
     */
    private String uid = "";
    private String thirdtype = "";
    /**
     * Third-party nickname; when non-empty it pre-fills the name field and is sent as n_name.
     */
    private String t_name = "";
    private String t_img = "";
    private String t_sex = "";

    /**
     * Label hidden together with et_pass in the "ThirdLoad" flow.
     */
    private TextView textView6;


    /**
     * Builds the screen and reads every Intent extra, then picks the keyboard offset for the
     * visible layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏，设置布局，初始化控件
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_regist_activity3);
        BanJiaApplication.addActivity(RegistActivity3.this);
        // Clears the global avatar URL so a stale value cannot end up in the saved login record.
        BanJiaApplication.img = "";
        dialog = DialogUtil.getWaitDialog(RegistActivity3.this, "正在进入");
        et_name = (ClearEditText) findViewById(R.id.et_name);
        sp_sex = (TextView) findViewById(R.id.sp_sex);
        textView6 = (TextView) findViewById(R.id.textView6);
        et_pass = (ClearEditText) findViewById(R.id.et_pass);

        layout_bac = (InputMethodRelativeLayout) findViewById(R.id.layout_bac);
        // This activity gets keyboard show and hide events through onSizeChange.
        layout_bac.setOnSizeChangedListenner(this);

        sp_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offers three choices; the callback maps the chosen index to both the label and
                // sexnu.
                new SingleSelectDialog(RegistActivity3.this, new String[]{"男", "女","保密"}, "请选择您的性别", new SingleSelectDialog.OnSelectKey() {
                    @Override
                    public void getSelectKey(String key, int position) {

                        // Index 0 gives sexnu 1, index 1 gives 0 and index 2 gives -1; any other
                        // index leaves both unchanged.
                        switch (position){
                            case 0:
                                sp_sex.setText("男");
                                sexnu = 1;
                                break;
                            case 1:
                                sp_sex.setText("女");
                                sexnu = 0;
                                break;
                            case 2:
                                sp_sex.setText("保密");
                                sexnu = -1;
                                break;
                        }
                    }
                }).show();
            }
        });


        img = (RoundAngleImageView) findViewById(R.id.img);
        //从Intent接收token和id
        Intent intent = getIntent();
        u_id = intent.getStringExtra("u_id");
        token = intent.getStringExtra("token");

        type = intent.getStringExtra("type");
        uid = intent.getStringExtra("uid");
        thirdtype = intent.getStringExtra("thirdtype");
        t_name = intent.getStringExtra("name");
        t_img = intent.getStringExtra("img");
        t_sex = intent.getStringExtra("sex");

        // A third-party profile exists only when a name came with the Intent; then the name, sex
        // and avatar are pre-filled.
        if (t_name != null && !"".equals(t_name)){
            et_name.setText(t_name);
            // Only "男" maps to male (sexnu 1); every other value maps to female (sexnu 0).
            if (t_sex.equals("男")){
                sp_sex.setText("男");
                sexnu = 1;
            }else {
                sp_sex.setText("女");
                sexnu = 0;
            }
            // Loads the third-party avatar URL into the image view and caches it as a local file
            // so upSelfInfo has something to upload.
            imageLoader.displayImage(t_img, img, imgOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The file name uses the MD5 of the URL, so the same URL always maps to the
                    // same file, and imgpath points at that saved JPEG.
                    if (bitmap != null) {
                        FileUtils.saveBitmap(bitmap, "share" + MD5.Md5(s));
                        imgpath = FileUtils.SDPATH + "share" + MD5.Md5(s) + ".JPEG";

                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

        }


        // Without the password row the form is shorter, so the layout moves up by 50 dp instead of
        // 72 dp while the keyboard is open.
        if ("ThirdLoad".equals(type)){
            textView6.setVisibility(View.GONE);
            et_pass.setVisibility(View.GONE);
            movesize = -50;
        }else {
            movesize = -72;
        }




    }

    /**
     * Opens the picture source popup; its result comes back through onActivityResult, and request
     * code 1 later reads the photo path from this pop.
     */
    public void getPic(View v) {
        pop = new SelectPicPopwindow(this, v);
        pop.show();
    }


    /**
     * Request 0 handles a picked image, request 1 a taken photo, and request 2 the returned bitmap
     * that is saved and uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picked image: fix its rotation from the file's stored orientation, show it, save a copy,
        // then pass the original file to BitmapUtils.crop.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                SelectPicModle picmodle = BitmapUtils.getPickPic(this, data);
                String path = picmodle.getPicPath();
                int degree = BitmapUtils.readPictureDegree(path);
                Bitmap targetBmp = BitmapUtils.FitSizeImg(path);
                Bitmap rotateBitmap = BitmapUtils.rotaingImageView(degree, targetBmp);

                img.setImageBitmap(rotateBitmap);
                // Set before the save so that, if saving throws, imgpath still points at the
                // original picked file.
                imgpath = path;
                try {
                    // After a successful save imgpath points at this copy in the camera folder,
                    // which the request 2 branch later overwrites.
                    String fileName = FileUtils.getFileName() + ".jpg";
                    String file = FileUtils.getCameraPath() + File.separator + fileName;
                    BitmapUtils.saveFile(rotateBitmap, file);
                    imgpath = file;


                    // Errors here, out-of-memory included, are caught and dropped, leaving the
                    // image view and imgpath as already set.
                    BitmapUtils.crop(RegistActivity3.this, Uri.fromFile(new File(path)));

                } catch (Exception e) {

                } catch (OutOfMemoryError e) {

                }


            }
        } else if (requestCode == 1) {

            // The popup's stored photo path is used; if reading it throws, the application-wide
            // path is used instead.
            if (resultCode == Activity.RESULT_OK) {
                String path = "";

                try {
                    path = pop.getTakePhotoPath();
                } catch (Exception e) {

                    // Falls back to the application-wide path when the pop call throws.
                    path = BanJiaApplication.path;
                    e.printStackTrace();
                }

                imgpath = path;
                try {
                    BitmapUtils.crop(RegistActivity3.this, Uri.fromFile(new File(path)));
                } catch (Exception e) {

                }

            }

        } else if (requestCode == 2) {

            // On RESULT_OK the existing file at imgpath is deleted first, then rewritten below
            // from the returned bitmap.
            File f = new File(imgpath);
            if (resultCode == Activity.RESULT_OK && f.isFile() && f.exists()) {
                f.delete();
            }
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap photo = (Bitmap) extras.getParcelable("data");

                    img.setImageBitmap(photo);
                    try {
                        // The bitmap is saved, its rotation read back from that file, then rotated
                        // and saved again to the same path.
                        BitmapUtils.saveFile(photo, imgpath);

                        int degree = BitmapUtils.readPictureDegree(imgpath);
                        Bitmap rotateBitmap = BitmapUtils.rotaingImageView(degree, photo);
                        img.setImageBitmap(rotateBitmap);
                        BitmapUtils.saveFile(rotateBitmap, imgpath);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError error) {

                    }


                }


                // Runs whenever data is non-null, even with no bitmap in the extras; with type
                // null a successful upload only updates the global avatar URL and opens no screen.
                // In the third-party flow u_id is usually still empty here, so nothing is uploaded
                // until begin's login succeeds.
                upSelfInfo(null);
            }

        }

    }


    /**
     * Button handler that shares the back-key path so both use the same exit animation.
     */
    public void back(View view) {
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the slide-right transition for this close.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        finish();
    }


    /**
     * Tapping the background hides the soft keyboard.
     */
    public void background(View v) {
        Utils.hideSoftInput(RegistActivity3.this);
    }

    /**
     * Validates the form and sends it; the endpoint and payload depend on whether type is
     * "ThirdLoad".
     */
    public void begin(View v) {

        // Third-party branch: only the name is checked, and the avatar upload runs after the
        // server returns an account.
        if ("ThirdLoad".equals(type)){
            String name = et_name.getText().toString().trim();
            boolean istrue = true;
            // Example: "A" fails as too short and "Al" passes; nothing is sent while istrue is
            // false.
            if (TextUtils.isEmpty(name)) {
                Utils.showShortToast("请输入真实姓名！");
                istrue = false;
            } else if (name.length() <= 1) {
                Utils.showShortToast("姓名过短！");
                istrue = false;

            }

            if (istrue) {
                dialog.show();

                TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                // Without a push registration id nothing is sent: the id is fetched again from
                // JPush, the dialog is closed, and the user has to tap again.
                if (BanJiaApplication.registrationID == null || BanJiaApplication.registrationID.equals("")) {
                    Utils.showShortToast("请检查网络！");
                    BanJiaApplication.registrationID = JPushInterface.getRegistrationID(RegistActivity3.this);
                    dialog.dismiss();
                } else {
                    //获取注册信息，提交个人注册信息到服务器
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Third-party id and type identify the account; the device fields describe
                    // this phone.
                    map.put("a_id",uid);
                    map.put("a_type",thirdtype);
                    map.put("d_name", android.os.Build.MODEL);
                    map.put("d_imei", tm.getDeviceId());
                    map.put("d_type", "Android");
                    map.put("c_ver", Utils.getVersion());
                    map.put("c_os", "Android" + Build.VERSION.RELEASE);
                    map.put("r_name", name);
                    map.put("n_name", t_name);
                    map.put("sex", sexnu);
                    // Sent as 1 on this registration screen.
                    map.put("reg", 1);
                    map.put("registrationID", BanJiaApplication.registrationID);
                    //提交到mbLoginByAnother接口，发送注册信息
                    PostAsyncTask postAsyncTask = new PostAsyncTask(RegistActivity3.this, map, "/users/mbLoginByAnother");
                    // Inline callback, so this reply does not reach the activity's own taskFinish.
                    postAsyncTask.setTaskCallBack(new PostAsyncTask.PostCallBack() {
                        //返回的为执行完成后服务器返回的数据，进行解析并处理
                        @Override
                        public void taskFinish(String result) {
                            try {
                                JSONObject jsonObjSend = new JSONObject(result);
                                int code = jsonObjSend.getInt("code");
                                // Only code 1 counts as success; any other code or a parse error
                                // shows the network toast and closes the dialog.
                                if (code == 1) {

                                    JSONObject json = jsonObjSend.getJSONObject("data");
                                    u_id = json.getString("u_id");
                                    token = json.getString("token");
                                    BanJiaApplication.u_id = u_id;
                                    BanJiaApplication.token = token;

                                    // The phone field is optional in the reply; if it cannot be
                                    // read the stored phone becomes empty.
                                    try {
                                        BanJiaApplication.telephone = json.getString("phone");
                                    }catch (Exception e){
                                        BanJiaApplication.telephone = "";
                                        e.printStackTrace();
                                    }
                                    SharedUtils.setString("phonenumber", BanJiaApplication.telephone);
                                    BanJiaApplication.r_name = name;
                                    BanJiaApplication.img = "";
                                    // The next screen opens only after the avatar upload succeeds;
                                    // if imgpath is still empty, upSelfInfo shows a toast and
                                    // stops here.
                                    upSelfInfo("ThirdLoad");

                                } else {
                                    if (dialog != null) {
                                        Utils.showShortToast("请检查网络!");
                                        dialog.dismiss();
                                    }

                                }

                            } catch (Exception e) {
                                if (dialog != null) {
                                    Utils.showShortToast("请检查网络!");
                                    dialog.dismiss();
                                }
                                e.printStackTrace();
                            }


                        }
                    });
                    postAsyncTask.executeByCheckSDK();

                }
            }
        }else {
            // Normal registration: name longer than one character and a trimmed password of at
            // least 6 characters, checked in that order, with only the first failure shown.
            r_name = et_name.getText().toString().trim();
            boolean istrue = true;
            if (TextUtils.isEmpty(r_name)) {
                Utils.showShortToast("请输入真实姓名！");
                istrue = false;
            } else if (r_name.length() <= 1) {
                Utils.showShortToast("名称过短！");
                istrue = false;

            } else if (TextUtils.isEmpty(et_pass.getText().toString().trim())) {
                Utils.showShortToast("请输入6位以上数字或字母密码！");
                istrue = false;
            } else if (et_pass.getText().toString().trim().length() < 6) {
                Utils.showShortToast("密码长度不能少于六位！");
                istrue = false;
            }


            if (istrue) {
                // Same push-id check as the third-party branch, except that the dialog is never
                // shown here.
                if (BanJiaApplication.registrationID == null || BanJiaApplication.registrationID.equals("")) {
                    Utils.showShortToast("请检查网络！");
                    BanJiaApplication.registrationID = JPushInterface.getRegistrationID(RegistActivity3.this);
                } else {
                    TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

                    dialog.show();
                    //获取注册信息，提交个人注册信息到服务器
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Uses the u_id and token from the Intent; the reply comes back in taskFinish
                    // through setTaskCallBack.
                    map.put("u_id", u_id);
                    map.put("token", token);
                    map.put("pwd", et_pass.getText().toString().trim());
                    map.put("r_name", r_name);
                    map.put("sex", sexnu);
                    map.put("d_name", android.os.Build.MODEL);
                    map.put("d_imei", tm.getDeviceId());
                    map.put("d_type", "Android");
                    map.put("c_ver", Utils.getVersion());
                    map.put("c_os", "Android" + Build.VERSION.RELEASE);
                    map.put("registrationID", BanJiaApplication.registrationID);
                    //提交到mbRegist接口，发送注册信息
                    PostAsyncTask postAsyncTask = new PostAsyncTask(RegistActivity3.this, map, "/users/mbRegist");
                    postAsyncTask.setTaskCallBack(RegistActivity3.this);
                    postAsyncTask.executeByCheckSDK();
                }


            }
        }

    }


    //上传头像
    public void upSelfInfo(final String type) {
        // Does nothing while u_id is empty, so an avatar picked before an account exists is not
        // uploaded.
        if (!TextUtils.isEmpty(u_id)) {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("u_id", u_id);
            map.put("img_type", "img_icon");

            ArrayList<String> list = new ArrayList<>();
            // An empty imgpath aborts with a toast and closes the dialog.
            if (!imgpath.equals("")) {
                list.add(imgpath);

            } else {
                Utils.showShortToast("头像处理失败，请重试！");
                dialog.dismiss();
                return;
            }

            // Posts the file under the form field "img" with the token, u_id and img_type.
            UpLoadPicAsyncTask uploadPic = new UpLoadPicAsyncTask(map, "/users/mbUpdateUserImg", list, new String[]{"img"});
            uploadPic.setCallBack(new UpLoadPic() {
                @Override
                public void upLoadFinish(String result) {

                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("code");
                        if (code == 1) {
                            JSONObject json = object.getJSONObject("data");
                            String files = json.getString("files");
                            // The server's files value becomes the global avatar URL that the
                            // saved login record uses later.
                            BanJiaApplication.img = files;


                                // Local camera and temp copies are removed once the server has the
                                // image.
                                FileUtils.deleteCamera();
                                FileUtils.deleteTemp();




                            // Only the third-party flow moves on from here; with type null the
                            // upload only updates the global URL.
                            if ("ThirdLoad".equals(type)){
                                Intent intent = new Intent(RegistActivity3.this, LeftDrawerSample.class);
                                intent.putExtra("token", token);
                                intent.putExtra("u_id", u_id);
                                intent.putExtra("isNew", true);
                                startActivity(intent);
                                RegistActivity3.this.finish();


                                // Saves the login record as JSON under "loadMessage" after the
                                // next screen has been started.
                                LoginMes mes = new LoginMes(1, new Mes(u_id, token, BanJiaApplication.img, BanJiaApplication.r_name, sexnu, ""));
                                Gson gson = new Gson();
                                String json1 = gson.toJson(mes);
                                SharedUtils.setString("loadMessage", json1);
                            }


                        } else {
                            // On any failure the global avatar URL is reset so no record points at
                            // an image that was never uploaded.
                            BanJiaApplication.img = "";
                            Utils.showShortToast("头像上传失败！");
                            if (dialog != null) {
                                Utils.showShortToast("请检查网络!");
                                dialog.dismiss();
                            }

                        }


                    } catch (Exception e) {
                        BanJiaApplication.img = "";
                        Utils.showShortToast("头像上传失败！");
                        if (dialog != null) {
                            Utils.showShortToast("请检查网络!");
                            dialog.dismiss();
                        }
                    }
                }
            });
            uploadPic.execute();
        }
    }


    //返回为提交注册信息信息到服务器，完成注册，返回注册结果
    @Override
    public void taskFinish(String result) {
        // Reply handler for /users/mbRegist. The dialog is closed at the end whatever the result.
        try {
            //解析返回的数据
            JSONObject jsonObjSend = new JSONObject(result);
            int code = jsonObjSend.getInt("code");
            //根据返回数据结果处理注册结果
            if (code == 1) {
                // Stores whatever phone the application already holds.
                SharedUtils.setString("phonenumber",BanJiaApplication.telephone);

                Intent intent = new Intent(this, LeftDrawerSample.class);
                intent.putExtra("token", token);
                intent.putExtra("u_id", u_id);
                intent.putExtra("isNew", true);
                BanJiaApplication.u_id = u_id;
                BanJiaApplication.token = token;
                BanJiaApplication.r_name = r_name;

                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                // Uses BanJiaApplication.img, which is the uploaded URL if an earlier upload
                // succeeded and empty otherwise.
                LoginMes mes = new LoginMes(1, new Mes(u_id, token, BanJiaApplication.img, r_name, sexnu, ""));
                Gson gson = new Gson();
                String json = gson.toJson(mes);
                SharedUtils.setString("loadMessage", json);
            } else {
                // Any code other than 1 is reported with the name-too-long message.
                Utils.showShortToast("您输入的名称过长！");
            }
        } catch (Exception e) {
            Utils.showShortToast("请检查网络!");
            e.printStackTrace();
        }
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    /**
     * Top padding in dp applied while the keyboard is open; it is set in onCreate, after this
     * initializer has run.
     */
    private int movesize = 0;

    /**
     * A negative top padding moves the form up while the keyboard shows; for example -72 dp is
     * converted by Utils.dip2px, and the padding goes back to 0 when the keyboard hides.
     */
    @Override
    public void onSizeChange(boolean shown, int w, int h) {

        if (shown) {
            layout_bac.setPadding(0, Utils.dip2px(this, movesize), 0, 0);
        } else {
            layout_bac.setPadding(0, 0, 0, 0);
        }

    }

    /**
     * Page start and page end calls use the same class name so the analytics visits pair up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }


}
