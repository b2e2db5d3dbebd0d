package com.norvevia.fragment.classfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.adapter.NoticeAdapter;
import com.norvevia.cache.ACache;
import com.norvevia.dao.IBtnCallListener;
import com.norvevia.dao.PushMessages;
import com.norvevia.entity.Notice;
import com.norvevia.receiver.PushMessageReceiver;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.Utils;
import com.norvevia.view.PullDownView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeFragment extends Fragment implements
        View.OnClickListener, IBtnCallListener, AdapterView.OnItemClickListener,
        PullDownView.OnPullDownListener, PushMessages {

    private ArrayList<Notice> notices;
    private NoticeAdapter mAdapter;
    private ListView mListView;
    private PullDownView pull_down_view;
    private Dialog dialog;
    private View rootView;
    private LinearLayout iv_back;
    private TextView iv_notice, tv_mes;
    private Button iv_add;
    private IBtnCallListener mbtnListener;

    private int page;
    private int month;
    private boolean isMore;
    private ACache cache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the layout is inflated only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_notice, container, false);
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        // control must come before getNotice. controlNotice may run at once on cached data, and it
        // uses mListView (set in control) and reads iv_add's visibility for the first-use prompt.
        control();
        getNotice();
    }

    private void getNotice() {
        // Cached data is keyed by class id plus user id. It is shown at once, and the wait dialog
        // appears only when nothing is cached; the request below always runs to update it.
        JSONObject data = cache.getAsJSONObject(ClassRoomActivity.classid + BanJiaApplication.u_id
                + "mbGetNoticesList");
        if (data != null) {
            controlNotice(data);
        } else {
            dialog.show();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("c_id", ClassRoomActivity.classid);
        map.put("token", BanJiaApplication.token);
        map.put("u_id", BanJiaApplication.u_id);
        PostAsyncTask task = new PostAsyncTask(getActivity(), map,
                "/notices/mbGetNoticesList");
        task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
            @Override
            public void taskFinish(String result) {

                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 1) {
                        notices = new ArrayList<Notice>();
                        JSONObject data = object.getJSONObject("data");
                        cache.put(ClassRoomActivity.classid + BanJiaApplication.u_id
                                + "mbGetNoticesList", data);
                        controlNotice(data);
                    }
                } catch (Exception e) {

                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        task.executeByCheckSDK();
    }

    public void controlNotice(JSONObject data) {
        try {
            notices = new ArrayList<Notice>();
            JSONArray objusers = data.getJSONArray("posts");
            int newnu = 0;
            for (int i = 0; i < objusers.length(); i++) {
                JSONObject obj = null;
                try {
                    obj = objusers.getJSONObject(i);
                } catch (Exception e1) {
                    continue;
                }
                Notice notice = new Notice();
                String noticeid = obj.getString("_id");
                String content = obj.getString("content");
                String createname = obj.getJSONObject("by").getString("name");
                String pblisherid = obj.getJSONObject("by").getString("_id");
                long time = obj.getJSONObject("created").getLong("sec");
                int read_num = 0;
                int unread_num = 0;
                try {
                    read_num = objusers.getJSONObject(i).getInt("read_num");
                    unread_num = objusers.getJSONObject(i).getInt("unread_num");
                    notice.setIsNew(objusers.getJSONObject(i).getInt("new"));
                } catch (Exception e1) {
                    e1.printStackTrace();
                    notice.setIsNew(1);
                }

                notice.setPublisherid(pblisherid);
                notice.setNoticeid(noticeid);
                notice.setContain(content);
                notice.setPublisher(createname);
                notice.setDate(time);
                notice.setRead_num(read_num);
                notice.setUnread_num(unread_num);
                if (pblisherid.equals(BanJiaApplication.u_id)) {// 如果是自己发布的直接设置成已读
                    // seeNotice must run before setIsNew(0). It returns early on notices already
                    // marked read, so swapping the two lines would skip the read receipt for the
                    // user's own notices.
                    seeNotice(notice);
                    notice.setIsNew(0);
                }
                if (notice.getIsNew() == 1) {
                    newnu++;
                }
                notices.add(notice);
            }
            if (newnu <= 0) {
                iv_notice.setVisibility(View.GONE);
            } else {
                iv_notice.setVisibility(View.VISIBLE);
                iv_notice.setText(newnu + "");
                // The shared notice count is written here only when there are new notices.
                // seeNotice lowers it on each successful receipt.
                ClassRoomActivity.userclass.setNotice(newnu);
            }
            page = data.getInt("page");
            month = data.getInt("month");
            // The next onMore asks for the page after the one just received. For example, a
            // response with page 0 makes the next request send page 1 with the same month.
            page++;
            if (notices != null && !notices.isEmpty()) {
                // Collections.sort is stable. This comparator only separates new notices (isNew ==
                // 1) from the rest, so new ones move to the top and each group keeps the server's
                // order.
                Collections.sort(notices, new Comparator<Notice>() {
                    @Override
                    public int compare(Notice note1, Notice note2) {
                        if (note1.getIsNew() == note2.getIsNew()) {
                            return 0;
                        } else if (note1.getIsNew() == 1 && note2.getIsNew() != 1) {
                            return -1;
                        }
                        return 1;

                    }
                });
            }
            if (mAdapter != null) {
                mAdapter.refresh(notices);
            } else {
                mAdapter = new NoticeAdapter(getActivity(), notices);
                mListView.setAdapter(mAdapter);
                // Auto fetch-more is switched on once, when the adapter is first created. Later
                // loads only refresh the existing adapter.
                pull_down_view.enableAutoFetchMore(true, 1);
                pull_down_view.notifyDidLoad();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // This runs even if parsing above threw, so the empty message reflects whatever notices
        // holds at that point.
        if (notices == null || notices.isEmpty()) {
            tv_mes.setVisibility(View.VISIBLE);
        } else {
            tv_mes.setVisibility(View.GONE);
            pull_down_view.notifyDidLoad();
        }
        if (iv_add.getVisibility() == View.VISIBLE) {
            boolean isFirstnotice = SharedUtils.getBoolean("isFirstnotice",
                    true);
            // The prompt shows only while the stored flag is true. The flag is set false before
            // the dialog shows, so it does not repeat even if it is dismissed at once.
            if (isFirstnotice) {
                SharedUtils.setBoolean("isFirstnotice", false);
                Dialog dialog = DialogUtil.promptDialog(getActivity(), 4, null);
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The second prompt follows only for admin 2 when the class s_id is
                        // exactly "sid".
                        if (ClassRoomActivity.userclass.getS_id().equals("sid") && ClassRoomActivity.admin == 2) {
                            Dialog dialog1 = DialogUtil.promptDialog(getActivity(), 5, null);
                            dialog1.show();
                        }
                    }
                });
            }
        }
    }

    private void init() {
        dialog = DialogUtil.getWaitDialog(getActivity(), "加载中");
        // Views are looked up on the activity, so this must run after this fragment's layout is
        // attached, as onActivityCreated ensures.
        tv_mes = (TextView) getActivity().findViewById(R.id.tv_mes);
        cache = ACache.get(getActivity());
        // Registers this fragment for push messages; each push triggers onRefresh through
        // getPushMessages.
        PushMessageReceiver.setPushMessageCallBack(this);
        iv_notice = (TextView) getActivity().findViewById(R.id.iv_notice);
        iv_back = (LinearLayout) getActivity().findViewById(R.id.iv_back);
        iv_add = (Button) getActivity().findViewById(R.id.iv_add);
        pull_down_view = (PullDownView) getActivity().findViewById(
                R.id.pull_down_view);
    }

    private void control() {
        // admin 2 can always add notices, and admin 1 only when power.getA_s_n() is 1. Anyone else
        // gets INVISIBLE, which keeps the button's layout space.
        if (ClassRoomActivity.admin == 2) {
            iv_add.setVisibility(View.VISIBLE);
        } else if (ClassRoomActivity.admin == 1) {
            if (ClassRoomActivity.power.getA_s_n() == 1) {
                iv_add.setVisibility(View.VISIBLE);
            } else {
                iv_add.setVisibility(View.INVISIBLE);
            }
        } else {
            iv_add.setVisibility(View.INVISIBLE);
        }
        iv_back.setOnClickListener(this);
        iv_add.setOnClickListener(this);

        mListView = pull_down_view.getListView();
        pull_down_view.setOnPullDownListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setDivider(null);
        mListView.setSelector(R.color.whitehid);

    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                mbtnListener.transfermsg("classroom");
                break;
            case R.id.iv_add:
                intent = new Intent(getActivity(), AddNoticeFragment.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            // List positions are one ahead of notices. Position 0, or a position past the end,
            // makes get throw, and the catch ends the click without opening details.
            seeNotice(notices.get(position - 1));
        } catch (Exception e) {
            return;
        }
        int type = 2;
        Intent intent = new Intent(getActivity(), NoticeDetailsFragment.class);
        intent.putExtra("publisherid", notices.get(position - 1)
                .getPublisherid());
        intent.putExtra("publisher", notices.get(position - 1).getPublisher());
        intent.putExtra("noticeid", notices.get(position - 1).getNoticeid());
        intent.putExtra("contain", notices.get(position - 1).getContain());
        intent.putExtra("type", type);
        intent.putExtra("time", notices.get(position - 1).getDate() + "");
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    /**
     * 回执通知
     */
    private void seeNotice(final Notice notice) {
        // Notices already read send no receipt.
        if (notice.getIsNew() == 0) {
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("p_id", notice.getNoticeid());
        map.put("token", BanJiaApplication.token);
        map.put("u_id", BanJiaApplication.u_id);
        map.put("c_id", ClassRoomActivity.classid);
        PostAsyncTask task = new PostAsyncTask(getActivity(), map,
                "/notices/mbNoticeRead");
        task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
            @Override
            public void taskFinish(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    if (code == 1) {
                        // A successful receipt lowers the shared unread count by one and hides the
                        // badge at zero or below.
                        int i = ClassRoomActivity.userclass.getNotice();
                        i--;
                        ClassRoomActivity.userclass.setNotice(i);
                        if (i <= 0) {
                            iv_notice.setVisibility(View.GONE);
                        } else {
                            iv_notice.setVisibility(View.VISIBLE);
                            iv_notice.setText(i + "");
                        }
                    } else {
                        Utils.showShortToast("公告回执失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        task.executeByCheckSDK();
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // The host activity must implement IBtnCallListener. The back button forwards
            // "classroom" through it.
            mbtnListener = (IBtnCallListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString()
                    + "must implement mbtnListener");
        }
        super.onAttach(activity);
    }

    @Override
    public void transfermsg(String msg) {
    }

    @Override
    public void onRefresh() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("c_id", ClassRoomActivity.classid);
        map.put("token", BanJiaApplication.token);
        map.put("u_id", BanJiaApplication.u_id);
        PostAsyncTask task = new PostAsyncTask(getActivity(), map,
                "/notices/mbGetNoticesList", true);
        task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
            @Override
            public void taskFinish(String result) {
                try {
                    // A result of "OOT" ends the refresh without parsing, but the pull indicator
                    // is still reset.
                    if (result.equals("OOT")) {
                        if (pull_down_view != null)
                            pull_down_view.notifyDidRefresh();
                        return;
                    }
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 1) {
                        notices = new ArrayList<Notice>();
                        JSONObject data = object.getJSONObject("data");
                        JSONArray objusers = data.getJSONArray("posts");
                        // The cache is only overwritten when posts is non-empty, so an empty
                        // refresh keeps the last cached list for the next getNotice.
                        if (objusers != null && objusers.length() != 0) {
                            cache.put(ClassRoomActivity.classid
                                    + BanJiaApplication.u_id
                                    + "mbGetNoticesList", data);
                        }
                        controlNotice(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pull_down_view != null) {
                    pull_down_view.notifyDidRefresh();
                }
            }
        });
        task.executeByCheckSDK();
    }

    @Override
    public void onMore() {
        // isMore stops a second load while one is in flight. The callback clears it after every
        // response, whether or not it parsed.
        if (isMore) {
            return;
        }
        isMore = true;
        // A month of 0 from the last response means there is nothing earlier to load. isMore is
        // cleared on this path too, so later pulls are not blocked.
        if (month == 0) {
            Utils.showShortToast("没有更多了...");
            pull_down_view.notifyDidMore();
            isMore = false;
            return;
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("c_id", ClassRoomActivity.classid);
            map.put("token", BanJiaApplication.token);
            map.put("u_id", BanJiaApplication.u_id);
            map.put("page", page);
            map.put("month", month);
            PostAsyncTask task = new PostAsyncTask(getActivity(), map,
                    "/notices/mbGetNoticesList");
            task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
                @Override
                public void taskFinish(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("code");
                        if (code == 1) {
                            JSONObject data = object.getJSONObject("data");
                            JSONArray objusers = data.getJSONArray("posts");
                            // Loaded notices are appended after the existing ones and are not
                            // re-sorted.
                            for (int i = 0; i < objusers.length(); i++) {
                                JSONObject obj = null;
                                try {
                                    obj = objusers.getJSONObject(i);
                                } catch (Exception e) {
                                    continue;
                                }
                                Notice notice = new Notice();
                                String noticeid = objusers.getJSONObject(i)
                                        .getString("_id");
                                String content = objusers.getJSONObject(i)
                                        .getString("content");
                                String createname = objusers.getJSONObject(i)
                                        .getJSONObject("by").getString("name");
                                String publisherid = objusers.getJSONObject(i)
                                        .getJSONObject("by").getString("_id");
                                long time = objusers.getJSONObject(i)
                                        .getJSONObject("created").getLong("sec");
                                int read_num = objusers.getJSONObject(i)
                                        .getInt("read_num");
                                int unread_num = objusers.getJSONObject(i)
                                        .getInt("unread_num");

                                notice.setPublisherid(publisherid);
                                notice.setNoticeid(noticeid);
                                notice.setContain(content);
                                notice.setPublisher(createname);
                                notice.setDate(time);
                                notice.setRead_num(read_num);
                                notice.setUnread_num(unread_num);
                                notices.add(notice);
                            }
                            page = data.getInt("page");
                            month = data.getInt("month");
                            page++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mAdapter.notifyDataSetChanged();
                    pull_down_view.notifyDidMore();
                    isMore = false;
                }
            });
            task.executeByCheckSDK();
        }
    }

    @Override
    public void onResume() {
        if (BanJiaApplication.isSelectSchool) {
            BanJiaApplication.isSelectSchool = false;
            mAdapter.notifyDataSetChanged();
        }
        // isOtherClass is true only while this fragment is resumed. Refreshing on every resume
        // reloads the list after returning from adding or viewing a notice.
        BanJiaApplication.isOtherClass = true;
        onRefresh();
        super.onResume();
    }

    @Override
    public void onPause() {
        BanJiaApplication.isOtherClass = false;
        super.onPause();
    }

    @Override
    public void getPushMessages(String str) {
        onRefresh();
    }
}
