/*
 * Screen that lists friend entries whose checked flag is 0. In onCreate it first binds views and
 * registers itself as the push-message callback, then fills the list from a cached JSON array.
 * Each later push message triggers a server request for the friend list, which is filtered the
 * same way and pushed into the existing adapter. The static adapter is shared with the adapter and
 * refresh callbacks, so it must be built before they fire. A static application flag records
 * whether this screen is in the foreground.
 */
package com.norvevia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.adapter.NewFriendAdapter;
import com.norvevia.cache.ACache;
import com.norvevia.dao.AdapterRefresh;
import com.norvevia.dao.PushMessages;
import com.norvevia.entity.Friends;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.receiver.PushMessageReceiver;
import com.norvevia.task.PostAsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewFriendFragment extends Activity implements View.OnClickListener, AdapterRefresh, PushMessages,
        NewFriendAdapter.isBack {

    private ListView iv_newfriend;
    private LinearLayout iv_back;

    /**
     * Public and static, so it is reachable without an instance; every successful cache load
     * replaces it.
     */
    public static NewFriendAdapter adapter;
    private ArrayList<Friends> friends;
    /**
     * Unfiltered list as last parsed; friends holds only the entries with checked == 0.
     */
    private ArrayList<Friends> allfriends;
    private ACache cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_newfriend);
        // Views and the cache must exist before getMessageFromDb uses them, so init runs first.
        init();
        control();
        getMessageFromDb();
    }

    @Override
    public void onResume() {

        // The flag is true only between onResume and onPause, while this screen is showing.
        BanJiaApplication.isFriendPage = true;
        super.onResume();
    }

    @Override
    public void onPause() {

        BanJiaApplication.isFriendPage = false;
        super.onPause();
    }

    private void getMessageFromDb() {

        // The cache key is the current user id followed by "mbFriendList". For example, user id 42
        // reads the key "42mbFriendList".
        JSONArray objusers = cache.getAsJSONArray(LeftDrawerSample.u_id + "mbFriendList");
        // If nothing is cached, the resulting exception is caught and printed, and no adapter is
        // set on the list.
        try {
            String json = objusers.toString();
            Gson gson = new Gson();
            allfriends = gson.fromJson(json, new TypeToken<ArrayList<Friends>>() {
            }.getType());
            friends = new ArrayList<Friends>();
            for (int i = 0; i < allfriends.size(); i++) {
                // Only entries with checked == 0 are kept. For example, flags [0, 1, 0] keep the
                // first and third entries.
                if (allfriends.get(i).getChecked() == 0) {
                    friends.add(allfriends.get(i));
                }
            }
            adapter = new NewFriendAdapter(NewFriendFragment.this, friends);
            iv_newfriend.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void init() {
        cache = ACache.get(this);
        PushMessageReceiver.setPushMessageCallBack(this);
        iv_back = (LinearLayout) findViewById(R.id.iv_back);
        iv_newfriend = (ListView) findViewById(R.id.iv_newfriend);
    }

    private void control() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void getcode(int code) {
        if (code == 1) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void getPushMessages(String str) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", LeftDrawerSample.token);
        map.put("u_id", LeftDrawerSample.u_id);
        PostAsyncTask task = new PostAsyncTask(this, map, "/users/mbFriendList");
        task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
            @Override
            public void taskFinish(String result) {
                try {

                    System.out.println("aaaaauserinfo" + result.toString());
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    // Reset before the code check, so a response whose code is not 1 leaves
                    // allfriends empty and the displayed list unchanged.
                    allfriends = new ArrayList<Friends>();
                    if (code == 1) {
                        JSONArray objusers = object.getJSONArray("data");
                        String json = objusers.toString();
                        Gson gson = new Gson();
                        allfriends = gson.fromJson(json, new TypeToken<ArrayList<Friends>>() {
                        }.getType());
                        friends = new ArrayList<Friends>();
                        for (int i = 0; i < allfriends.size(); i++) {
                            if (allfriends.get(i).getChecked() == 0) {
                                friends.add(allfriends.get(i));
                            }
                        }
                        // Reuses the adapter made in getMessageFromDb rather than creating a new
                        // one.
                        adapter.refresh(friends);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        task.executeByCheckSDK();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called right after super so that the slide-right animation applies to this screen's
        // exit.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        finish();
    }

    @Override
    public void isback(boolean isback) {
        if (isback) {
            onBackPressed();
        }
    }

}
