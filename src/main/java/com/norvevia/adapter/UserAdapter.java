/*
 * Builds the rows of a class contact list, placing a few fixed summary rows (new applications,
 * teachers, administrators, students who still need a parent) above the members held in stuAndLea.
 * The four counts decide which summary rows exist, and getCount and getView must agree on that
 * layout so that each row index maps to the right member. Members are grouped by the first
 * character of their sort letters, and a group label is shown only on the first member of each
 * group, found through getSectionForPosition and getPositionForSection. Each member row checks the
 * local FinalDb for a related record to decide whether the invite button shows, and click handling
 * opens a fragment through ClassRoomActivity.changeFragment.
 */
package com.norvevia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.UserMessage;
import com.norvevia.entity.UserSelf;
import com.norvevia.fragment.classfragment.ApplyUserFragment;
import com.norvevia.fragment.classfragment.InviteParentFragment;
import com.norvevia.fragment.classfragment.ManagerAndNoPar;
import com.norvevia.fragment.classfragment.SelfFragment;
import com.norvevia.fragment.classfragment.TeachersFragment;
import com.norvevia.util.Constant;
import com.norvevia.util.Utils;
import com.norvevia.view.ImageButton;
import com.norvevia.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.tsz.afinal.FinalDb;

/** 班级通讯录
 *有 新申请 老师 管理员 学生 家长 
 *即可是班干部，也可以是学生
 * listview 4种情况
	1.新申请  老师 管理员  学生
	2.老师  管理员  应添加家长的学生  学生
	3.新申请  老师 管理员  和应添加家长的学生 学生 家长
	4. 老师  管理员   学生 家长
 */
public class UserAdapter extends BaseAdapter implements SectionIndexer{
	  /**
	   * Used to inflate rows, open the local database and convert dp to pixels.
	   */
	  private Context context;
	  /**
	   * Members shown below the summary rows, read by index; entries with the same first sort
	   * character need to be next to each other for each group to get a single label.
	   */
	  private List<UserMessage> stuAndLea;
	  /**
	   * A value of 0 removes the new-application summary row and shifts every later row up by one.
	   */
	  private int newJoin;//新申请
	  private int teachers;//老师
	  /**
	   * A value of 0 removes the summary row for students who still need a parent.
	   */
	  private int stuNoParNu;//应添加家长的学生
	  /**
	   * When this and teachers are both 0, no summary rows are shown at all, not even the teacher
	   * and administrator rows.
	   */
	  private int adminSize;//管理员
	  private ImageLoader imageLoader;
	  private FinalDb db;
	  private DisplayImageOptions imgOptions;
	  public UserAdapter(Context context, List<UserMessage> stuAndLea, int newJoin,int teachers
			  ,int stuNoParNu,int adminSize) {
	    this.context = context;
	    this.stuAndLea = stuAndLea;
	    this.newJoin=newJoin;
	    this.teachers=teachers;
	    this.stuNoParNu=stuNoParNu;
	    this.adminSize=adminSize;
	    this.imageLoader=BanJiaApplication.getImageLoader();
	    this.imgOptions=BanJiaApplication.getHeadImgOptions();
	    // Opens the local database queried on each member row to decide whether the invite button
	    // is shown.
	    db=FinalDb.create(context);
	  }
	  /**
	   * Replaces the list and all four counts together before refreshing, because getCount and
	   * getView read both and a mismatch would map positions to the wrong members.
	   */
	  public void updateListView(List<UserMessage> stuAndLea,int newJoin,int teachers
			  ,int stuNoParNu,int adminSize) {
	    this.stuAndLea = stuAndLea;
	    this.newJoin=newJoin;
	    this.teachers=teachers;
	    this.stuNoParNu=stuNoParNu;
	    this.adminSize=adminSize;
	    notifyDataSetChanged();
	  }
	  /**
	   * Adds the number of summary rows to the member count. It starts from four summary rows and
	   * drops one for each optional group that is empty. For example, newJoin=0, stuNoParNu=3,
	   * teachers=2 and 10 members gives 4-1=3 summary rows and 13 rows in all. When teachers and
	   * adminSize are both 0, the count is just the list size.
	   */
	  public int getCount() {
		int length=4;
		if(newJoin==0){
			length=length-1;
		}
		if(stuNoParNu==0){
			length=length-1;
		}
		  if(teachers==0&&adminSize==0){
			  length=stuAndLea.size();
			}else{
				length=stuAndLea.size()+length;
			}
	    return length;
	  }
	  /**
	   * Returns null for every position, so row data is reached only inside getView and the click
	   * listeners.
	   */
	  public Object getItem(int position) {
	    return null;
	  }
	  public long getItemId(int position) {
	    return position;
	  }
	  @SuppressLint("InflateParams")
	  public View getView(int position, View convertView, ViewGroup parent) {
	    // Reuses the holder stored in the view's tag so the child views are not looked up again
	    // when a row is recycled.
	    ViewHolder viewHolder = null;
	    if (convertView == null) {
	      viewHolder = new ViewHolder();
	      convertView = LayoutInflater.from(context).inflate(R.layout.item_member,
	          null);
	      viewHolder.name = (TextView) convertView.findViewById(R.id.name);
	      viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
	      viewHolder.tv_extra=(TextView) convertView.findViewById(R.id.tv_extra);
	      viewHolder.iv_head=(RoundAngleImageView) convertView.findViewById(R.id.iv_head);
	      viewHolder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
	      viewHolder.iv_color=convertView.findViewById(R.id.iv_color);
	      viewHolder.bt_invite=(ImageButton) convertView.findViewById(R.id.bt_invite);
	      convertView.setTag(viewHolder);
	    } else {
	      viewHolder = (ViewHolder) convertView.getTag();
	    }
	    // Stays null on summary rows; their clicks are routed by the row's name text instead.
	    UserMessage cliclUser=null;
	    // Resets the parts that other row types change, because a recycled view may still carry
	    // the image, colour block, button or padding of the row it showed before.
	    viewHolder.iv_head.setVisibility(View.VISIBLE);
	    viewHolder.iv_color.setVisibility(View.GONE);
	    viewHolder.bt_invite.setVisibility(View.GONE);
	    viewHolder.tv_title.setPadding(0, 0, 0, 0);//看情况修正的
	    /*该条目所属的组的显示
         * 老师 管理员 应添加家长的学生  学生等
         * 该条目在组中时位于的p 和组的初始位置对应
         * */
		if(teachers==0&&adminSize==0){
			UserMessage user = stuAndLea.get(position);
			cliclUser=stuAndLea.get(position);
			// 当前位置的排序字母的ASCII码
			int section = getSectionForPosition(position);
			// 第一个出现该字母开头的item，则获取字母并显示，否则隐藏textview,其实就是只显示每一组的首字母
			if (position == getPositionForSection(section)) {
				viewHolder.catalog.setVisibility(View.VISIBLE);
				viewHolder.catalog.setText(user.getSortLetters());
				// The class-officer group gets a different label background from the other groups.
				if(user.getSortLetters().equals("班干部")){
					viewHolder.catalog.setBackgroundResource(R.color.colgre);
				}else{
					viewHolder.catalog.setBackgroundResource(R.color.cold5);
				}
			} else {
				viewHolder.catalog.setVisibility(View.GONE);
			}
			//查找与该成员关联的记录，没有且当前用户身份为2时显示邀请按钮
			List<UserMessage> par=db.findAllByWhere(UserMessage.class, "u_id=\""+
				BanJiaApplication.u_id+"\" and c_id=\""+ClassRoomActivity.classid+"\" and re_id=\""+
				user.get_id()+"\"");
			if((par==null||par.isEmpty())&&ClassRoomActivity.admin==2){
				viewHolder.bt_invite.setVisibility(View.VISIBLE);
				// Adds 86dp of right padding to the title to leave room for the visible invite
				// button.
				viewHolder.tv_title.setPadding(0, 0, Utils.dip2px(context, 86), 0);
			}else{
				viewHolder.bt_invite.setVisibility(View.GONE);
				viewHolder.tv_title.setPadding(0, 0, 0, 0);
			}
			viewHolder.name.setText(user.getName());
			viewHolder.tv_title.setText(user.getTitle());
			// The head image URL is the shared prefix joined with the member's icon path, loaded
			// with the shared head-image options.
			imageLoader.displayImage(Constant.UrlTop+user.getImg_icon(), viewHolder.iv_head, imgOptions,
									new MyImageLoaderListener());
		    	
		}else{
			// Selects one of the four summary layouts. Teachers and administrators always have
			// rows here, while new applications and students needing a parent only have rows when
			// their count is non-zero.
			if(newJoin==0){
				//如果该条目中没有应添加家长的学生
				if(stuNoParNu==0){
					if(position==0){
						viewHolder.catalog.setVisibility(View.GONE);
						viewHolder.name.setText("老师");
						// The count is coloured green in the HTML, followed by the person unit.
						viewHolder.tv_title.setText(Html.fromHtml("<font color=\"#40c46d\">"+teachers+"</font>人"));
						viewHolder.iv_head.setImageResource(R.drawable.icon_teachers);
					}else if(position==1){
						viewHolder.catalog.setVisibility(View.GONE);
						viewHolder.name.setText("管理员");
						viewHolder.tv_title.setText(Html.fromHtml("<font color=\"#40c46d\">"+adminSize+"</font>人"));
						viewHolder.iv_head.setImageResource(R.drawable.icon_admin);
					}else{
						// Two summary rows come first, so list index = position - 2. For example,
						// position 5 shows stuAndLea.get(3), and the grouping check uses that same
						// shifted index.
						UserMessage user = stuAndLea.get(position-2);
						cliclUser=stuAndLea.get(position-2);
						// 当前位置的排序字母的ASCII码
						int section = getSectionForPosition(position-2);
						// 第一个出现该字母开头的item，则获取字母并显示
						if (position-2 == getPositionForSection(section)) {
							viewHolder.catalog.setVisibility(View.VISIBLE);
							viewHolder.catalog.setText(user.getSortLetters());
							if(user.getSortLetters().equals("班干部")){
								viewHolder.catalog.setBackgroundResource(R.color.colgre);
							}else{
								viewHolder.catalog.setBackgroundResource(R.color.cold5);
							}
						} else {
							viewHolder.catalog.setVisibility(View.GONE);
						}
						//查找与该成员关联的记录，没有且当前用户身份为2时显示邀请按钮
						List<UserMessage> par=db.findAllByWhere(UserMessage.class, "u_id=\""+
								BanJiaApplication.u_id+"\" and c_id=\""+ClassRoomActivity.classid+"\" and re_id=\""+
								user.get_id()+"\"");
						if((par==null||par.isEmpty())&&ClassRoomActivity.admin==2){
							viewHolder.bt_invite.setVisibility(View.VISIBLE);
							viewHolder.tv_title.setPadding(0, 0, Utils.dip2px(context, 86), 0);
						}else{
							viewHolder.bt_invite.setVisibility(View.GONE);
							viewHolder.tv_title.setPadding(0, 0, 0, 0);
						}
						viewHolder.name.setText(user.getName());
						viewHolder.tv_title.setText(user.getTitle());
						imageLoader.displayImage(Constant.UrlTop+user.getImg_icon(), viewHolder.iv_head, imgOptions,
								new MyImageLoaderListener());
					}
				}else{
					if(position==0){
						viewHolder.catalog.setVisibility(View.GONE);
						viewHolder.name.setText("老师");
						viewHolder.tv_title.setText(Html.fromHtml("<font color=\"#40c46d\">"+teachers+"</font>人"));
						viewHolder.iv_head.setImageResource(R.drawable.icon_teachers);
					}else if(position==1){
						viewHolder.catalog.setVisibility(View.GONE);
						viewHolder.name.setText("管理员");
						viewHolder.tv_title.setText(Html.fromHtml("<font color=\"#40c46d\">"+adminSize+"</font>人"));
						viewHolder.iv_head.setImageResource(R.drawable.icon_admin);
					}else if(position==2){
						viewHolder.catalog.setVisibility(View.GONE);
						viewHolder.name.setText("应添加家长的学生");
						viewHolder.tv_title.setText(Html.fromHtml("<font color=\"#40c46d\">"+stuNoParNu+"</font>人"));
						// This summary row shows a red colour block instead of a head image.
						viewHolder.iv_head.setVisibility(View.GONE);
						viewHolder.iv_color.setVisibility(View.VISIBLE);
						viewHolder.iv_color.setBackgroundResource(R.drawable.bac_red);
					}else{
						// Three summary rows come before the members here, so the offset is 3.
						UserMessage user = stuAndLea.get(position-3);
						cliclUser=stuAndLea.get(position-3);
						// 当前位置的排序字母的ASCII码
						int section = getSectionForPosition(position-3);
						// 第一个出现该字母开头的item，则获取字母并显示，否则隐藏textview,其实就是只显示每一组的首字母
						if (position-3 == getPositionForSection(section)) {
							viewHolder.catalog.setVisibility(View.VISIBLE);
							viewHolder.catalog.setText(user.getSortLetters());
							if(user.getSortLetters().equals("班干部")){
								viewHolder.catalog.setBackgroundResource(R.color.colgre);
							}else{
								viewHolder.catalog.setBackgroundResource(R.color.cold5);
							}
						} else {
							viewHolder.catalog.setVisibility(View.GONE);
						}
						//查找与该成员关联的记录，没有且当前用户身份为2时显示邀请按钮
						List<UserMessage> par=db.findAllByWhere(UserMessage.class, "u_id=\""+
								BanJiaApplication.u_id+"\" and c_id=\""+ClassRoomActivity.classid+"\" and re_id=\""+
								user.get_id()+"\"");
						if((par==null||par.isEmpty())&&ClassRoomActivity.admin==2){
							viewHolder.bt_invite.setVisibility(View.VISIBLE);
							viewHolder.tv_title.setPadding(0, 0, Utils.dip2px(context, 86), 0);
						}else{
							viewHolder.bt_invite.setVisibility(View.GONE);
							viewHolder.tv_title.setPadding(0, 0, 0, 0);
						}
						viewHolder.name.setText(user.getName());
						viewHolder.tv_title.setText(user.getTitle());
						imageLoader.displayImage(Constant.UrlTop+user.getImg_icon(), viewHolder.iv_head, imgOptions,
								new MyImageLoaderListener());
					}
				}
			}else{
				//如果该条目中没有应添加家长的学生
				if(stuNoParNu==0){
					// With new applications present, the new-application row comes first, and the
					// teacher and administrator rows move down to positions 1 and 2.
					if(position==0){
						viewHolder.catalog.setVisibility(View.GONE);
						viewHolder.name.setText("新申请");
						viewHolder.tv_title.setText(Html.fromHtml("<font color=\"#40c46d\">"+newJoin+"</font>人"));
						viewHolder.iv_head.setVisibility(View.VISIBLE);
						viewHolder.iv_head.setImageResource(R.drawable.icon_friend);
						viewHolder.iv_color.setVisibility(View.GONE);
					}else if(position==1){
						viewHolder.catalog.setVisibility(View.GONE);
						viewHolder.name.setText("老师");
						viewHolder.tv_title.setText(Html.fromHtml("<font color=\"#40c46d\">"+teachers+"</font>人"));
						viewHolder.iv_head.setImageResource(R.drawable.icon_teachers);
					}else if(position==2){
						viewHolder.catalog.setVisibility(View.GONE);
						viewHolder.name.setText("管理员");
						viewHolder.tv_title.setText(Html.fromHtml("<font color=\"#40c46d\">"+adminSize+"</font>人"));
						viewHolder.iv_head.setImageResource(R.drawable.icon_admin);
					}else{
						// New-application, teacher and administrator rows come first, so the
						// offset is 3 in this layout as well.
						UserMessage user = stuAndLea.get(position-3);
						cliclUser=stuAndLea.get(position-3);
						// 当前位置的排序字母的ASCII码
						int section = getSectionForPosition(position-3);
						// 第一个出现该字母开头的item，则获取字母并显示，否则隐藏textview
						if (position-3 == getPositionForSection(section)) {
							viewHolder.catalog.setVisibility(View.VISIBLE);
							viewHolder.catalog.setText(user.getSortLetters());
							if(user.getSortLetters().equals("班干部")){
								viewHolder.catalog.setBackgroundResource(R.color.colgre);
							}else{
								viewHolder.catalog.setBackgroundResource(R.color.cold5);
							}
						} else {
							viewHolder.catalog.setVisibility(View.GONE);
						}
						//查找与该成员关联的记录，没有且当前用户身份为2时显示邀请按钮
						List<UserMessage> par=db.findAllByWhere(UserMessage.class, "u_id=\""+
								BanJiaApplication.u_id+"\" and c_id=\""+ClassRoomActivity.classid+"\" and re_id=\""+
								user.get_id()+"\"");
						if((par==null||par.isEmpty())&&ClassRoomActivity.admin==2){
							viewHolder.bt_invite.setVisibility(View.VISIBLE);
							viewHolder.tv_title.setPadding(0, 0, Utils.dip2px(context, 86), 0);
						}else{
							viewHolder.bt_invite.setVisibility(View.GONE);
							viewHolder.tv_title.setPadding(0, 0, 0, 0);
						}
						viewHolder.name.setText(user.getName());
						viewHolder.tv_title.setText(user.getTitle());
						imageLoader.displayImage(Constant.UrlTop+user.getImg_icon(), viewHolder.iv_head, imgOptions,
								new MyImageLoaderListener());
					}
				}else{
					// All four summary rows are present, so members start at position 4.
					if(position==0){
						viewHolder.catalog.setVisibility(View.GONE);
						viewHolder.name.setText("新申请");
						viewHolder.tv_title.setText(Html.fromHtml("<font color=\"#40c46d\">"+newJoin+"</font>人"));
						viewHolder.iv_head.setVisibility(View.VISIBLE);
						viewHolder.iv_head.setImageResource(R.drawable.icon_friend);
						viewHolder.iv_color.setVisibility(View.GONE);
					}else if(position==1){
						viewHolder.catalog.setVisibility(View.GONE);
						viewHolder.name.setText("老师");
						viewHolder.tv_title.setText(Html.fromHtml("<font color=\"#40c46d\">"+teachers+"</font>人"));
						viewHolder.iv_head.setImageResource(R.drawable.icon_teachers);
					}else if(position==2){
						viewHolder.catalog.setVisibility(View.GONE);
						viewHolder.name.setText("管理员");
						viewHolder.tv_title.setText(Html.fromHtml("<font color=\"#40c46d\">"+adminSize+"</font>人"));
						viewHolder.iv_head.setImageResource(R.drawable.icon_admin);
					}else if(position==3){
						viewHolder.catalog.setVisibility(View.GONE);
						viewHolder.name.setText("应添加家长的学生");
						viewHolder.tv_title.setText(Html.fromHtml("<font color=\"#40c46d\">"+stuNoParNu+"</font>人"));
						viewHolder.iv_head.setVisibility(View.GONE);
						viewHolder.iv_color.setVisibility(View.VISIBLE);
						viewHolder.iv_color.setBackgroundResource(R.drawable.bac_red);
					}else{
						// Offset 4: position 4 maps to the first member in stuAndLea.
						UserMessage user = stuAndLea.get(position-4);
						cliclUser=stuAndLea.get(position-4);
						// 当前位置的排序字母的ASCII码
						int section = getSectionForPosition(position-4);
						// 第一个出现该字母开头的item，则获取字母并显示，否则隐藏textview,其实就是只显示每一组的首字母
						if (position-4 == getPositionForSection(section)) {
							viewHolder.catalog.setVisibility(View.VISIBLE);
							viewHolder.catalog.setText(user.getSortLetters());
							if(user.getSortLetters().equals("班干部")){
								viewHolder.catalog.setBackgroundResource(R.color.colgre);
							}else{
								viewHolder.catalog.setBackgroundResource(R.color.cold5);
							}
						} else {
							viewHolder.catalog.setVisibility(View.GONE);
						}
						//查找与该成员关联的记录，没有且当前用户身份为2时显示邀请按钮
						List<UserMessage> par=db.findAllByWhere(UserMessage.class, "u_id=\""+
								BanJiaApplication.u_id+"\" and c_id=\""+ClassRoomActivity.classid+"\" and re_id=\""+
								user.get_id()+"\"");
						if((par==null||par.isEmpty())&&ClassRoomActivity.admin==2){
							viewHolder.bt_invite.setVisibility(View.VISIBLE);
							viewHolder.tv_title.setPadding(0, 0, Utils.dip2px(context, 86), 0);
						}else{
							viewHolder.bt_invite.setVisibility(View.GONE);
							viewHolder.tv_title.setPadding(0, 0, 0, 0);
						}
						viewHolder.name.setText(user.getName());
						viewHolder.tv_title.setText(user.getTitle());
						imageLoader.displayImage(Constant.UrlTop+user.getImg_icon(), viewHolder.iv_head, imgOptions,
								new MyImageLoaderListener());
					}
				}
			}
		}
		// New listeners are attached on every bind so that clicks use the user bound this time,
		// not the user a recycled view showed earlier.
		viewHolder.bt_invite.setOnClickListener(new MyOnClickListener(cliclUser,1));
		convertView.setOnClickListener(new MyOnClickListener(cliclUser,2));
		return convertView;
	  }
	  
	  
	  /**
	   * Type 1 handles the invite button and type 2 handles a tap on the whole row.
	   */
	  public class MyOnClickListener implements View.OnClickListener{
		  private UserMessage cliclUser;
		  private int type;
		  public MyOnClickListener(UserMessage cliclUser,int type){
			  this.cliclUser=cliclUser;
			  this.type=type;
		  }
		@Override
		public void onClick(View v) {
			if(type==1){
				// Only the name is copied into the UserSelf passed to the invite screen.
				UserSelf user = new UserSelf();
				user.setR_name(cliclUser.getName());
				ClassRoomActivity.changeFragment(new InviteParentFragment(user));
			}else{
				// Reads the row's shown name to tell summary rows apart, so a member whose name
				// equals one of these labels would also open that summary screen.
				TextView tv_name = (TextView) v.findViewById(R.id.name);
				String name = tv_name.getText().toString().trim();
				if(name.equals("新申请")){
					ClassRoomActivity.changeFragment(new ApplyUserFragment());
				}else if(name.equals("老师")){
					ClassRoomActivity.changeFragment(new TeachersFragment());
				}else if(name.equals("管理员")){
					// The same fragment serves both lists, with 1 for administrators and 2 for
					// students who still need a parent.
					ClassRoomActivity.changeFragment(new ManagerAndNoPar(1));
				}else if(name.equals("应添加家长的学生")){
					ClassRoomActivity.changeFragment(new ManagerAndNoPar(2));
				}else{//学生和家长
					// The role string "students" opens the profile with 3; any other role opens it
					// with 4. Both pass the member's title along.
					if(cliclUser.getRole().equals("students")){
						ClassRoomActivity.changeFragment(new SelfFragment(cliclUser, 3, cliclUser.getTitle()));
					}else{
						ClassRoomActivity.changeFragment(new SelfFragment(cliclUser, 4, cliclUser.getTitle()));
					}
					
				}
			}
		}
	  }
	 
	  /**
	   * Holds the child views of one inflated row so recycled rows skip the findViewById lookups.
	   */
	  static final class ViewHolder {
	    TextView catalog;
	    TextView name;
	    TextView tv_extra;
	    RoundAngleImageView iv_head;
	    TextView tv_title;
	    View iv_color;
	    Button bt_invite;
	  }

	  /**
	   * Returns the first character of the sort letters at this list index, as an int, without
	   * changing its case.
	   */
	  @Override
	  public int getSectionForPosition(int position) {
	    return stuAndLea.get(position).getSortLetters().charAt(0);
	  }
	  /**
	   * Scans from the start and returns the first list index whose upper-cased first sort
	   * character equals section, or -1 when none matches. getView shows a group label only when
	   * this index equals the row's own index. For example, with sort letters "A","A","B", index 2
	   * is the first "B", so only indices 0 and 2 show a label.
	   */
	  @Override
	  public int getPositionForSection(int section) {
	    for (int i = 0; i < stuAndLea.size(); i++) {
	      String sortStr = stuAndLea.get(i).getSortLetters();
	      char firstChar = sortStr.toUpperCase().charAt(0);
	      if (firstChar == section) {
	        return i;
	      }
	    }
	    return -1;
	  }

	  /**
	   * 提取英文的首字母，非英文字母用#代替。
	   */
	  @SuppressLint("DefaultLocale") private String getAlpha(String str) {
	    // Takes the first character after trimming and upper-cases it. For example, "li" gives
	    // "L", while a non-Latin first character gives "#". A blank string throws, because there
	    // is no character to take.
	    String sortStr = str.trim().substring(0, 1).toUpperCase();
	    if (sortStr.matches("[A-Z]")) {
	      return sortStr;
	    } else {
	      return "#";
	    }
	  }
	  /**
	   * No section array is provided; this adapter uses only the two position and section lookups
	   * above.
	   */
	  @Override
	  public Object[] getSections() {
	    return null;
	  }

	}
