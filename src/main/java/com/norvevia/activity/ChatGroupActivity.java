package com.norvevia.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.cache.ACache;
import com.norvevia.dao.PushMessages;
import com.norvevia.entity.ChatGroup;
import com.norvevia.entity.ChatLog;
import com.norvevia.entity.Friends;
import com.norvevia.receiver.PushMessageReceiver;
import com.norvevia.service.ChatDbService;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.task.PostAsyncTask.PostCallBack;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.NotificationUtil;
import com.norvevia.util.Utils;
import com.norvevia.util.emoji.EmojiParser;
import com.norvevia.util.emoji.EmojiTextView;
import com.norvevia.view.RoundAngleImageView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatGroupActivity extends BaseActivity implements OnClickListener,PushMessages{
	private LinearLayout iv_back;
	private ListView lv_group;
	private ArrayList<ChatGroup> groups;
	private ArrayList<Friends> friendGroup;
	private MyAdapter adapter;
	private ACache cache;
	private RelativeLayout layout_add;
	private ImageButton ib_add;
	private ChatDbService cds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_chat);
		PushMessageReceiver.setPushMessageCallBack(this);
		friendGroup = (ArrayList<Friends>) getIntent().getSerializableExtra("groups");
		init();
		control();
	}
	/**
	 * 获取群聊列表
	 */
	private void getMessage(){
		String result = cache.getAsString(ClassRoomActivity.classid+"mbGetGroupChatList");
		if(result!=null){
			try {
				controlMes(result);
			} catch (Exception e) {
			}
		}
		Map<String, Object> map = new HashMap<>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id",BanJiaApplication.u_id);
		if(friendGroup==null){
			map.put("c_id",ClassRoomActivity.classid);
		}
		PostAsyncTask task = new PostAsyncTask(this, map,"/chats/mbGetGroupChatList");
		task.setTaskCallBack(new PostCallBack() {

			public void taskFinish(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if(jo.getInt("code") == 1){
						String old = cache.getAsString(ClassRoomActivity.classid+"mbGetGroupChatList");
						if(old==null||!old.equals(result)){
							cache.put(ClassRoomActivity.classid+"mbGetGroupChatList", result);
							controlMes(result);
						}
					}else{
						Utils.showShortToast("没有群聊！马上点击右上角创建吧！");
					}
					if(groups==null||groups.isEmpty()){
						Utils.showShortToast("没有群聊！马上点击右上角创建吧！");
					}else{
						getMessageNet();
					}
				} catch (Exception e) {
					Utils.showShortToast("没有群聊！马上点击右上角创建吧！");
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}
	/**
	 * 处理消息
	 * @param result
	 * @throws Exception
	 */
	public void controlMes(String result) throws Exception {
		Gson gson = new Gson();
		JSONArray ja = new JSONObject(result).getJSONArray("data");
		groups = new ArrayList<ChatGroup>();
		for (int i = 0; i < ja.length(); i++) {
			ChatGroup group = gson.fromJson(ja.get(i)+"",ChatGroup.class);
			if(group.getName().contains("人)")){
				group.setName(group.getName().split("\\(")[0]);
			}else{
				group.setName(group.getName());
			}
			if(friendGroup!=null){
				for(int j=0;j<friendGroup.size();j++){
					if(group.get_id().equals(friendGroup.get(j).get_id())){
						groups.add(group);
					}
				}
			}else{
				groups.add(group);
			}
		}
		if(!groups.isEmpty()){
			lv_group.setVisibility(View.VISIBLE);
			if (adapter == null) {
				adapter = new MyAdapter(groups);
				lv_group.setAdapter(adapter);
			} else {
				adapter.refresh(groups);
			}
			getChatMessage();
		}else{
			lv_group.setVisibility(View.GONE);
		}
	}
	private void getChatMessage(){
		//获取聊天记录
		if(groups!=null&&!groups.isEmpty()){
			for(int i=0;i<groups.size();i++){
				if(groups.get(i).getNewMes()==null||TextUtils.isEmpty(groups.get(i).getNewMes())){
					ArrayList<ChatLog> chats = cds.getChatLogByComiId(BanJiaApplication.u_id, groups.get(i).get_id(), 1, 1);
					if(chats!=null&&!chats.isEmpty()){
						groups.get(i).setNewMes(chats.get(0).getMessage());
					}
				}
			}
		}
	}
	/**
	 * 消息数net
	 */
	private void getMessageNet() {
		Map<String, Object> map = new HashMap<>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id",BanJiaApplication.u_id);
		PostAsyncTask task = new PostAsyncTask(this, map,"/chats/mbNewChatList");
		task.setTaskCallBack(new PostCallBack() {
			
			public void taskFinish(String result) {
				try {
					JSONObject object  = new JSONObject(result);
					int code = object.getInt("code");
					if(code==1){
						JSONObject data  = object.getJSONObject("data");
						Iterator<?> ito = data.keys();
						while (ito.hasNext()) {
							String fid = (String) ito.next();
							JSONObject con = data.getJSONObject(fid);
							int newnu = con.getInt("new");
							String msg = con.getJSONObject("l_n").getString("msg");
							int cgroup = con.getInt("cgroup");
							if(cgroup==1){
								for(int i=0;i<groups.size();i++){
									if(fid.equals(groups.get(i).get_id())){
										groups.get(i).setNumber(newnu);
										groups.get(i).setNewMes(msg);
									}
								}
								if (adapter == null) {
									adapter = new MyAdapter(groups);
									lv_group.setAdapter(adapter);
								} else {
									adapter.refresh(groups);
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
		task.executeByCheckSDK();
	}
	private void init(){
		cds = new ChatDbService(this);
		cache = ACache.get(this);
		groups = new ArrayList<ChatGroup>();
		iv_back = (LinearLayout) findViewById(R.id.iv_back);
		layout_add = (RelativeLayout) findViewById(R.id.layout_add);
		ib_add = (ImageButton) findViewById(R.id.ib_add);
		lv_group = (ListView) findViewById(R.id.lv_group);
	}
	private void control(){
		iv_back.setOnClickListener(this);
		layout_add.setOnClickListener(this);
		ib_add.setOnClickListener(this);
		lv_group.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ChatGroup chat = groups.get(position);
				getGropuMessage(chat);
			}
		});
		if(friendGroup!=null){
			layout_add.setVisibility(View.GONE);
		}
	}
	public void getGropuMessage(final ChatGroup chat){
		final String groupInfo = cache.getAsString("mbGetGroupInfo"+chat.get_id());
		final Dialog dialog = DialogUtil.getWaitDialog(this,"正在进入！");
		if(groupInfo!=null){
			Intent intent = new Intent(ChatGroupActivity.this,ChatActivity.class);
			intent.putExtra("f_id",chat.get_id());
			intent.putExtra("name",chat.getName());
			intent.putExtra("img", "");
			intent.putExtra("type",1);
			intent.putExtra("groupMessage",groupInfo);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else{
			dialog.show();
		}
		Map<String, Object> map = new HashMap<>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id",BanJiaApplication.u_id);
		map.put("g_id", chat.get_id());
		PostAsyncTask task = new PostAsyncTask(this, map, "/chats/mbGetGroupInfo");
		task.setTaskCallBack(new PostCallBack() {
			@Override
			public void taskFinish(String result) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				try {
					JSONObject object  = new JSONObject(result);
					int code = object.getInt("code");
					if(code==1){
						Gson gson = new Gson();
						JSONObject data  = object.getJSONObject("data");
						ChatGroup group = gson.fromJson(data.toString(),ChatGroup.class);
						group.set_id(chat.get_id());
						cache.put("mbGetGroupInfo"+chat.get_id(), gson.toJson(group));
						if(groupInfo==null){
							Intent intent = new Intent(ChatGroupActivity.this,ChatActivity.class);
							intent.putExtra("f_id",chat.get_id());
							intent.putExtra("name",chat.getName());
							intent.putExtra("img", "");
							intent.putExtra("type",1);
							intent.putExtra("groupMessage",gson.toJson(group));
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.layout_add:
			Intent intent = new Intent(this,CreatChatActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.ib_add:
			Intent i = new Intent(this,CreatChatActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	@Override
	protected void onResume() {
		BanJiaApplication.isGroupChatPage = true;
		NotificationUtil.deleteById(0,this);
		getMessage();
		super.onResume();
	}
	@Override
	protected void onPause() {
		BanJiaApplication.isGroupChatPage = false;
		super.onPause();
	}
	@Override
	public void getPushMessages(String str) {
		getMessage();
	}
	/**
	 * 未读消息数Adapter
	 * @ClassName: MyAdapter 
	 *
	 */
	public class MyAdapter extends BaseAdapter {
		private ArrayList<ChatGroup> groups;
		public MyAdapter(ArrayList<ChatGroup> groups) {
			this.groups = groups;
		}
		public void refresh(ArrayList<ChatGroup> groups) {
			this.groups = groups;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return groups.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			ChatGroup mContent = this.groups.get(position);
			if (view == null || viewHolder == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(ChatGroupActivity.this).inflate(R.layout.item_chatgropu, null);
				viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
				viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
				viewHolder.tv_content = (EmojiTextView) view.findViewById(R.id.tv_content);
				viewHolder.iv_head = (RoundAngleImageView) view.findViewById(R.id.iv_head);
				viewHolder.tv_newnu = (TextView) view.findViewById(R.id.tv_newnu);
				viewHolder.tv_groupnu = (TextView) view.findViewById(R.id.tv_groupnu);
				viewHolder.layout_line = (RelativeLayout) view.findViewById(R.id.layout_line);
				view.setTag(viewHolder);
			}
			if(position==groups.size()-1){
				viewHolder.layout_line.setVisibility(View.GONE);
			}else{
				viewHolder.layout_line.setVisibility(View.VISIBLE);
			}
			if(mContent.getNumber()>0){
				viewHolder.tv_newnu.setVisibility(View.VISIBLE);
				viewHolder.tv_newnu.setText(mContent.getNumber()+"");
			}else{
				viewHolder.tv_newnu.setVisibility(View.GONE);
			}
			if(mContent.getNewMes()!=null){
				if(mContent.getNewMes().contains("$!#")){
					String[] ss = mContent.getNewMes().split("\\$\\!\\#");
					viewHolder.tv_content.setText(ss[1]);
				}else if(mContent.getNewMes().contains("/ct/")){
					if(mContent.getNewMes().contains("amr")){
						viewHolder.tv_content.setText("[语音]");
					}else{
						viewHolder.tv_content.setText("[图片]");
					}
				}else{
					viewHolder.tv_content.setText(EmojiParser.demojizedText(mContent.getNewMes()));
				}
			}
			viewHolder.tvTitle.setText(mContent.getName());
			viewHolder.tv_groupnu.setText("("+mContent.getUsers_num()+"人)");
			viewHolder.tvLetter.setVisibility(View.GONE);
			return view;
		}
		class ViewHolder {
			TextView tvLetter;
			TextView tvTitle;
			EmojiTextView tv_content;
			TextView tv_newnu;
			TextView tv_groupnu;
			RoundAngleImageView iv_head;
			RelativeLayout layout_line;
		}
	}
}
