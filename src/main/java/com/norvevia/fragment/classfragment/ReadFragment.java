/*
 * Shows who has read one notice. It posts the notice id, puts the read count on the button, turns
 * each entry of the returned read list into a UserMessage and gives each a sort letter from the
 * pinyin of its name. It then sorts the users and shows them in a list with a letter side bar.
 * Once the reply arrives the steps run as a fixed chain: getReadMessage, getMessage, filledData,
 * pinyincontrol. init must run first, since that chain uses the views, parser and comparator it
 * sets up.
 */
package com.norvevia.fragment.classfragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.adapter.NoticeReadAdapter;
import com.norvevia.entity.UserMessage;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.task.PostAsyncTask.PostCallBack;
import com.norvevia.util.DialogUtil;
import com.norvevia.view.sortlistview.CharacterParser;
import com.norvevia.view.sortlistview.PinyinComparator;
import com.norvevia.view.sortlistview.SideBar;
import com.norvevia.view.sortlistview.SideBar.OnTouchingLetterChangedListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ReadFragment extends Fragment {

	private Button bt_read;
	private ListView iv_readuser;
	private NoticeReadAdapter adapter;
	private TextView dialog;
	private SideBar sidrbar;
	private String noticeid;
	
	private CharacterParser characterParser;
	/**
	 * Static, so one list is shared by every instance of this class and outlives a single
	 * fragment.
	 */
	private static List<UserMessage> sourceDateList;

	private PinyinComparator pinyinComparator;
	
	/**
	 * Users parsed from the reply, in the order the JSON keys were iterated; filledData relies on
	 * this order matching its names array.
	 */
	private ArrayList<UserMessage> readuserlist;

	public ReadFragment(){
		
	}
	
	/**
	 * Stores the id in the arguments as well, where onActivityCreated reads it back.
	 */
	public ReadFragment(String noticeid){
		this.noticeid=noticeid;
		Bundle args=new Bundle();
		args.putString("noticeid", noticeid);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_read, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// a fragment the system makes anew has only its arguments
		if(getArguments()!=null){
			noticeid=getArguments().getString("noticeid");
		}
		init();
		control();
		
		getReadMessage();
	}
	
	private void getReadMessage(){
		// The wait dialog is dismissed after the try block, so it closes on success, on a code
		// other than 1 and on a parse error alike.
		final Dialog dialog=DialogUtil.getWaitDialog(getActivity(), "正在加载");
		dialog.show();
		
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("token",BanJiaApplication.token);
		map.put("u_id",BanJiaApplication.u_id);
		map.put("list_type", "read");
		map.put("p_id", noticeid);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,"/notices/mbGetViewList");
		task.setTaskCallBack(new PostCallBack() {
			public void taskFinish(String result) {
				try {
					JSONObject object=new JSONObject(result);
					// Any code other than 1 leaves the button text and the list unchanged.
					if(object.getInt("code")==1){
						JSONObject message=object.getJSONObject("data");
						bt_read.setText("已读("+message.getInt("read_num")+")");
						// read_list is an object rather than an array, so each value is fetched by
						// its key and mapped with Gson.
						JSONObject read_list=message.getJSONObject("read_list");
						@SuppressWarnings("unchecked")
						Iterator<String> ito=read_list.keys();
						Gson gson=new Gson();
						readuserlist=new ArrayList<>();
						while(ito.hasNext()){
							String key=ito.next().toString();
							JSONObject userobj=read_list.getJSONObject(key);
							UserMessage user=gson.fromJson(userobj.toString(), UserMessage.class);
							readuserlist.add(user);
						}
						getMessage();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		task.executeByCheckSDK();
	}
	
	private void getMessage(){
		// A missing or empty list stops here, so the adapter and side bar are set only when
		// someone has read the notice.
		if(readuserlist!=null&&!readuserlist.isEmpty()){
			String[] names=new String[readuserlist.size()];
			for(int i=0;i<names.length;i++){
				names[i]=readuserlist.get(i).getName();
			}
			sourceDateList=filledData(names);
			pinyincontrol();
		}
	}
	
	private void init(){
		bt_read=(Button)getActivity().findViewById(R.id.bt_read);
		iv_readuser=(ListView)getActivity().findViewById(R.id.iv_readuser);
		dialog =(TextView)getActivity().findViewById(R.id.dialog);
		sidrbar=(SideBar)getActivity().findViewById(R.id.sidrbar);
		
		characterParser=CharacterParser.getInstance();
		pinyinComparator=new PinyinComparator();
	}
	
	private void control(){
		
	}
	
	public void pinyincontrol(){
		sidrbar.setTextView(dialog);
		
		sidrbar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps to the first row of the touched letter's section; -1 means no row has that
				// letter, and the list stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					iv_readuser.setSelection(position);
				}
				
			}
		});
		
		iv_readuser.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
			}
		});
		
		if(sourceDateList!=null){
			// "@" sorts before every letter and "#" after, others alphabetically; e.g. sort
			// letters B, #, A come out as A, B, #.
			Collections.sort(sourceDateList, new Comparator<UserMessage>() {
				
				@Override
				public int compare(UserMessage o1, UserMessage o2) {
					if(o1.getSortLetters().equals(o2.getSortLetters())){
						return 0;
					}else if(o1.getSortLetters().equals("@")||o2.getSortLetters().equals("#")){
						return -1;
					}else if(o1.getSortLetters().equals("#")||o2.getSortLetters().equals("@")){
						return 1;
					}else {
						return o1.getSortLetters().compareTo(o2.getSortLetters());
					}
				}
			});
		}else{
			sourceDateList=new ArrayList<>();
		}
		
		adapter = new NoticeReadAdapter(getActivity(),sourceDateList,"已读");
		iv_readuser.setAdapter(adapter);
	}
	
	/**
	 * The names were built in readuserlist order, so date[i] belongs to readuserlist.get(i). It
	 * sets that object's sort letter in place and returns the same objects in a new list.
	 */
	private List<UserMessage> filledData(String[] date){
		List<UserMessage> mSortList = new ArrayList<>();
		
		for(int i=0; i<date.length; i++){
			UserMessage sortModel = readuserlist.get(i);
			String pinyin = characterParser.getSelling(date[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			
			// A first pinyin character outside A–Z, such as a digit, files the user under "#".
			if(sortString.matches("[A-Z]")){
				sortModel.setSortLetters(sortString.toUpperCase());
			}else{
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}
}
