/*
 * Binds a list of chat messages to left-hand rows for incoming messages and right-hand rows for
 * outgoing ones. Each row shows a send-state marker, a time header and a sender avatar. The row
 * body takes one of four forms: a share card, an image, a voice clip or text with face icons.
 * getView reads markers inside the message text to choose the form and wires click handlers that
 * open other screens, play audio or resend a failed message. Voice playback uses one shared
 * MediaPlayer; a background thread advances the state field and posts frame numbers to the
 * handler, which swaps the bubble's speaker icon. sendMessage posts a failed message again, logs
 * it locally when the server accepts it, and stores the row's new state in the list, which getView
 * reads on the next refresh.
 */
package com.norvevia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.BindTelephone;
import com.norvevia.activity.JoinClass;
import com.norvevia.activity.R;
import com.norvevia.activity.ReportDetailActivity;
import com.norvevia.activity.SelfMesActivity;
import com.norvevia.activity.StudentsReportList;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.ChatLog;
import com.norvevia.entity.Exam;
import com.norvevia.service.ChatDbService;
import com.norvevia.service.NewMessagDbService;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.task.PostAsyncTask.PostCallBack;
import com.norvevia.util.Constant;
import com.norvevia.util.DateUtils;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.DialogUtil.ConfirmDialog;
import com.norvevia.util.FileUtils;
import com.norvevia.util.MD5;
import com.norvevia.util.Utils;
import com.norvevia.util.emoji.EmojiParser;
import com.norvevia.view.RoundAngleImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {

    /**
     * Matches a bracketed token with no whitespace inside, non-greedily, so "[a][b]" yields two
     * matches, "[a]" and "[b]", instead of one spanning both.
     */
    public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

    /**
     * A single player shared by every row, so starting one clip stops any clip already playing.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();

    /**
     * Animation state for the playing clip: 0 means idle, and 1 to 3 are the frames the animation
     * thread cycles through while audio plays.
     */
    private int state = 0;
    /**
     * Source path or URL of the clip now playing; playMusic compares it to stop a clip on a second
     * tap instead of restarting it.
     */
    private String soundName = "";

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the adapter; the animation thread posts frames here because it cannot touch the TextView
     * itself.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // msg.obj is the bubble's TextView. Codes 0 to 3 pick outgoing icons and 6 to 9 pick
            // incoming ones, because the animation thread adds 6 to the state for incoming
            // messages. Code 0 or 6 is the resting icon, which is posted once more when playback
            // stops.
            switch (msg.what) {
                case 0:
                    ((TextView) msg.obj)
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.chatto_voice_playing, 0);
                    break;
                case 1:
                    ((TextView) msg.obj)
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.chatto_voice_playing_f1, 0);
                    break;
                case 2:
                    ((TextView) msg.obj)
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.chatto_voice_playing_f2, 0);
                    break;
                case 3:
                    ((TextView) msg.obj)
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.chatto_voice_playing_f3, 0);
                    break;

                case 6:
                    ((TextView) msg.obj)
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.chatfrom_voice_playing, 0);
                    break;
                case 7:
                    ((TextView) msg.obj)
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.chatfrom_voice_playing_f1, 0);
                    break;
                case 8:
                    ((TextView) msg.obj)
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.chatfrom_voice_playing_f2, 0);
                    break;
                case 9:
                    ((TextView) msg.obj)
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.chatfrome_voice_playing_f3, 0);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Used to inflate rows and start activities; several click handlers cast it to Activity for
     * transitions, so it must be an Activity.
     */
    private Context context;
    private ArrayList<com.norvevia.entity.Message> messages;
    private ImageLoader imageLoader;
    private DisplayImageOptions imgOptions, imgOptions2;
    private FinalHttp fh;
    private String otherid;
    /*
     * 0:个人，1群
     */
    private int type;

    /**
     * Takes the list by reference, so later changes made by the caller show on the next refresh.
     * otherid is the peer user id when type is 0 and the group id otherwise.
     */
    public MessageAdapter(Context context, ArrayList<com.norvevia.entity.Message> messages, String otherid, int type) {
        super();
        this.context = context;
        this.messages = messages;
        this.imageLoader = BanJiaApplication.getImageLoader();
        this.imgOptions = BanJiaApplication.getHeadImgOptions();
        this.imgOptions2 = BanJiaApplication.getImgOptionsBigEmpty();
        this.fh = BanJiaApplication.getFh();
        this.otherid = otherid;
        this.type = type;
    }

    /**
     * Swaps in a new list and reports only whether the row count changed. For example, 20 old rows
     * replaced by 30 returns true, and 20 replaced by 20 returns false even when the contents
     * differ. A null list on either side counts as 0.
     */
    public boolean setMessageList(ArrayList<com.norvevia.entity.Message> messages) {

        int mesl = 0;

        if (this.messages != null)
            mesl = this.messages.size();
        this.messages = messages;
        notifyDataSetChanged();

        int meso = 0;

        if (messages != null)
            meso = messages.size();

        return mesl != meso;
    }

    public String getFristMesTim() {
        // Returns a fixed placeholder time when no list is set; otherwise it reads the first,
        // oldest row, so the list must not be empty.
        return messages == null ? "999999999" : messages.get(0).getTime();
    }

    /**
     * Appends to the end of the list, which is the newest position in display order.
     */
    public void upDateMsg(com.norvevia.entity.Message mes) {
        messages.add(mes);
        notifyDataSetChanged();
    }

    /**
     * Finds the row by equality through indexOf. State "-2" removes the row and any other state
     * replaces it. A message that is not found gives index -1, and the exception from remove or
     * set is caught and printed, so the list stays unchanged.
     */
    public void upMsgDate(com.norvevia.entity.Message mes) {
        try {
            if (this.messages != null) {
                if (mes.getState().equals("-2")) {
                    this.messages.remove(this.messages.indexOf(mes));
                } else {
                    this.messages.set(this.messages.indexOf(mes), mes);
                }
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // isComMsg is true for messages from others and selects the left layout and the incoming
        // icons.
        final com.norvevia.entity.Message item = messages.get(position);
        ViewHolder holder;
        boolean isComMsg = item.isComMeg();
        TextView msg;
        // tag key derived from the position
        if (convertView == null
                || convertView.getTag(2130837837 + position) == null) {
            // Inflates the left or right layout and looks up every child view that the holder
            // needs.
            holder = new ViewHolder();
            if (isComMsg) {
                convertView = View.inflate(context, R.layout.chat_item_left, null);
            } else {
                convertView = View.inflate(context, R.layout.chat_item_right, null);
            }
            holder.head = (RoundAngleImageView) convertView.findViewById(R.id.icon);
            holder.time = (TextView) convertView.findViewById(R.id.datetime);
            msg = (TextView) convertView.findViewById(R.id.textView2);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.tv_soundtime = (TextView) convertView.findViewById(R.id.tv_soundtime);
            holder.tv_fname = (TextView) convertView.findViewById(R.id.tv_fname);
            holder.layout_mes = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
            holder.pbLoading = (ProgressBar) convertView.findViewById(R.id.pbLoading);
            holder.iv_fai = (ImageView) convertView.findViewById(R.id.iv_fai);
            convertView.setTag(2130837837 + position);
        } else {
            holder = (ViewHolder) convertView.getTag(2130837837 + position);
            msg = (TextView) convertView.findViewById(R.id.textView2);
        }
        // Send state: "0" is sending and shows the spinner, "-1" is failed and shows the tappable
        // failure icon, and any other value or null hides both.
        if (item.getState() != null) {
            if (item.getState().equals("0")) {
                holder.iv_fai.setVisibility(View.GONE);
                holder.pbLoading.setVisibility(View.VISIBLE);
            } else if (item.getState().equals("-1")) {
                holder.iv_fai.setVisibility(View.VISIBLE);
                holder.pbLoading.setVisibility(View.GONE);
            } else {
                holder.iv_fai.setVisibility(View.GONE);
                holder.pbLoading.setVisibility(View.GONE);
            }
        } else {
            holder.pbLoading.setVisibility(View.GONE);
            holder.iv_fai.setVisibility(View.GONE);
        }

        // In a personal chat (type 0) the sender-name line is collapsed to zero height. In a group
        // chat it shows the sender's name, or the current user's own name for outgoing rows.
        if (type == 0) {
            holder.tv_fname.setHeight(0);
        } else if (isComMsg) {
            holder.tv_fname.setText(item.getName() + ":");
        } else {
            holder.tv_fname.setText(BanJiaApplication.r_name + ":");
        }
        // The first row always shows its time. Later rows show it only when DateUtils.compareDate,
        // given 180 as its threshold, reports enough of a gap since the previous row, so bursts of
        // messages share one header.
        if (position == 0) {
            String endTime = item.getTime();
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(DateUtils.publishedTime3(endTime));
        } else {
            boolean isshow = DateUtils.compareDate(messages.get(position - 1).getTime(), item.getTime(), 180);
            if (isshow) {
                String endTime = item.getTime();
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(DateUtils.publishedTime3(endTime));
            } else {
                holder.time.setVisibility(View.GONE);
            }
        }

        if (item.getMessage() != null) {
            // Writes the stripped text back into the item, so the "[name]:" prefix is removed once
            // and later rebinds see the cleaned text.
            item.setMessage(removeMsgHead(item.getMessage()));
        }

        // Avatar paths are relative to the server, so Constant.UrlTop is prepended.
        imageLoader.displayImage(Constant.UrlTop + item.getHeadImg(), holder.head, imgOptions, new MyImageLoaderListener());


        msg.setText(item.getMessage());
        holder.tv_soundtime.setText("");

        // Plain text can be selected for copying only when it has none of the voice, image or
        // share markers, because selection would interfere with their click handlers.
        if (Utils.isNewApi() && item.getMessage() != null) {
            //如果消息不是语音,图片,分享消息
            if (!item.getMessage().contains("/ct/") && !item.getMessage().contains("file://") && !item.getMessage().contains("$!#"))
                msg.setTextIsSelectable(true);
        }

        if (item.getMessage() != null) {
            // "$!#" marks a share card. The text before it is a JSON header, ss[0], and the text
            // after it is the display text, ss[1]. The header decides the kind: an e_id key is an
            // exam result, a "c_i" key is a class invite whose c_id replaces ss[0], and otherwise
            // a "t" field names the action.
            if (item.getMessage().contains("$!#")) {
                holder.iv_img.setVisibility(View.GONE);
                String[] ss = item.getMessage().split("\\$\\!\\#");

                String e_id = "";
                String t = "";

                // Each parse failure is ignored and leaves e_id and t empty, so a malformed header
                // falls into the class-invite branch.
                if (ss[0].contains("e_id")) {
                    try {
                        JSONObject obj = new JSONObject(ss[0]);
                        e_id = obj.getString("e_id");
                    } catch (Exception e) {

                    }
                } else if (ss[0].contains("c_i")) {
                    try {
                        JSONObject obj = new JSONObject(ss[0]);
                        ss[0] = obj.getString("c_id");
                    } catch (Exception e) {

                    }
                } else {
                    try {
                        JSONObject obj = new JSONObject(ss[0]);
                        t = obj.getString("t");
                    } catch (Exception e) {

                    }
                }
                if (TextUtils.isEmpty(e_id)) {
                    // An empty t with no e_id is a class invite: the display text is HTML-escaped
                    // and a blue tap prompt is added below it.
                    if (t.equals("")) {

                        msg.setText(Html.fromHtml(TextUtils.htmlEncode(ss[1]) + "\n<font color=\"#0079ee\">点击申请加入</font>"));

                        try {

                            // Keeps the last bracketed group in the text, because each find
                            // overwrites name. For example, "... [SchoolA—Class3(x)]" gives name
                            // "SchoolA—Class3(x)".
                            Pattern p = Pattern.compile("\\[(.*?)\\]");
                            Matcher m = p.matcher(ss[1]);

                            String name = "";
                            while (m.find()) {
                                name = m.group(1);
                            }

                            String schoolname;
                            String classname;
                            String type = "";

                            try {
                                // Following that example, na1 is "SchoolA—Class3", which splits at
                                // the em dash into school "SchoolA" and class "Class3". type is
                                // taken between the first "(" and the next ")" of the whole
                                // display text, here "x".
                                String na1 = name.split("\\(")[0];
                                schoolname = na1.split("—")[0];
                                classname = na1.split("—")[1];
                                type = ss[1].split("\\(")[1].split("\\)")[0];


                            } catch (Exception e) {
                                // When the parenthesised form fails, the whole name is split at
                                // the em dash. If this also fails, the outer catch prints the
                                // error and the escaped text stays as it is.
                                schoolname = name.split("—")[0];
                                classname = name.split("—")[1];


                            }


                            // The fixed placeholder school text counts as no school. In that case
                            // the bubble is rebuilt from the sender's name and the class name
                            // alone.
                            if ("未指定学校班级".equals(schoolname)){
                                schoolname = "";
                            }

                            if (schoolname.isEmpty())
                            {
                                msg.setText(Html.fromHtml("我是" + TextUtils.htmlEncode(String.valueOf(item.getName())) + ",我在" + TextUtils.htmlEncode(classname) + ",你也一起加入吧！" + "\n<font color=\"#0079ee\">点击申请加入</font>"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final TextView view = msg;
                        // Parses the display text again at tap time, because the local variables
                        // above are not visible in this listener. It then opens JoinClass with the
                        // school, the class id from ss[0], the class name and the type. A failed
                        // fallback parse here is swallowed, and the screen opens with blank
                        // fields.
                        msg.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Pattern p = Pattern.compile("\\[(.*?)\\]");
                                Matcher m = p.matcher(ss[1]);

                                String name = "";
                                while (m.find()) {
                                    name = m.group(1);
                                }

                                String schoolname = "";
                                String classname = "";
                                String type = "";
                                try {
                                    String na1 = name.split("\\(")[0];
                                    schoolname = na1.split("—")[0];
                                    classname = na1.split("—")[1];
                                    type = ss[1].split("\\(")[1].split("\\)")[0];

                                } catch (Exception e) {
                                    try {
                                        schoolname = name.split("—")[0];
                                        classname = name.split("—")[1];
                                        type = "";
                                    } catch (Exception ee) {
                                    }
                                }

                                if ("未指定学校班级".equals(schoolname)){
                                    schoolname = "";
                                }

                                if (schoolname.isEmpty()){
                                    view.setText(Html.fromHtml("我是" + TextUtils.htmlEncode(String.valueOf(item.getName())) + ",我在" + TextUtils.htmlEncode(classname) + ",你也一起加入吧！" +
                                            "\n<font color=\"#0079ee\">点击申请加入</font>"));
                                }

                                Intent intent = new Intent(context, JoinClass.class);
                                intent.putExtra("schoolname", schoolname);
                                intent.putExtra("classid", ss[0]);
                                intent.putExtra("classname", classname);
                                intent.putExtra("type", type);
                                intent.putExtra("tag", 0);
                                context.startActivity(intent);
                            }
                        });
                    } else if (t.equals("noPone")) {

                        try {
                            msg.setText(Html.fromHtml(TextUtils.htmlEncode(ss[1]) + "\n<font color=\"#0079ee\">点击绑定</font>"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        msg.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent in = new Intent(context, BindTelephone.class);
                                context.startActivity(in);
                                ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                            }
                        });
                    }
                } else {
                    // A non-empty e_id makes the card an exam-result link; a tap loads the details
                    // before any screen opens.
                    msg.setText(Html.fromHtml(TextUtils.htmlEncode(ss[1]) + "\n<font color=\"#0079ee\">点击查看详情...</font>"));
                    msg.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            getMess();
                        }

                        /**
                         * 获取成绩
                         */
                        private void getMess() {
                            // Parses e_id again from the header and gives up quietly when the
                            // header is not valid JSON.
                            if (ss[0].contains("e_id")) {
                                String eid = null;
                                try {
                                    eid = new JSONObject(ss[0]).getString("e_id");
                                } catch (JSONException e) {
                                    return;
                                }

                                // A wait dialog covers the request; the response callback
                                // dismisses it at its end.
                                final Dialog dialog = DialogUtil.getWaitDialog(context,
                                        "获取中");
                                dialog.show();
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("e_id", eid);
                                map.put("u_id",
                                        BanJiaApplication.u_id);
                                map.put("token",
                                        BanJiaApplication.token);
                                PostAsyncTask task = new PostAsyncTask(context,
                                        map, "/users/mbExamDetails");
                                task.setTaskCallBack(new PostCallBack() {

                                    @Override
                                    public void taskFinish(String result) {
                                        try {
                                            JSONObject obj = new JSONObject(result);

                                            // Server code 1 means success, and the "data" object
                                            // is mapped onto Exam by Gson. Teachers go to the
                                            // per-student list and other users go to their own
                                            // report; both screens receive the exam id and the
                                            // Exam object.
                                            if (obj.getInt("code") == 1) {
                                                Gson gson = new Gson();
                                                JSONObject o = obj.getJSONObject("data");
                                                final Exam exam = gson.fromJson(o.toString(), Exam.class);

                                                if (exam == null) {
                                                    Utils.showShortToast("没有查找到成绩信息！");
                                                    return;
                                                }
                                                if (exam.isTeacher()) {
                                                    Intent in = new Intent(context,
                                                            StudentsReportList.class);
                                                    in.putExtra("e_id", exam.get_id());
                                                    in.putExtra("exam", exam);
                                                    context.startActivity(in);
                                                    ((Activity) context).overridePendingTransition(
                                                            R.anim.push_left_in,
                                                            R.anim.push_left_out);
                                                } else {
                                                    Intent in = new Intent(context,
                                                            ReportDetailActivity.class);
                                                    in.putExtra("e_id", exam.get_id());
                                                    in.putExtra("exam", exam);
                                                    context.startActivity(in);
                                                    ((Activity) context).overridePendingTransition(
                                                            R.anim.push_left_in,
                                                            R.anim.push_left_out);
                                                }

                                            } else {
                                                Utils.showShortToast("没有查找到成绩信息！");
                                            }
                                        } catch (JSONException e) {
                                            Utils.showShortToast("没有查找到成绩信息！");
                                            e.printStackTrace();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                task.executeByCheckSDK();
                            }
                        }
                    });
                }

            }
            else if (item.getMessage().contains("/ct/")
                    || item.getMessage().contains(
                    "file://")) {
                holder.iv_img.setVisibility(View.VISIBLE);
                msg.setText("");
                String[] imageUrls = null;
                if (item.getMessage().contains("/ct/")) {
                    if (item.getMessage().contains(".amr")) {

                        try {
                            // Clip length travels as a query string, so "/ct/a.amr?time=5" splits
                            // into key "time" and value "5" and shows as 5''. A missing "="
                            // throws, and the catch leaves the length blank.
                            if (item.getMessage().contains("?")) {
                                String message = item.getMessage().split("\\?")[1];
                                String key = message.split("\\=")[0];
                                String value = message.split("\\=")[1];
                                if (key.equals("time")) {
                                    holder.tv_soundtime.setText(value + "''");
                                }
                            }
                        } catch (Exception e) {
                        }

                        // Incoming clips get the left-facing speaker icon and outgoing clips the
                        // right-facing one; these are the resting frames that the handler also
                        // uses.
                        if (isComMsg) {
                            msg.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatfrom_voice_playing, 0);
                        } else {
                            msg.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playing, 0);
                        }

                    } else {
                        // Server images are loaded from UrlTop plus the path, and the same full
                        // URL is kept for the full-screen viewer.
                        imageLoader.displayImage(Constant.UrlTop + item.getMessage(),
                                holder.iv_img, imgOptions2, new MyImageLoaderListener());

                        imageUrls = new String[]{Constant.UrlTop
                                + item.getMessage()};
                    }
                } else {
                    if (item.getMessage().contains(".amr")) {
                        try {
                            if (item.getMessage().contains("?")) {
                                String message = item.getMessage().split("\\?")[1];
                                String key = message.split("\\=")[0];
                                String value = message.split("\\=")[1];
                                if (key.equals("time")) {
                                    holder.tv_soundtime.setText(value + "''");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A local clip can only have been sent by this user, so the outgoing icon
                        // is used.
                        msg.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playing, 0);

                    } else {
                        imageLoader.displayImage(item.getMessage(), holder.iv_img,
                                imgOptions2, new MyImageLoaderListener());
                        imageUrls = new String[]{item.getMessage()};
                    }
                }
                // For voice clips imageUrls stays null, which is what the image viewer receives if
                // the hidden image view is tapped.
                final String[] ss1 = imageUrls;
                holder.iv_img.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Utils.imageBrower(context, 0, ss1);
                    }
                });

                if (Utils.isNewApi()) {
                    //如果消息不是语音,图片,分享消息
                    if (!item.getMessage().contains("/ct/") && !item.getMessage().contains("file://") && !item.getMessage().contains("$!#"))
                        msg.setTextIsSelectable(true);
                }

                final TextView view = msg;
                // Both the bubble layout and the text view start playback, so a tap anywhere on a
                // voice bubble plays it. The query is cut off first. Server paths are prefixed
                // with MediaUrlTop, which playMusic also uses to tell remote clips it should
                // cache.
                holder.layout_mes.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        if (item.getMessage().contains(".amr")) {
                            if (item.getMessage().contains("/ct/")) {
                                String url = item.getMessage();
                                if (item.getMessage().contains("?"))
                                    url = item.getMessage().split("\\?")[0];
                                playMusic(Constant.MediaUrlTop + url, view, isComMsg);
                            } else {
                                String url = item.getMessage();
                                if (item.getMessage().contains("?"))
                                    url = item.getMessage().split("\\?")[0];
                                playMusic(url, view, isComMsg);
                            }
                        }
                    }
                });

                msg.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (item.getMessage().contains(".amr")) {
                            if (item.getMessage().contains("/ct/")) {
                                String url = item.getMessage();
                                if (item.getMessage().contains("?"))
                                    url = item.getMessage().split("\\?")[0];
                                playMusic(Constant.MediaUrlTop + url, view, isComMsg);
                            } else {
                                String url = item.getMessage();
                                if (item.getMessage().contains("?"))
                                    url = item.getMessage().split("\\?")[0];
                                playMusic(url, view, isComMsg);
                            }
                        }
                    }
                });
            } else {
                // Text without any marker gets face icons for known bracket codes.
                holder.iv_img.setVisibility(View.GONE);
                msg.setText(convertNormalStringToSpannableString(item.getMessage()),
                        TextView.BufferType.SPANNABLE);
            }
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.setProgress(50);
        }

        // Opens the profile screen. In a personal chat an incoming avatar is the peer, otherid; in
        // a group it is the row's pusher id; an outgoing avatar is the current user.
        holder.head.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, SelfMesActivity.class);
                if (isComMsg) {
                    if (type == 0) {
                        intent.putExtra("id", otherid);
                    } else {
                        intent.putExtra("id", item.getPusherid());
                    }
                } else {
                    intent.putExtra("id", BanJiaApplication.u_id);
                }
                intent.putExtra("type", 1);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        // Tapping the failure icon offers to resend or delete. position is captured when the row
        // is bound, so both actions assume the list has not shifted since then.
        holder.iv_fai.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                DialogUtil.confirmDialog(context, "发送失败！", "重发", "删除",
                        new ConfirmDialog() {

                            @Override
                            public void onOKClick() {

                                // Sets the row to sending and refreshes first, so the spinner
                                // shows at once; sendMessage later sets "1" or "-1".
                                messages.get(position).setState("0");
                                notifyDataSetChanged();
                                sendMessage(messages.get(position), position);
                            }

                            @Override
                            public void onCancleClick() {
                                messages.remove(position);
                                notifyDataSetChanged();
                            }
                        }).show();
            }
        });

        return convertView;
    }

    /**
     * Holds the child views of one inflated row.
     */
    static class ViewHolder {
        RoundAngleImageView head;
        TextView time;
        TextView msg;
        ProgressBar progressBar;
        ImageView imageView;
        ImageView iv_img;
        TextView tv_soundtime;
        TextView tv_fname;
        RelativeLayout layout_mes;
        ProgressBar pbLoading;
        ImageView iv_fai;
    }

    /**
     * Removes a leading speaker prefix of the form "[name]:". The bracket content may not contain
     * '[', ']' or '^'. For example, "[Tom]:hi" becomes "hi". Only the first match is looked for,
     * but replace removes every copy of that exact text.
     */
    public static String removeMsgHead(String text) {
        Pattern pattern = Pattern.compile("(\\[[^\\[^\\]]+\\]\\:)");
        Matcher matcher = pattern.matcher(text);
        String find;
        if (matcher.find()) {
            find = matcher.group();
            text = text.replace(find, "");
        }
        return text;
    }

    /**
     * Turns the text back into bracket codes through EmojiParser, then covers each bracket token
     * found in the application's face map with an image of its drawable. Tokens that are not in
     * the map, or whose drawable fails to decode, stay as plain text.
     */
    private CharSequence convertNormalStringToSpannableString(String message) {
        String hackTxt = EmojiParser.demojizedText(message);
        // When the whole text is bracketed, one space is appended. For example, "[smile]" becomes
        // "[smile] ", so the span covers 0 to 7 and a plain character follows it.
        if (hackTxt.startsWith("[") && hackTxt.endsWith("]")) {
            hackTxt = hackTxt + " ";
        }
        SpannableString value = SpannableString.valueOf(hackTxt);
        Matcher matcher = EMOTION_URL.matcher(value);
        while (matcher.find()) {
            String key = matcher.group(0);
            int start = matcher.start();
            int end = matcher.end();
            if (BanJiaApplication.getInstance().getFaceMap()
                    .containsKey(key)) {

                int face = BanJiaApplication.getInstance().getFaceMap()
                        .get(key);

                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), face);
                if (bitmap != null) {
                    ImageSpan imageSpan = new ImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE);
                    value.setSpan(imageSpan, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
        }
        return value;
    }

    /**
     * Looks up a local copy named by the MD5 of the source under the voice folder. If the copy is
     * missing and the source is remote, a download into that path starts in the background, while
     * this call still plays the original URL.
     */
    private void playMusic(String name, final TextView msg, final boolean isComMsg) {
        File file = new File(FileUtils.getVoicePath() + "/" + MD5.Md5(name));
        if (file.exists()) {
            name = file.getAbsolutePath();
        } else if (name.contains(Constant.MediaUrlTop)) {
            fh.download(name, FileUtils.getVoicePath() + "/" + MD5.Md5(name),
                    new AjaxCallBack<File>() {
                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            Utils.showShortToast("请检查网络");
                            super.onFailure(t, errorNo, strMsg);
                        }
                    });
        }

        try {
            // A tap while a clip plays stops it and blocks the calling thread for 300 ms, giving
            // the animation thread one tick to see state 0 and post the resting icon. If the
            // tapped clip is the one playing, the method returns, so a second tap acts as stop.
            if (mMediaPlayer.isPlaying()) {
                state = 0;
                mMediaPlayer.stop();
                Thread.sleep(300);
                if (soundName.equals(name))
                    return;
            }
            mMediaPlayer.reset();
            FileInputStream fis;
            // Tries the path or URL directly, then an open descriptor on the cached file, then an
            // open descriptor on the name taken as a file path. An error from the last attempt
            // reaches the outer catch, which resets state to 0.
            try {
                mMediaPlayer.setDataSource(name);
                mMediaPlayer.prepare();
            } catch (Exception e) {
                try {
                    fis = new FileInputStream(file);
                    mMediaPlayer.setDataSource(fis.getFD());
                    mMediaPlayer.prepare();
                    fis.close();
                } catch (Exception e2) {
                    File file1 = new File(name);
                    fis = new FileInputStream(file1);
                    mMediaPlayer.setDataSource(fis.getFD());
                    mMediaPlayer.prepare();
                    fis.close();
                }
            }
            mMediaPlayer.start();
            soundName = name;
            mMediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            state = 0;
                            soundName = "";
                        }
                    });
            state = 1;
            // Every 300 ms the state moves 1→2→3→1 and posts it, plus 6 for incoming bubbles, to
            // the handler. Once state is 0 the switch leaves it alone, so one final 0 or 6 resting
            // frame is posted before the loop exits.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    do {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        switch (state) {
                            case 1:
                                state = 2;
                                break;
                            case 2:
                                state = 3;
                                break;
                            case 3:
                                state = 1;
                                break;
                        }
                        Message mes = new Message();
                        mes.obj = msg;
                        if (isComMsg) {
                            mes.what = state + 6;
                        } else {
                            mes.what = state;
                        }
                        handler.sendMessage(mes);
                    } while (state != 0);
                }
            }).start();
        } catch (Exception e) {
            state = 0;
            e.printStackTrace();
        }
    }

    /**
     * Setting state to 0 ends the animation thread on its next tick, which then restores the
     * resting icon.
     */
    public void stopMidea() {
        if (mMediaPlayer.isPlaying()) {
            state = 0;
            mMediaPlayer.stop();
        }
    }

    /**
     * Keeps the unconverted text, with its brackets, of the message being resent, for the local
     * log and the new-message record written in the callback.
     */
    private String contenst;

    private void sendMessage(final com.norvevia.entity.Message message, final int position) {
        String content = message.getMessage();
        contenst = content;
        // Brackets are sent to the server as colons; for example, "[smile]" becomes ":smile:".
        content = content.replace("[", ":").replace("]", ":");
        String chaturl;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", BanJiaApplication.token);
        map.put("u_id", BanJiaApplication.u_id);
        map.put("content", content);

        // A group chat posts to the group endpoint with g_id, and a personal chat posts to the
        // versioned chat endpoint with t_id, both using otherid.
        if (type != 0) {
            chaturl = "/chats/mbGroupChat";
            map.put("g_id", otherid);
        } else {
            map.put("t_id", otherid);
            chaturl = "/v11/chats/mbchat";
        }


        final PostAsyncTask successTask = new PostAsyncTask(
                context, map, chaturl);
        successTask.setTaskCallBack(new PostCallBack() {
            @Override
            public void taskFinish(String result) {

                try {
                    JSONObject o = new JSONObject(result);
                    // Server code 1 means the message is stored. The returned m_id identifies it.
                    // Without a "time" field, the time is derived from m_id by
                    // Utils.mongoIDToTime.
                    if (o.getInt("code") == 1) {
                        JSONObject data = o.getJSONObject("data");
                        String m_id = data.getString("m_id");
                        String tim;
                        try {
                            tim = data.getString("time");
                        } catch (Exception e) {
                            tim = Utils.mongoIDToTime(m_id) + "";
                        }

                        // The time is in seconds, so appending "000" gives milliseconds; for
                        // example, "12" becomes 12000 ms before formatting as "yyyy-MM-dd
                        // HH:mm:ss".
                        Date date = new Date(Long.valueOf(tim + "000"));
                        SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String retStrFormatNowDate = sdFormatter.format(date);
                        ChatLog chat = new ChatLog(
                                m_id,
                                BanJiaApplication.u_id,
                                otherid,
                                otherid,
                                retStrFormatNowDate,
                                contenst, 0);
                        new ChatDbService(context).addChatLog(chat);

                        String pusherid;

                        // In a group the pusher id combines the current user and the group as
                        // "u_id@g_id"; in a personal chat it is the peer id.
                        if (type != 0) {
                            pusherid = BanJiaApplication.u_id + "@" + otherid;
                        } else {
                            pusherid = otherid;
                        }

                        // Only the content is escaped, by JSONObject.quote; the icon, name and ids
                        // are inserted as they are, so a quote character in them would break this
                        // JSON.
                        String con = "{\"content\":" + JSONObject.quote(contenst)
                                + ",\"time\":\"" + tim + "000\""
                                + ",\"f_img_icon\":\""
                                + message.getHeadImg()
                                + "\",\"f_name\":\"" + message.getName()
                                + "\",\"f_id\":\"" + pusherid
                                + "\",\"mi_d\":\"" + m_id
                                + "\",\"type\":\"chat\"}";

                        NewMessagDbService nmds = new NewMessagDbService(context);
                        nmds.addNewMessage(BanJiaApplication.u_id, "21", con, otherid);
                        // Marks the row as sent by its position when the request started. A failed
                        // request or an unparseable response marks it "-1", which shows the
                        // failure icon again for another retry.
                        messages.get(position).setState("1");// 1:成功
                        notifyDataSetChanged();

                    } else {
                        messages.get(position).setState("-1");// -1:失败
                        notifyDataSetChanged();
                        Utils.showShortToast("发送失败！");
                    }
                } catch (Exception e) {
                    messages.get(position).setState("-1");// -1:失败
                    notifyDataSetChanged();
                }

            }
        });
        successTask.executeByCheckSDK();
    }
}
