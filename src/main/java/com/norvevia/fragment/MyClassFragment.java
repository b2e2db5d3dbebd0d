/*
 * Shows the signed-in user's classes, painting a per-user cached copy first and then the server's
 * class list, and opens a class once the user's rights in it are fetched. getClassMessage and
 * onRefresh both pass the response's data object to resultcontrul, which parses the classes with
 * Gson, totals unread counts, updates a drawer item, sorts by school id and switches between the
 * empty layout and the list. getPower posts a class id, puts the returned role and rights into
 * static fields of ClassRoomActivity, caches them under that id, and then either starts that
 * activity or adds a home-screen shortcut. init must run before the others, because it sets the
 * cache and view fields they use. Push receivers call back into this fragment to refresh the list
 * or show the warning badge.
 */
package com.norvevia.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.activity.AddClassActivity;
import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.CreateNewClassActivity;
import com.norvevia.activity.R;
import com.norvevia.adapter.ClassAdapter;
import com.norvevia.cache.ACache;
import com.norvevia.dao.IBtnCallListener;
import com.norvevia.dao.PushMessages;
import com.norvevia.dao.PushMessagesAll;
import com.norvevia.entity.ClassPower;
import com.norvevia.entity.Power;
import com.norvevia.entity.School;
import com.norvevia.entity.UserClass;
import com.norvevia.mainmenuedraw.BaseListSample;
import com.norvevia.mainmenuedraw.Item;
import com.norvevia.receiver.PushMessageReceiver;
import com.norvevia.sysappopen.SingleSelectDialog;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.NotificationUtil;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.StringUtils;
import com.norvevia.util.Utils;
import com.norvevia.util.net.Connect;
import com.norvevia.view.MyListView;
import com.norvevia.view.popujar.PopuItem;
import com.norvevia.view.popujar.PopuJar;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyClassFragment extends Fragment implements View.OnClickListener, IBtnCallListener,
        MyListView.OnRefreshListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        PushMessages, PushMessagesAll {

    /**
     * Host activity, cast in onAttach; the menu button sends it "open".
     */
    IBtnCallListener mbtnListener;

    /**
     * Starts from the launching intent; set true when the server data lacks a "classes" array and
     * false when that array is non-empty. While true, resultcontrul shows the empty layout even if
     * classes were parsed.
     */
    private boolean isNew;

    private RelativeLayout layout_noclass;
    private MyListView lv_myclass;
    private Button bt_addclass;
    private Button bt_createclass;
    private RelativeLayout layout_add;
    private View rootView;
    private Dialog dialog;

    private ImageView ib_add;
    private TextView iv_warn;
    private ImageView iv_menue;
    private ACache cache;
    private ClassAdapter adapter;
    /**
     * Replaced by every resultcontrul call; list click handlers index into it.
     */
    private ArrayList<UserClass> userclasses;

    /**
     * Built in init with two items; control maps popup positions 0 and 1 to the join and create
     * screens.
     */
    private PopuJar mPopu;

    /**
     * Summed over every class as notice plus ucmember, and reset to zero at the start of each
     * resultcontrul.
     */
    private int newMesCou = 0;// 未读消息数目


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNew = getActivity().getIntent().getBooleanExtra("isNew", false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init has to come first: getClassMessage reads the cache field, and resultcontrul touches
        // view fields that init assigns.
        init();
        getClassMessage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated only once and reused whenever the fragment's view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_myclass, container, false);

        }
        // A reused view may still sit in its previous container; it is detached first because a
        // view can have only one parent, and adding it again while attached would throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * Paints the cached list at once, then posts the same request and repaints from the reply. For
     * example, a reply with code 1 whose data has no "classes" array sets isNew, blanks the cache
     * entry and calls resultcontrul(null), which fails inside its try with an empty list, so the
     * empty layout is shown.
     */
    public void getClassMessage() {
        // The cache key is the user id plus the endpoint name, so each user keeps a separate
        // entry.
        JSONObject obj = cache.getAsJSONObject(BanJiaApplication.u_id + "mbClassesListByUser");
        if (obj != null) {
            resultcontrul(obj);
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", BanJiaApplication.token);
        map.put("u_id", BanJiaApplication.u_id);
        PostAsyncTask task = new PostAsyncTask(getActivity(), map, "/classes/mbClassesListByUser");
        task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

            @Override
            public void taskFinish(String result) {

                // A null reply changes nothing, so the cached list stays on screen.
                if (result != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("code");
                        if (code == 1) {
                            JSONObject objusers = object.getJSONObject("data");
                            JSONArray classes = null;
                            try {
                                classes = objusers.getJSONArray("classes");
                            } catch (Exception e) {
                                isNew = true;
                                cache.put(BanJiaApplication.u_id + "mbClassesListByUser", "");
                                resultcontrul(null);
                                return;
                            }
                            // An empty array blanks the cache but leaves isNew as it was;
                            // resultcontrul still runs and clears the list.
                            if (classes == null || classes.length() == 0) {
                                cache.put(BanJiaApplication.u_id + "mbClassesListByUser", "");
                            } else {
                                isNew = false;
                                cache.put(BanJiaApplication.u_id + "mbClassesListByUser", objusers);
                            }
                            resultcontrul(objusers);
                        } else {
                            // A failed code or an unparsable reply blanks the cache but leaves the
                            // screen as it was.
                            cache.put(BanJiaApplication.u_id + "mbClassesListByUser", "");
                        }
                    } catch (Exception e) {
                        cache.put(BanJiaApplication.u_id + "mbClassesListByUser", "");
                        e.printStackTrace();
                    }
                }
            }
        });
        task.executeByCheckSDK();
    }

    /**
     * Rebuilds userclasses and the class-id tags from a data object holding a "classes" array. Any
     * failure inside the try is printed, and the view switch below still runs on whatever was
     * parsed by then.
     */
    public void resultcontrul(JSONObject data) {

        try {
            ArrayList<String> tags = new ArrayList<String>();
            userclasses = new ArrayList<UserClass>();
            JSONArray classes = data.getJSONArray("classes");

            newMesCou = 0;

            for (int i = 0; i < classes.length(); i++) {
                Gson gson = new Gson();
                UserClass userclass = gson.fromJson(classes.get(i).toString(), UserClass.class);
                School school = userclass.getSchool();
                //如果班级学校属于某一个学校，才显示这个学校名字，否则不显示
                if (school != null) {
                    userclass.setS_id(school.get_id());
                    userclass.setS_name(school.getName());
                }
                // Classes without a school id all get the shared id "sid" and one fixed name, so
                // they sort together and the comparator below never meets a null id.
                if (userclass.getS_id() == null || userclass.getS_id().equals("")) {
                    userclass.setS_id("sid");
                    userclass.setS_name("未指定学校班级");
                }
                // Negative counts are clamped so they cannot lower the total: notice 2 and
                // ucmember -1 add 2 to newMesCou.
                if (userclass.getNotice() < 0) {
                    userclass.setNotice(0);
                }
                if (userclass.getUcmember() < 0) {
                    userclass.setUcmember(0);
                }
                newMesCou = newMesCou + userclass.getNotice() + userclass.getUcmember();
                userclasses.add(userclass);
                tags.add(userclass.get_id());
            }

            // A pending class id in ShortCutCid opens the matching class through getPower. The id
            // is cleared first, so later refreshes do not open it again.
            if (!StringUtils.isBlank(BanJiaApplication.ShortCutCid)) {
                for (int m = 0; m < userclasses.size(); m++) {
                    if (BanJiaApplication.ShortCutCid.equals(userclasses.get(m).get_id())) {
                        BanJiaApplication.ShortCutCid = "";
                        getPower(true, userclasses.get(m));
                    }
                }
            }


            // Holds every class id in server order, taken before sorting.
            BanJiaApplication.tags = tags;
            //刷新消息 数目
            BaseListSample.items.set(3, new Item("我的班级", newMesCou));
            // The drawer item at index 3 now shows the new unread total.
            BaseListSample.mAdapter.refresh(BaseListSample.items);

        } catch (Exception e) {
            e.printStackTrace();

        }
        // This runs outside the try, so a parse failure still switches the views, showing the
        // classes parsed before the failure or the empty layout.
        if (userclasses.isEmpty() || isNew) {
            layout_noclass.setVisibility(View.VISIBLE);
            lv_myclass.setVisibility(View.GONE);
        } else {
            layout_noclass.setVisibility(View.GONE);
            lv_myclass.setVisibility(View.VISIBLE);
            //班级排序
            Collections.sort(userclasses, new Comparator<UserClass>() {
                @Override
                public int compare(UserClass lhs, UserClass rhs) {
                    // Orders classes by school id using String.compareTo, so classes of the same
                    // school sit next to each other.
                    return lhs.getS_id().compareTo(rhs.getS_id());
                }
            });
            // The adapter is built once; later calls hand it the new list.
            if (adapter == null) {
                adapter = new ClassAdapter(getActivity(), userclasses);
                lv_myclass.setAdapter(adapter);
            } else {
                adapter.refresh(userclasses);
            }
        }
        // The guide dialog for the first class shows only while the "isFirstClass" flag is true,
        // and the flag is cleared right after showing it.
        if (userclasses != null && !userclasses.isEmpty()) {
            //第一个班级引导弹窗
            boolean isFirstClass = SharedUtils.getBoolean("isFirstClass", true);
            if (isFirstClass) {
                DialogUtil.promptDialog(getActivity(), 7, userclasses.get(0)).show();
                SharedUtils.setBoolean("isFirstClass", false);
            }
        }

    }

    /**
     * Registers this fragment for both push callbacks, looks up views in the activity's hierarchy
     * and builds a new popup. onResume may call it again, so control must follow to attach click
     * listeners to the new popup.
     */
    public void init() {

        //初始化获取通知类
        PushMessageReceiver.setPushMessageCallBack(this);
        PushMessageReceiver.setPushMessageAllCallBack(this);

        cache = ACache.get(getActivity());
        iv_menue = (ImageView) getActivity().findViewById(R.id.menue);
        layout_noclass = (RelativeLayout) getActivity().findViewById(R.id.layout_noclass);
        lv_myclass = (MyListView) getActivity().findViewById(R.id.lv_myclass);
        lv_myclass.setonRefreshListener(this);
        lv_myclass.setOnItemClickListener(this);
        lv_myclass.setOnItemLongClickListener(this);
        lv_myclass.setDivider(null);
        lv_myclass.setSelector(new ColorDrawable(Color.TRANSPARENT));
        bt_addclass = (Button) getActivity().findViewById(R.id.add_class);
        bt_createclass = (Button) getActivity().findViewById(R.id.bt_createclass);
        layout_add = (RelativeLayout) getActivity().findViewById(R.id.layout_add);

        ib_add = (ImageView) getActivity().findViewById(R.id.ib_add);
        iv_warn = (TextView) getActivity().findViewById(R.id.iv_warn);

        mPopu = new PopuJar(getActivity(), 1);
        // Item ids are 1 and 2, but the click handler in control switches on position, 0 and 1.
        PopuItem userItem1 = new PopuItem(1, "加入班级", null);
        PopuItem grounpItem1 = new PopuItem(2, "创建班级", null);
        mPopu.addPopuItem(userItem1);
        mPopu.addPopuItem(grounpItem1);

    }

    /**
     * Sets the warning badge from Utils.hasNewMes(3) and attaches every click listener; it relies
     * on the fields assigned in init.
     */
    public void control() {

        if (Utils.hasNewMes(3)) {
            iv_warn.setVisibility(View.VISIBLE);
        } else {
            iv_warn.setVisibility(View.GONE);
        }

        iv_menue.setOnClickListener(this);
        bt_addclass.setOnClickListener(this);
        bt_createclass.setOnClickListener(this);
        layout_add.setOnClickListener(this);
        ib_add.setOnClickListener(this);
        mPopu.setOnPopuItemClickListener(new PopuJar.OnPopuItemClickListener() {

            @Override
            public void onItemClick(PopuJar source, int pos, int actionId) {
                switch (pos) {
                    case 0:
                        Intent intent = new Intent(getActivity(), AddClassActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case 1:
                        Intent intent1 = new Intent(getActivity(), CreateNewClassActivity.class);
                        startActivity(intent1);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Shows a wait dialog, posts the class id, and on code 1 parses role, admin, unchecked_num and
     * the Power and ClassPower objects. inClass true enters the class; false adds a desktop
     * shortcut. The dialog is dismissed on every path, including a code other than 1.
     */
    private void getPower(final boolean inClass, final UserClass userclass) {

        dialog = DialogUtil.getWaitDialog(getActivity(), "进入班级");
        dialog.show();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("c_id", userclass.get_id());
        map.put("token", BanJiaApplication.token);
        map.put("u_id", BanJiaApplication.u_id);
        PostAsyncTask task = new PostAsyncTask(getActivity(), map, "/classes/mbUserMatchClass");
        task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
            @Override
            public void taskFinish(String result) {
                try {
                    // A missing or malformed reply throws here and ends in the catch, which shows
                    // the network toast.
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    if (code == 1) {
                        JSONObject data = object.getJSONObject("data");
                        String role = data.getString("role");

                        JSONObject set = data.getJSONObject("set");
                        int admin = data.getInt("admin");
                        int unchecked_num = data.getInt("unchecked_num");
                        JSONObject opt = data.getJSONObject("opt");
                        Gson gson = new Gson();
                        Power power = gson.fromJson(set.toString(), Power.class);
                        ClassPower classpower = gson.fromJson(opt.toString(),
                                ClassPower.class);
                        userclass.setOptions(classpower);
                        // These static fields are filled before inClassRoom starts the activity.
                        ClassRoomActivity.power = power;
                        ClassRoomActivity.role = role;
                        ClassRoomActivity.admin = admin;
                        ClassRoomActivity.unchecked_num = unchecked_num;
                        ClassRoomActivity.userclass = userclass;
                        if (inClass) {
                            inClassRoom();
                        } else {
                            Utils.addShortCut(getActivity(), userclass);
                        }

                        // The class details are cached as JSON under the bare class id, separate
                        // from the user's list entry.
                        InClassInfo ici = new InClassInfo(userclass.get_id(), userclass, power, role, admin, unchecked_num);
                        cache.put(userclass.get_id(), gson.toJson(ici));

                    }
                } catch (Exception e) {
                    Utils.showShortToast("获取信息失败！请检查网络");
                }
                dialog.dismiss();
            }
        });
        task.executeByCheckSDK();
    }


    public void inClassRoom() {
        Intent intent = new Intent(getActivity(), ClassRoomActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    @Override
    public void onClick(View v) {
        // layout_add and ib_add both open the same popup, anchored at layout_add.
        switch (v.getId()) {
            case R.id.layout_add:
                mPopu.show(layout_add);
                break;
            case R.id.ib_add:
                mPopu.show(layout_add);
                break;
            case R.id.menue:
                mbtnListener.transfermsg("open");
                break;
            case R.id.add_class:
                Intent intent = new Intent(getActivity(), AddClassActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.bt_createclass:
                Intent intent1 = new Intent(getActivity(), CreateNewClassActivity.class);
                startActivity(intent1);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
                break;
        }
    }

    //得到btn的监听，制定开闭左菜单
    @Override
    public void onAttach(Activity activity) {
        try {
            mbtnListener = (IBtnCallListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + "must implement mbtnListener");
        }


        super.onAttach(activity);
    }

    /**
     * Required by IBtnCallListener; messages sent to this fragment are ignored.
     */
    @Override
    public void transfermsg(String msg) {
    }

    /**
     * Unlike getClassMessage, this sends no cached data first, passes an extra true flag to
     * PostAsyncTask, and stores the data only when it has at least one key. Every path ends the
     * list's refresh state, including a null reply, which throws inside the try.
     */
    @Override
    public void onRefresh() {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", BanJiaApplication.token);
        map.put("u_id", BanJiaApplication.u_id);
        PostAsyncTask task = new PostAsyncTask(getActivity(), map, "/classes/mbClassesListByUser", true);
        task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
            @Override
            public void taskFinish(String result) {
                try {


                    // An "OOT" reply only ends the refresh, leaving the list and cache untouched.
                    if (result.equals("OOT")) {
                        if (lv_myclass != null) {
                            lv_myclass.onRefreshComplete();
                        }
                        return;
                    }

                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    if (code == 1) {
                        JSONObject objusers = object.getJSONObject("data");
                        Iterator<?> ite = objusers.keys();
                        // An empty data object leaves both the cache and the screen unchanged.
                        if (ite.hasNext()) {
                            cache.put(BanJiaApplication.u_id + "mbClassesListByUser", objusers);
                            resultcontrul(objusers);
                        }
                    }
                } catch (Exception e) {
                }

                if (lv_myclass != null) {
                    lv_myclass.onRefreshComplete();
                }
            }
        });
        task.executeByCheckSDK();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Without a network connection no request is sent and only a toast appears.
        if (Connect.CheckNetwork(getActivity())) {
            // List positions run one ahead of userclasses indices, so position 1 is the first
            // class.
            UserClass userclass = userclasses.get(position - 1);
            getPower(true, userclass);
        } else {
            Utils.showShortToast("请检查网络");
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                   int position, long l) {

        final UserClass userclass = userclasses.get(position - 1);

        // The dialog offers one option, and choosing it fetches the class rights and then adds the
        // shortcut.
        SingleSelectDialog sdialog = new SingleSelectDialog(getActivity(), new String[]{"生成桌面快捷方式"}, userclass.getName(), new SingleSelectDialog.OnSelectKey() {

            @Override
            public void getSelectKey(String str, int position) {
                getPower(false, userclass);
            }
        });
        sdialog.show();

        return true;
    }


    @Override
    public void onResume() {

        // init has already set bt_addclass in onActivityCreated. While that button is visible,
        // views, listeners and data are all reloaded; otherwise only the list is refreshed.
        if (bt_addclass.getVisibility() == View.VISIBLE) {
            init();
            control();
            getClassMessage();
        } else {
            onRefresh();
        }
        // Resets the class id to "all", clears notification 3 and marks the class page as shown.
        // onPause clears that mark.
        ClassRoomActivity.classid = "all";
        NotificationUtil.deleteById(3, getActivity());
        BanJiaApplication.isClassPage = true;
        super.onResume();

        MobclickAgent.onPageStart(getClass().getName());


    }


    @Override
    public void onPause() {

        BanJiaApplication.isClassPage = false;
        super.onPause();
        // Page tracking ends here, paired with the page start in onResume.
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void getPushMessages(String str) {
        // Any push message reloads the class list from the server.
        onRefresh();
    }

    @Override
    public void getPushMessagesAll(String type) {

        // Only "chat" and "f_apply" pushes show the badge; control is the only place that hides it
        // again.
        if (type != null && (type.equals("chat") || type.equals("f_apply"))) {
            iv_warn.setVisibility(View.VISIBLE);
        }
    }

}
