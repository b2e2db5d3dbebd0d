package com.norvevia.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ChatActivity;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.adapter.SwipeAdapter;
import com.norvevia.cache.ACache;
import com.norvevia.dao.IBtnCallListener;
import com.norvevia.dao.PushMessages;
import com.norvevia.dao.PushMessagesAll;
import com.norvevia.entity.ChatGroup;
import com.norvevia.entity.ChatLog;
import com.norvevia.entity.Friends;
import com.norvevia.entity.PushMessage;
import com.norvevia.entity.UserSelf;
import com.norvevia.mainmenuedraw.BaseListSample;
import com.norvevia.mainmenuedraw.Item;
import com.norvevia.receiver.PushMessageReceiver;
import com.norvevia.service.ChatDbService;
import com.norvevia.service.NewMessagDbService;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.NotificationUtil;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.Utils;
import com.norvevia.view.SwipPushListView;
import com.norvevia.view.swipelistview.BaseSwipeListViewListener;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天记录 Fragment
 */
public class MessageFragment extends Fragment implements PushMessages,
		View.OnClickListener ,SwipPushListView.OnRefreshListener,PushMessagesAll{
	private IBtnCallListener mbtnListener;

	private SwipPushListView lv_chatperson;
	private SwipeAdapter mAdapter;

	private ArrayList<Friends> friends = new ArrayList<Friends>();
	private View rootView;
	private NewMessagDbService nmds;
	private ChatDbService cds;
	private TextView tv_mes;
	private ImageView menue;
	private TextView tv_cancel,tv_del;
	private int newun=0;
	private ACache cache;
	private TextView iv_warn;
	private boolean isref=false;
	private boolean isgroupchange=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_message, container,
					false);
		}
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
		if (mAdapter == null) {
			mAdapter = new SwipeAdapter(getActivity(), friends, lv_chatperson,isDel);
			lv_chatperson.setAdapter(mAdapter);
		} else {
			mAdapter.refresh(friends,isDel);
		}
		lv_chatperson.setSwipeListViewListener(new TestBaseSwipeListViewListener());
		lv_chatperson.setonRefreshListener(this);
		reload();
	}
	private void reload() {
		
		lv_chatperson.setSwipeMode(3);
		lv_chatperson.setSwipeActionLeft(0);
		lv_chatperson.setOffsetLeft(getResources().getDisplayMetrics().widthPixels * 2 / 3);
		lv_chatperson.setAnimationTime(0);
		lv_chatperson.setSwipeOpenOnLongPress(false);
		lv_chatperson.setSwipeCloseAllItemsWhenMoveList(true);
		
		lv_chatperson.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				isDel=true;
				friends.get(position-1).setSelected(true);
				mAdapter.refresh(friends,isDel);
				tv_cancel.setVisibility(View.VISIBLE);
				tv_del.setVisibility(View.VISIBLE);
				menue.setVisibility(View.GONE);
				return true;
			}
		});
		
	}
	
	private  void getMessageNet() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		PostAsyncTask task = new PostAsyncTask(getActivity(),
				map, "/chats/mbNewChatList", true);
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					if(result.equals("OOT")){
						if(isref&&lv_chatperson!=null){
							lv_chatperson.onRefreshComplete();
							isref=false;
						}
						return;
					}
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == 1) {
						JSONObject data = object.getJSONObject("data");
						Iterator<?> ito = data.keys();
						newun=0;
						try {
							while (ito.hasNext()) {
								tv_mes.setVisibility(View.GONE);
								String fid= (String) ito.next();
								JSONObject con = data.getJSONObject(fid);
								int newnu = con.getInt("new");
								if(!fid.equals(BanJiaApplication.u_id)){
									newun += newnu;	
								}
								String m_id=con.getJSONObject("l_n").getString("_id");
								String msg=con.getJSONObject("l_n").getString("msg");
								String time=con.getJSONObject("l_n").getString("t");
								String img = con.getString("img_icon");
								int cgroup = con.getInt("cgroup");
								String r_name=con.getString("r_name");
								if(TextUtils.isEmpty(r_name)&&!fid.contains("@")){
									r_name="示例团队";
									img="/teamlogo.png";
								}
								if(msg.contains("$!#")){
									try{
										msg=msg.split("\\$\\!\\#")[1];
									}catch(Exception e){
									}
								}
								int type=1;
								if(cgroup==1){
									type=2;
								}
								String message=new JSONObject().put("content",msg).put("time",time).put("m_id",m_id).put("f_name",r_name).put("type","chat").put("f_id",fid).put("f_img_icon",img).toString();
								Friends friend = new Friends(fid,r_name,newnu,img, msg,type,cgroup,false);
								
								if(newnu!=0){
									nmds.deleteByComeId(BanJiaApplication.u_id, friend.get_id());
								}
								for(int i=0;i<newnu;i++){
									nmds.addNewMessage(BanJiaApplication.u_id, "2", message, friend.get_id());
								}
								if (friends != null && !friends.isEmpty()) {
									boolean has = false;
									for (int i = 0; i < friends.size(); i++) {
										if (fid.equals(friends.get(i)
												.get_id())) {
											has = true;
											friends.set(i, friend);
										}
									}
									if (!has) {
										friends.add(0, friend);
									}
								} else {
									friends = new ArrayList<Friends>();
									friends.add(friend);
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						SharedUtils.setInt(BanJiaApplication.u_id, newun);
						if(BaseListSample.items!=null){
							if (newun <= 0) {
								BaseListSample.items.set(7, new Item("聊天记录", 0));
								SharedUtils.setInt(BanJiaApplication.u_id, 0);
							} else {
								SharedUtils.setInt(BanJiaApplication.u_id, newun);
								BaseListSample.items.set(7, new Item("聊天记录",newun));
							}
							BaseListSample.mAdapter.notifyDataSetChanged();
						}
						if (mAdapter == null) {
							mAdapter = new SwipeAdapter(getActivity(), friends, lv_chatperson,isDel);
							lv_chatperson.setAdapter(mAdapter);
						} else {
							mAdapter.refresh(friends,isDel);
						}
					}

				} catch (Exception e) {

				}
				if(isref&&lv_chatperson!=null){
					lv_chatperson.onRefreshComplete();
					isref=false;
				}
				getGroupMessage();
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * 获取消息
	 */
	private void getMessage() {
		newun=0;
		friends=new ArrayList<Friends>();
		
		ArrayList<String> messages = nmds.getMessageByType(BanJiaApplication.u_id, "2");
		if (messages != null && !messages.isEmpty()) {
			for (int i = 0; i < messages.size(); i++) {
				try {
					JSONObject json = new JSONObject(messages.get(i));
					Gson gson = new Gson();
					PushMessage pushMessage = gson.fromJson(json.toString(),
							PushMessage.class);
					int cgroup = 0;
					int type = 1;
					if (pushMessage.getF_id() != null
							&& pushMessage.getF_id().contains("@")) {
						type = 2;
						cgroup = 1;
						pushMessage.setF_id(pushMessage.getF_id().split("@")[1]);
					} else if (!TextUtils.isEmpty(pushMessage.getG_id())) {
						type = 2;
						cgroup = 1;
						pushMessage.setF_id(pushMessage.getG_id());
					}
					String content = pushMessage.getContent();
					Friends friend = new Friends(pushMessage.getF_id(),
							pushMessage.getF_name(), 0,
							pushMessage.getF_img_icon(), content, type, cgroup,false);
					boolean isnew = true;
					if (friends != null && !friends.isEmpty()) {
						for (int j = 0; j < friends.size(); j++) {
							if (friends.get(j).get_id()
									.equals(friend.get_id())) {
								isnew = false;
							}
						}
					}
					if (isnew) {
						ArrayList<ChatLog> chats = cds.getChatLogByComiId(
								BanJiaApplication.u_id, friend.get_id(), 1, 1);
						friend.setChecked(nmds.getCountByComeId(
								BanJiaApplication.u_id, friend.get_id()));
						if (chats != null && !chats.isEmpty()) {
							friend.setSortLetters(chats.get(0).getMessage());
						}
						friends.add(friend);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		ArrayList<String> reasmessages = nmds.getMessageByType(BanJiaApplication.u_id,"21");
		if (reasmessages != null && !reasmessages.isEmpty()) {
			for (int i = reasmessages.size()-1; i>=0; i--) {
				try {
					JSONObject json = new JSONObject(reasmessages.get(i));
					Gson gson = new Gson();
					PushMessage pushMessage = gson.fromJson(json.toString(),
							PushMessage.class);
					int cgroup = 0;
					int type = 1;
					if (pushMessage.getF_id() != null
							&& pushMessage.getF_id().contains("@")) {
						type = 2;
						cgroup = 1;
						pushMessage.setF_id(pushMessage.getF_id().split("@")[1]);
					} else if (!TextUtils.isEmpty(pushMessage.getG_id())) {
						type = 2;
						cgroup = 1;
						pushMessage.setF_id(pushMessage.getG_id());
					}
					String content = pushMessage.getContent();
					if(type==1&&TextUtils.isEmpty(pushMessage.getF_img_icon())){
						try{
						JSONObject object = cache.getAsJSONObject(pushMessage.getF_id()+ "mbGetUserInfo");
						String jsons = object.getJSONObject("data").toString();
						Gson gsons = new Gson();
						UserSelf self = gsons.fromJson(jsons,
								UserSelf.class);
						pushMessage.setF_img_icon(self.getImg_icon());
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					Friends friend = new Friends(pushMessage.getF_id(),
							pushMessage.getF_name(), 0,
							pushMessage.getF_img_icon(), content, type, cgroup,false);
					boolean isnew = true;
					if (friends != null && !friends.isEmpty()) {
						for (int j = 0; j < friends.size(); j++) {
							if (friends.get(j).get_id()
									.equals(friend.get_id())) {
								isnew = false;
							}
						}
					}
					if (isnew) {
						ArrayList<ChatLog> chats = cds.getChatLogByComiId(
								BanJiaApplication.u_id, friend.get_id(), 1, 1);
						if (chats != null && !chats.isEmpty()) {
							friend.setSortLetters(chats.get(0).getMessage());
						}
						friends.add(friend);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (friends != null && !friends.isEmpty()) {
			tv_mes.setVisibility(View.GONE);
			if (mAdapter == null) {
				mAdapter = new SwipeAdapter(getActivity(), friends, lv_chatperson,isDel);
				lv_chatperson.setAdapter(mAdapter);
			} else {
				mAdapter.refresh(friends,isDel);
			}
		} else {
			tv_mes.setVisibility(View.VISIBLE);
			
		}
		getMessageNet();

	}

	public void getGropuMessage(final Friends friend) {
			final Dialog dialog = DialogUtil.getWaitDialog(getActivity(), "正在进入");
			dialog.show();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("token", BanJiaApplication.token);
			map.put("u_id", BanJiaApplication.u_id);
			map.put("g_id", friend.get_id());
			PostAsyncTask task = new PostAsyncTask(getActivity(), map,
					"/chats/mbGetGroupInfo");
			task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
				@Override
				public void taskFinish(String result) {
					dialog.dismiss();
					try {
						JSONObject object = new JSONObject(result);
						int code = object.getInt("code");
						if (code == 1) {
							Gson gson = new Gson();
							JSONObject data = object.getJSONObject("data");
							ChatGroup group = gson.fromJson(data.toString(),
									ChatGroup.class);
							group.set_id(friend.get_id());
							cache.put("mbGetGroupInfo" + friend.get_id(),gson.toJson(group));
							Intent intent = new Intent(getActivity(),
									ChatActivity.class);
							intent.putExtra("f_id", friend.get_id());
							intent.putExtra("name", friend.getName());
							intent.putExtra("img", "");
							intent.putExtra("type", 1);
							intent.putExtra("groupMessage", gson.toJson(group));
							startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			task.executeByCheckSDK();
	}

	private void init() {
		cds = new ChatDbService(getActivity());
		cache = ACache.get(getActivity());
		PushMessageReceiver.setPushMessageCallBack(this);
		PushMessageReceiver.setPushMessageAllCallBack(this);
		tv_mes = (TextView) getActivity().findViewById(R.id.tv_mes);
		nmds = new NewMessagDbService(getActivity());
		lv_chatperson = (SwipPushListView) getActivity().findViewById(
				R.id.lv_chatperson);
		menue = (ImageView) getActivity().findViewById(R.id.menue);
		iv_warn= (TextView) getActivity().findViewById(R.id.iv_warn);
		tv_cancel= (TextView) getActivity().findViewById(R.id.tv_cancel);
		tv_del = (TextView) getActivity().findViewById(R.id.tv_del);
		menue.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		tv_del.setOnClickListener(this);
	}


	@Override
	public void getPushMessages(String content) {
		getMessageNet();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menue:
			mbtnListener.transfermsg("open");
			break;
		case R.id.tv_cancel:
			isDel=false;
			tv_cancel.setVisibility(View.GONE);
			tv_del.setVisibility(View.GONE);
			menue.setVisibility(View.VISIBLE);
			for(int i=0;i<friends.size();i++){
				friends.get(i).setSelected(false);
			}
			mAdapter.refresh(friends,isDel);
			break;
		case R.id.tv_del:
			//del 
			isDel=false;
			tv_cancel.setVisibility(View.GONE);
			tv_del.setVisibility(View.GONE);
			menue.setVisibility(View.VISIBLE);
			for(int i=0;i<friends.size();i++){
				if(friends.get(i).isSelected()){
					nmds.deleteByComeId(BanJiaApplication.u_id, friends.get(i).get_id());
					friends.remove(i);
					i--;
				}
			}
			mAdapter.refresh(friends,isDel);
			if (friends != null && !friends.isEmpty()) {
				tv_mes.setVisibility(View.GONE);
			} else {
				tv_mes.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activty){
	    try {
	    	mbtnListener=(IBtnCallListener) activty;
	    } catch (Exception e) {
	    	
	    	throw new ClassCastException(activty.toString()+"must implement mbtnListener");
	    }
	    super.onAttach(activty);
	}
	class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {

		@Override
		public void onClickFrontView(int position) {
			position = position -1;
			if (isDel == true) {
				friends.get(position).setSelected(!friends.get(position).isSelected());
				mAdapter.refresh(friends,isDel);
			} else {
				super.onClickFrontView(position);

				Friends friend = friends.get(position);
				friends.get(position).setChecked(0);

				if (friend.getType() == 1 && !friend.getName().contains("人)")) {
					Intent intent = new Intent(getActivity(),
							ChatActivity.class);
					intent.putExtra("u_id", BanJiaApplication.u_id);
					intent.putExtra("token", BanJiaApplication.token);
					intent.putExtra("f_id", friend.get_id());
					intent.putExtra("name", friend.getName());
					intent.putExtra("message", friend.getSortLetters());
					intent.putExtra("img", friend.getImg_icon());
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);

				} else {
					getGropuMessage(friend);
				}
			}

		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			for (int position : reverseSortedPositions) {
				position = position - 1;
				nmds.deleteByComeId(BanJiaApplication.u_id, friends.get(position)
						.get_id());
				friends.remove(position);
			}
			mAdapter.refresh(friends,isDel);

			if (friends != null && !friends.isEmpty()) {
				tv_mes.setVisibility(View.GONE);
			} else {
				tv_mes.setVisibility(View.VISIBLE);
			}
		}
	}
	ArrayList<ChatGroup> groups;
	private void getGroupMessage(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		PostAsyncTask pa = new PostAsyncTask(getActivity(), map, "/chats/mbGetGroupChatList");
		pa.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if(code==1){
						String old = cache.getAsString(ClassRoomActivity.classid+"mbGetGroupChatList");
						if(old==null||!old.equals(result)){
							isgroupchange=true;
							cache.put(ClassRoomActivity.classid+"mbGetGroupChatList",result);
						}
						controlMes(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		});
		pa.executeByCheckSDK();
	}
	
	public void controlMes(String result) throws JSONException{
		Gson gson=new Gson();
		JSONObject json =new JSONObject(result);
		JSONArray ja = json.getJSONArray("data");
		 groups=new ArrayList<ChatGroup>();
		for(int i=0;i<ja.length();i++){
			try{
				ChatGroup group = gson.fromJson(ja.get(i).toString(), ChatGroup.class);
				if(group.getName().contains("人)")){
					group.setName(group.getName().split("\\(")[0]+"("+group.getUsers_num()+"人)");
				}else{
					group.setName(group.getName()+"("+group.getUsers_num()+"人)");
				}
				groups.add(group);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(groups!=null&&!groups.isEmpty()&&friends!=null&&!friends.isEmpty()){
			for(int i=0;i<friends.size();i++){
				boolean isexit=false;
				if(friends.get(i).getType()==2||friends.get(i).getName().contains("人)")){
					for(int j=0;j<groups.size();j++){
						if(friends.get(i).get_id().equals(groups.get(j).get_id())){
							isexit=true;
							friends.get(i).setType(2);
							friends.get(i).setName(groups.get(j).getName());
							friends.get(i).setCgroup(1);
						}
					}
					if(isgroupchange&&!isexit){
						nmds.deleteByComeId(BanJiaApplication.u_id, friends.get(i).get_id());
						friends.remove(i);
						i--;
					}
				}
			}
			if(mAdapter==null){
				mAdapter = new SwipeAdapter(getActivity(), friends, lv_chatperson,isDel);
				lv_chatperson.setAdapter(mAdapter);
			}else{
				mAdapter.refresh(friends,isDel);
			}
		}else if(groups==null||groups.isEmpty()){
			for(int i=0;i<friends.size();i++){
				if(friends.get(i).getType()==2||friends.get(i).getName().contains("人)")){
					nmds.deleteByComeId(BanJiaApplication.u_id, friends.get(i).get_id());
					friends.remove(i);
					i--;
				}
			}
			if(mAdapter==null){
				mAdapter = new SwipeAdapter(getActivity(), friends, lv_chatperson,isDel);
				lv_chatperson.setAdapter(mAdapter);
			}else{
				mAdapter.refresh(friends,isDel);
			}
		}
	}
	
	@Override
	public void onResume() {
		if(Utils.hasNewMes(7)){
			iv_warn.setVisibility(View.VISIBLE);
		}else{
			iv_warn.setVisibility(View.GONE);
		}
		PushMessageReceiver.setPushMessageCallBack(this);
		NotificationUtil.deleteById(0, getActivity());
		BanJiaApplication.isMessagePage=true;
		BanJiaApplication.isMessageBack=false;
		getMessage();
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName()); 
	}

	@Override
	public void onPause() {
		isDel=false;
		tv_cancel.setVisibility(View.GONE);
		tv_del.setVisibility(View.GONE);
		menue.setVisibility(View.VISIBLE);
		mAdapter.refresh(friends,isDel);
		BanJiaApplication.isMessagePage=false;
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}
	@Override
	public void onRefresh() {
		isref=true;
		getMessageNet();
	}

	private boolean isDel=false;

	@Override
	public void getPushMessagesAll(String type) {
		if(type!=null){
			if(type.equals("c_apply")||type.equals("f_apply")||type.equals("notice")){
				iv_warn.setVisibility(View.VISIBLE);
			}
			
		}
	}
}
