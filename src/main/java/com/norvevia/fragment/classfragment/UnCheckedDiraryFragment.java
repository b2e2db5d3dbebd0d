/*
 * Shows a class's diary entries that still await approval and lets the user approve or refuse each
 * one. Once the activity exists, the views are looked up, the back button is wired, and the
 * unchecked list is fetched with a POST. A successful reply is parsed into SpaceLog objects that
 * back the list adapter. Each row's two buttons post the entry's id to the allow or refuse
 * endpoint; on success the entry leaves the list and the activity's shared unchecked counter drops
 * by one. When the list is empty the screen switches back to ClassRoomFragment.
 */
package com.norvevia.fragment.classfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.SpaceLog;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.task.PostAsyncTask.PostCallBack;
import com.norvevia.util.Constant;
import com.norvevia.util.Utils;
import com.norvevia.view.RoundAngleImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待验证日志列表页面
 *
 */
public class UnCheckedDiraryFragment extends Fragment implements OnClickListener {

    private ListView lv_dirary;
    private LinearLayout iv_back;
    /**
     * Badge that shows ClassRoomActivity.unchecked_num; it is updated or hidden after each
     * approval or refusal.
     */
    private TextView iv_classroom;
    /**
     * Created only in getMessage after a successful load; allow and unallow call
     * notifyDataSetChanged on it.
     */
    private UnCheckedDiraryAdapter adapter;
    /**
     * Set from the application in the row adapter's getView, then reused by MyImageAdapter, so
     * image cells depend on a row having been drawn first.
     */
    private ImageLoader imageLoader;
    /**
     * Shared by both adapters: rows store the head options here and image cells overwrite it with
     * the picture options.
     */
    private DisplayImageOptions imgOptions;

    /**
     * Stays null until the first reply with code 1 arrives; each such reply replaces it with a new
     * list.
     */
    private ArrayList<SpaceLog> dirarys = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_uncheckeddirary, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run before control, because control sets a listener on iv_back, which init
        // looks up; getMessage runs last so the list view exists when its reply comes back.
        init();
        control();
        getMessage();
    }

    /**
     * Sends the class id, token and user id to the unchecked-list endpoint; the reply is handled
     * asynchronously in taskFinish.
     */
    private void getMessage() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("c_id", ClassRoomActivity.classid);
        map.put("token", BanJiaApplication.token);
        map.put("u_id", BanJiaApplication.u_id);
        PostAsyncTask task = new PostAsyncTask(getActivity(),
                map, "/Diaries/mbGetUnckeckedList");
        task.setTaskCallBack(new PostCallBack() {
            @Override
            public void taskFinish(String result) {
                try {
                    System.out.println("unmbGetDiariesList1111"+result);
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    // Only code 1 builds the list and the adapter; any other code leaves the
                    // ListView as it was.
                    if (code == 1) {
                        dirarys = new ArrayList<SpaceLog>();
                        JSONArray dirary = object.getJSONArray("data");
                        int nu = dirary.length();
                        Gson gson = new Gson();
                        for (int i = 0; i < nu; i++) {
                            // Each array element is turned back into a JSON string so that Gson
                            // can map it onto SpaceLog.
                            SpaceLog log = gson.fromJson(dirary.get(i)
                                    .toString(), SpaceLog.class);
                            dirarys.add(log);
                        }
                        adapter = new UnCheckedDiraryAdapter();
                        lv_dirary.setAdapter(adapter);
                    }
                } catch (Exception e) {
                }
            }
        });
        task.executeByCheckSDK();

    }

    /**
     * Views are found through the activity, not this fragment's own view, so these ids must
     * resolve in the activity's view hierarchy.
     */
    public void init() {
        iv_classroom = (TextView) getActivity().findViewById(R.id.iv_classroom);
        iv_back = (LinearLayout) getActivity().findViewById(R.id.iv_back);
        lv_dirary = (ListView) getActivity().findViewById(R.id.lv_dirary);
    }

    public void control() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back swaps the activity's content to a new ClassRoomFragment through the
                // activity's static method.
                ClassRoomActivity.changeFragment(new ClassRoomFragment());
                break;
            default:
                break;
        }
    }

    /**
     * Rows come straight from dirarys by position; getItem and getItemId are not used for data,
     * and each click handler captures its own SpaceLog.
     */
    public class UnCheckedDiraryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // dirarys is non-null here because this adapter is only created after the list is
            // built.
            return dirarys.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // Copied into final locals so the button listeners below can capture this entry and
            // its position.
            final SpaceLog dirary = dirarys.get(position);
            final int p = position;
            View view = View.inflate(getActivity(),
                    R.layout.uncheckeddirary, null);
            //display date data
            TextView tv_day = (TextView) view.findViewById(R.id.tv_day);
            Button bt_allow = (Button) view.findViewById(R.id.button1);
            Button bt_unallow = (Button) view.findViewById(R.id.button2);

            bt_allow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    allow(dirary, p);
                }
            });
            bt_unallow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    unallow(dirary, p);
                }
            });

            // Appending "000" to the seconds value turns it into milliseconds, e.g. sec 1500000000
            // becomes 1500000000000, which SimpleDateFormat accepts as a Number.
            long date = Long.valueOf(dirary.getCreated().getSec() + "000");
            SimpleDateFormat sdFormatterday = new SimpleDateFormat(
                    "MM-dd");
            SimpleDateFormat sdFormatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            String retStrFormatNowDateda = sdFormatterday.format(date);
            String time = sdFormatter.format(date);
            tv_day.setText(retStrFormatNowDateda);
            //display log data
            TextView tv_name = (TextView) view.findViewById(R.id.tv_logname);
            tv_name.setText(dirary.getBy().getName());
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_content.setText(dirary.getContent());
            TextView tv_time = (TextView) view.findViewById(R.id.tv_logtime);
            tv_time.setText(time);
            RoundAngleImageView roundAngleImageView = (RoundAngleImageView) view
                    .findViewById(R.id.iv_head);
            // Head options and loader are fetched from the application on every row.
            imgOptions = BanJiaApplication.getHeadImgOptions();
            imageLoader = BanJiaApplication.getImageLoader();
            imageLoader.displayImage(Constant.UrlTop
                    + dirary.getBy().getImg_icon(), roundAngleImageView, imgOptions,
                    new MyImageLoaderListener());

            GridView imgGridview_log = (GridView) view
                    .findViewById(R.id.imgGridview_log);
            ImageView img_log = (ImageView) view.findViewById(R.id.img_log);
            // No images hides both views; exactly one shows it in the single ImageView; two or
            // more use the grid.
            if (dirary.getImg() == null || dirary.getImg().length == 0) {
                img_log.setVisibility(View.GONE);
                imgGridview_log.setVisibility(View.GONE);
            } else if (dirary.getImg().length == 1) {
                img_log.setVisibility(View.VISIBLE);
                imgGridview_log.setVisibility(View.GONE);
                imageLoader.displayImage(Constant.UrlTop
                        + dirary.getImg()[0] + "@200w.png", img_log, imgOptions,
                        new MyImageLoaderListener());
            } else {
                img_log.setVisibility(View.GONE);
                imgGridview_log.setVisibility(View.VISIBLE);

                // Each cell is two fifths of the screen width, e.g. 1080 px gives 432; the grid is
                // then count × (432 + 6) wide, so 3 images make it 1314 px.
                int imgWidth = Utils
                        .getSecreenWidth(getActivity()) * 2 / 5;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        dirary.getImg().length * (imgWidth + 6),
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                imgGridview_log.setLayoutParams(params);
                imgGridview_log.setColumnWidth(imgWidth);
                imgGridview_log.setHorizontalSpacing(6);
                imgGridview_log.setStretchMode(GridView.NO_STRETCH);
                // One column per image puts every picture in a single horizontal row.
                imgGridview_log.setNumColumns(dirary.getImg().length);
                MyImageAdapter imageAdapter = new MyImageAdapter(
                        dirary.getImg());
                imgGridview_log.setAdapter(imageAdapter);
            }
            return view;
        }
    }

    /**
     * Posts the entry's id to the approve endpoint along with the same class, token and user
     * values as the list request.
     */
    public void allow(final SpaceLog dirary, final int position) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("c_id", ClassRoomActivity.classid);
        map.put("token", BanJiaApplication.token);
        map.put("u_id", BanJiaApplication.u_id);
        map.put("p_id",dirary.get_id());
        PostAsyncTask task = new PostAsyncTask(getActivity(),
                map, "/Diaries/mbAllowDiary");
        task.setTaskCallBack(new PostCallBack() {
            @Override
            public void taskFinish(String result) {
                try {
                    JSONObject job = new JSONObject(result);
                    int ret = job.getInt("code");
                    if (ret == 1) {
                        // Removes the entry from the backing list before the adapter refresh, so
                        // the row disappears.
                        dirarys.remove(dirary);
                        adapter.notifyDataSetChanged();
                        // The counter is static on ClassRoomActivity and shared across screens;
                        // the badge shows the new value or hides itself at zero.
                        ClassRoomActivity.unchecked_num--;
                        if(ClassRoomActivity.unchecked_num!=0){
                            iv_classroom.setText(ClassRoomActivity.unchecked_num + "");
                        }else{
                            iv_classroom.setVisibility(View.GONE);
                        }
                    }
                    // This check runs whatever the reply code was, so once the last entry is
                    // handled the screen returns to the classroom.
                    if(dirarys==null || dirarys.isEmpty()){
                        ClassRoomActivity.changeFragment(new ClassRoomFragment());
                    }
                } catch (Exception e) {
                }
            }
        });
        task.executeByCheckSDK();

    }

    //拒绝
    public void unallow(final SpaceLog dirary,final int position) {
        // Same flow as allow, but it posts to the refuse endpoint.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("c_id", ClassRoomActivity.classid);
        map.put("token", BanJiaApplication.token);
        map.put("u_id", BanJiaApplication.u_id);
        map.put("p_id", dirary.get_id());
        PostAsyncTask task = new PostAsyncTask(getActivity(),
                map, "/Diaries/mbRefuseDiary");
        task.setTaskCallBack(new PostCallBack() {
            @Override
            public void taskFinish(String result) {
                try {
                    JSONObject job = new JSONObject(result);
                    int ret = job.getInt("code");
                    if (ret == 1) {
                        dirarys.remove(dirary);
                        adapter.notifyDataSetChanged();
                        ClassRoomActivity.unchecked_num--;
                        if(ClassRoomActivity.unchecked_num!=0){
                            iv_classroom.setText(ClassRoomActivity.unchecked_num + "");
                        }else{
                            iv_classroom.setVisibility(View.GONE);
                        }
                    }
                    if(dirarys==null || dirarys.isEmpty()){
                        ClassRoomActivity.changeFragment(new ClassRoomFragment());
                    }
                } catch (Exception e) {
                }
            }
        });
        task.executeByCheckSDK();

    }

    /**
     * Fills the multi-image grid with one ImageView for each image path.
     */
    public class MyImageAdapter extends BaseAdapter {
        private String[] imageUrls;

        public MyImageAdapter(String[] imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the relative path, not the full URL; getView prefixes Constant.UrlTop.
            return imageUrls[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View imgView = View.inflate(getActivity(),
                    R.layout.imageview, null);
            ImageView img = (ImageView) imgView
                    .findViewById(R.id.gallery_image);
            // Replaces the shared options with the picture options and uses the loader that the
            // row adapter stored in the field.
            imgOptions = BanJiaApplication.getImgOptions();
            imageLoader.displayImage(Constant.UrlTop
                    + imageUrls[position] + "@200w.png", img, imgOptions,
                    new MyImageLoaderListener());
            return imgView;
        }

    }
}
