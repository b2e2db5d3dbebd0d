/*
 * Builds Android Dialog objects for the app: a waiting box, a network notice, confirm, input and
 * picture dialogs, a bottom option sheet, a bubble anchored above a tapped view, and full-width
 * guide overlays. Each factory inflates a layout, wires its buttons to a caller-supplied callback
 * that runs before the dialog is dismissed, then sets window gravity, width and y offset from
 * Utils screen measurements. The returned dialogs are not shown, so the caller must call show();
 * newVersion is the exception and shows its own. Only the waiting dialog is kept in the static
 * field, where getWD can reach it.
 */
package com.norvevia.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.activity.R;
import com.norvevia.entity.UserClass;
import com.norvevia.view.ImageButton;

/**
 * 获取提示框
 *
 */
public class DialogUtil {
	/**
	 * Holds the dialog from the most recent getWaitDialog call. Each call replaces it, and it
	 * stays null until the first call.
	 */
	private static Dialog dialog;



	//等待提示圈加载动画
	public static Dialog getWaitDialog(Context context,String text) {
		dialog = new Dialog(context,R.style.DialogHD);
		dialog.setContentView(R.layout.firset_dialog_view);
		dialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		int sx = Utils.getSecreenWidth(context);
		// Width and height are both 40% of the screen width, so the box is square; on a 1080 px
		// wide screen it is 432 × 432 px.
		lp.width = (int) (0.4 * sx);
		lp.height = (int) (0.4 * sx);
		TextView titleTxtv = (TextView) dialog.findViewById(R.id.tvLoad);
		// The caller's text gets "..." appended, so "加载" is shown as "加载...".
		titleTxtv.setText(text+"...");
		return dialog;
	}

	/**
	 * Gives code that did not create the waiting dialog a way to dismiss it. It returns null if
	 * getWaitDialog has never run, and only the latest waiting dialog once it has.
	 */
	public static Dialog getWD() {
		return dialog;
	}
	/**
	 * 设置网络提示框
	 * @param context
	 * @return
	 */
	public static Dialog getNetDialog(
			Context context) {
		View view = View.inflate(context, R.layout.dialog_net, null);

		// This local shadows the static field, so getWD never returns a network dialog.
		Dialog dialog = new Dialog(context,R.style.DialogTra);

		dialog.setContentView(view);

		// TOP gravity pins the notice to the top edge, and the next two calls let both the back
		// key and an outside touch close it.
		dialog.getWindow().setGravity(Gravity.TOP);

		dialog.setCancelable(true);

		dialog.setCanceledOnTouchOutside(true);
		return dialog ;
	}
	/**
	 * 确认对话框
	 */
	public static Dialog confirmDialog(final Context context,
			String content,String txtOk,String txtCancle, 
			final ConfirmDialog callBack) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.confirm_dialog, null);
		final Dialog dialog = new Dialog(context,R.style.Dialog);
		
		// requestWindowFeature has to come before setContentView, because Android throws once
		// content has been added. These two calls cannot be swapped.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 自定义View
		dialog.setContentView(view);

		// 得到控件
		Button btnOk = (ImageButton) view.findViewById(R.id.btnOk);
		// Both casts need the layout's buttons to be the app's ImageButton view; any other widget
		// type throws ClassCastException here.
		Button btnCancle = (ImageButton) view.findViewById(R.id.btnCancle);
		TextView txt = (TextView) view.findViewById(R.id.dialogContent);

		// 为两个按钮赋予监听器
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so it still sees the dialog on screen. If the
				// callback throws, dismiss is skipped and the dialog stays open.
				callBack.onOKClick();
				dialog.dismiss();

			}
		});
		btnCancle.setText(txtCancle);
		btnOk.setText(txtOk);
		btnCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callBack.onCancleClick();
				dialog.dismiss();

			}
		});

		txt.setText(content);
		// 对话框垂直居中显示
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();

		// 宽度占屏幕宽度80%
		p.width = (int) (Utils.getSecreenWidth(context) * 0.8);
		// Under CENTER_VERTICAL gravity, y is an offset from the centred position, so -70 raises
		// the dialog 70 px above centre.
		p.y = -70;
		// Writing the params back applies the width and offset together; on a 1080 px screen the
		// width becomes 864 px, with the cast dropping any fraction.
		dialogWindow.setAttributes(p);
		return dialog;
	}



    /**
     * 系统对话框类型的确认对话框
     */
    public static Dialog receiveDialog(final Context context,
                                          String content,String txtOk,String txtCancle,
                                          final ConfirmDialog callBack) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.confirm_dialog, null);
        final Dialog dialog = new Dialog(context,R.style.Dialog);

        // This window type is the only difference from confirmDialog. Layout, button wiring,
        // callback order and placement are the same.
        dialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 自定义View
        dialog.setContentView(view);

        // 得到控件
        Button btnOk = (ImageButton) view.findViewById(R.id.btnOk);
        Button btnCancle = (ImageButton) view.findViewById(R.id.btnCancle);
        TextView txt = (TextView) view.findViewById(R.id.dialogContent);

        // 为两个按钮赋予监听器
        btnOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // As in confirmDialog, the callback fires first and the dialog is dismissed
                // afterwards.
                callBack.onOKClick();
                dialog.dismiss();

            }
        });
        btnCancle.setText(txtCancle);
        btnOk.setText(txtOk);
        btnCancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                callBack.onCancleClick();
                dialog.dismiss();

            }
        });

        txt.setText(content);
        // 对话框垂直居中显示
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();

        // 宽度占屏幕宽度80%
        p.width = (int) (Utils.getSecreenWidth(context) * 0.8);
        p.y = -70;
        dialogWindow.setAttributes(p);
        return dialog;
    }


	/**
	 * 图片对话框
	 */
	public static Dialog pictureDialog(final Context context,
			Bitmap bitmap,String title) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.picture_dialog, null);
		final Dialog dialog = new Dialog(context,R.style.Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 自定义View
		dialog.setContentView(view);

		// 得到控件
		TextView tit=(TextView) view.findViewById(R.id.title);
		ImageView iv_img=(ImageView) view.findViewById(R.id.iv_img);

		// No buttons or listeners are wired here, so closing is left to the caller or to the
		// standard dialog cancel behaviour.
		tit.setText(title);
		iv_img.setImageBitmap(bitmap);

		// 对话框垂直居中显示
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();

		// 宽度占屏幕宽度80%
		p.width = (int) (Utils.getSecreenWidth(context) * 0.8);
		p.y = -70;
		dialogWindow.setAttributes(p);
		return dialog;
	}
	
	
	/**
	 * 输入框
	 */
	public static Dialog inputDialog(final Context context,
			String content,String button1,String button2, final String why ,final String[] forbiddenList,final InputCallBack callBack,final int min,final int max) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.input_dialog, null);
		final Dialog dialog = new Dialog(context,R.style.Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 自定义View
		dialog.setContentView(view);

		// 得到控件
		Button btnOk = (ImageButton) view.findViewById(R.id.btnOk);
		Button btnCancle = (ImageButton) view.findViewById(R.id.btnCancle);
		TextView txt = (TextView) view.findViewById(R.id.dialogContent);
		final EditText et_input = (EditText) view.findViewById(R.id.et_input);

		txt.setText(content);
		btnOk.setText(button1);
		btnCancle.setText(button2);
		
		// 为两个按钮赋予监听器
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read and trimmed at click time. This local shadows the content
				// parameter that supplied the label.
				String content = et_input.getText().toString().trim();
				// The checks run in order (blank, then too short, then too long), and the first
				// failure shows its toast and leaves the dialog open. With min 2 and max 10, "a"
				// is too short, and "  ab " trims to "ab" and passes.
				if(StringUtils.isBlank(content)){
					Utils.showShortToast("输入内容不能为空！");
				}else if(content.length() < min){
					Utils.showShortToast("输入内容不能小于"+min+"个字符！");
				}else if(content.length() > max){
					Utils.showShortToast("输入内容不能大于"+max+"个字符！");
				}else{
					// The forbidden-word check runs only when why is non-null. It compares the
					// trimmed text exactly and case-sensitively, and on the first match it toasts
					// why and returns with the dialog still open.
					if (why != null) {
						for (int i = 0; i < forbiddenList.length; i++) {
							if(content.equals(forbiddenList[i])){
								Utils.showShortToast(why);
								return;
							}
						}
					}
					// Only text that passed every check reaches the callback, and the dialog
					// closes after it.
					callBack.onOKClick(content);
					dialog.dismiss();
				}
			}
		});
		btnCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel skips all validation and discards whatever was typed.
				callBack.onCancleClick();
				dialog.dismiss();

			}
		});

		// 对话框垂直居中显示
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();

		// 宽度占屏幕宽度80%
		p.width = (int) (Utils.getSecreenWidth(context) * 0.8);
		p.y = -70;
		dialogWindow.setAttributes(p);
		return dialog;
	}
	

	
	/**
	 * 跟随控件位置的按钮弹出框
	 */
	public static Dialog bubbleBtn(final Context context,String button1,String button2,View clickview,
								   final TwoButtonCallBack callBack) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(
				R.layout.bubble_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.DialogTra);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		//单击外围能取消
		dialog.setCanceledOnTouchOutside(true);
		LinearLayout layout_btn=(LinearLayout)view.findViewById(R.id.layout_btn);
		RelativeLayout layout_bac=(RelativeLayout)view.findViewById(R.id.layout_bac);
		Button btn_left=(ImageButton) view.findViewById(R.id.btn_left);
		Button btn_right=(ImageButton) view.findViewById(R.id.btn_right);
		Button btn_one=(ImageButton) view.findViewById(R.id.btn_one);
		
		//填充数据
		if(TextUtils.isEmpty(button2)){
			btn_one.setText(button1);
			btn_one.setVisibility(View.VISIBLE);
			layout_btn.setVisibility(View.GONE);
		}else{
			btn_left.setText(button1);
			btn_right.setText(button2);
			btn_one.setVisibility(View.GONE);
			layout_btn.setVisibility(View.VISIBLE);
		}
		

		// 为按钮赋予监听器
		layout_bac.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the background closes the bubble without calling either callback.
				dialog.dismiss();
			}
		});
		
		btn_one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// btn_one and btn_left both report onButton1Click, so the caller gets the same
				// event in either mode.
				callBack.onButton1Click();
				dialog.dismiss();
			}
		});
		
		btn_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callBack.onButton1Click();
				dialog.dismiss();
			}
		});

		btn_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callBack.onButton2Click();
				dialog.dismiss();
			}
		});

		
		// With BOTTOM gravity, params.y below is measured upward from the bottom edge of the
		// screen.
		dialog.getWindow().setGravity(Gravity.BOTTOM);//基础弹框从下方弹出
		int[] location = new int[2];
		clickview.getLocationOnScreen(location);//获取控件在屏幕上的位置
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();//获取Dialog对应窗口的参数
		int bott=0;
		// When the device has no permanent menu key, the value from Utils.getStateHeight is
		// subtracted from the offset.
		if(!Utils.hasPermanentMenuKey(context)){
			bott=Utils.getStateHeight(context);
		}
		// Worked example: with screen height 1920, view top at 1500 and bott 0, y is 420, so the
		// bubble's bottom edge sits at 1500, directly above the view. With bott 100, y is 320 and
		// the bubble sits 100 px lower.
		params.y=Utils.getSecreenHeight(context)-location[1]-bott;//受控件的y值影响
		dialog.getWindow().setAttributes(params);//使配置生效
		return dialog;
	}
	
	
	
	/**
	 * 新版本
	 */
	public static void newVersion(final Context context,
			String content, final String link) {
		// OK starts the download service and cancel does nothing. confirmDialog dismisses the
		// dialog after either callback.
		Dialog dialog = confirmDialog(context, content, "立即下载", "下次再说", new ConfirmDialog() {

			@Override
			public void onOKClick() {
				Intent intent = new Intent();
				intent.setAction("com.norvevia.service.versionservice");// service的action
				// Setting the package makes the service intent target this app only; newer Android
				// releases reject implicit service intents.
				intent.setPackage(context.getPackageName());
				// The download link reaches the service under the "url" extra.
				intent.putExtra("url", link);
				context.startService(intent);
			}

			@Override
			public void onCancleClick() {

			}
		});
		// Unlike the other factories, this method shows the dialog itself and does not return it.
		dialog.show();
	}
	
	//选择时间的dialog
	public static Dialog selectYearDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.year_dialog, null);
		final Dialog dialog = new Dialog(context,R.style.Dialog);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 自定义View
		dialog.setContentView(view);

		DatePicker dp_year=(DatePicker) view.findViewById(R.id.dp_year);
		// The null check covers layouts without dp_year. The nested lookup depends on the
		// DatePicker's internal view tree: its first child must be a ViewGroup, and the first
		// child of that is hidden. Any other structure throws here.
		if(dp_year!=null){
			// 隐藏日期选择器内部的第一个子控件
			((ViewGroup)dp_year.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
		}

		// 对话框垂直居中显示
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();

		// 宽度占屏幕宽度80%
		p.width = (int) (Utils.getSecreenWidth(context) * 0.8);
		p.y = -70;
		dialogWindow.setAttributes(p);
		return dialog;
	}
	
	/**
	 * 底部弹出的两个选项和取消按钮
	 * 
	 */
	public static Dialog MoreTwoDialog(final Context context,String button1,String button2,final ThreeButtonCallBack callBack) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.more_two_dialog, null);
		final Dialog dialog= new Dialog(context,R.style.Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
        Button buttonO = (ImageButton) view.findViewById(R.id.btn_one);
        Button buttonT = (ImageButton) view.findViewById(R.id.btn_two);
        Button buttonC = (ImageButton) view.findViewById(R.id.btn_cancel);
		// A null or empty label hides that option. Both can be hidden, leaving only the cancel
		// button.
		if(TextUtils.isEmpty(button1)){
			buttonO.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(button2)){
			buttonT.setVisibility(View.GONE);
		}

		buttonO.setText(button1);
		buttonT.setText(button2);
		buttonO.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callBack.onButton1Click();
				dialog.dismiss();
			}
		});
		buttonT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callBack.onButton2Click();
				dialog.dismiss();
			}
		});
		buttonC.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only dismisses; no callback method is called.
				dialog.dismiss();
			}
		});

		// 定制对话框在最下方显示
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();

		// 宽度
		p.width = Utils.getSecreenWidth(context)*1;
		// Under BOTTOM gravity a y of 0 sits flush on the bottom edge, and the width above spans
		// the full screen, for example 1080 px.
		p.y=0;
		dialogWindow.setAttributes(p);
		return dialog;
	}



	/**
	 * 引导提示对话框
	 * 设置dialog的宽度为全屏
	 * 
	 */
	public static Dialog promptDialog(final Context context, int type, final UserClass userclass) {
		int layout;
		// Type values 1 to 8 each pick a guide layout. Every one of those layouts must contain
		// tv_but, because it is looked up and wired for every type.
		switch (type) {
		case 1:
			layout=R.layout.prompt_menue;
			break;
		case 2:
			layout=R.layout.prompt_homedo;
			break;
		case 3:
			layout=R.layout.prompt_pushlog;
			break;
		case 4:
			layout=R.layout.prompt_pushnotice;
			break;
		case 5:
			layout=R.layout.prompt_noticewarn;
			break;
		case 6:
			layout=R.layout.prompt_invite;
			break;	
		case 7:
			layout=R.layout.prompt_class;
			break;
			
		case 8:
			layout=R.layout.prompt_self;
			break;
			
		default:
			layout=0;
			break;
		}
		
		
		View view = LayoutInflater.from(context).inflate(
				layout, null);
		TextView tv_but=(TextView) view.findViewById(R.id.tv_but);
		final Dialog dialog= new Dialog(context,R.style.Dialog2);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// 设置点击外围不取消Dialog
		dialog.setCanceledOnTouchOutside(false);
		tv_but.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// tv_but is the only view wired to close the guide, since outside touches are
				// disabled.
				dialog.dismiss();
			}
		});
		//为班级提示填充数据
		if(type==7){
			// Only type 7 reads userclass, and it needs tv_name and tv_membernum in prompt_class
			// plus a non-null userclass. Other types ignore the argument.
			TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
			TextView tv_membernum=(TextView) view.findViewById(R.id.tv_membernum);
			tv_name.setText(userclass.getName());
			// Both counts are wrapped in font tags so they render coloured. For example, 30
			// students and 25 parents give "30名学生25名家长已加入" with 30 and 25 highlighted.
			tv_membernum.setText(Html.fromHtml("<font color=\"#40c46d\">"+userclass.getStudents_num()+"</font>"+"名学生<font color=\"#40c46d\">"+userclass.getParents_num()+"</font>名家长已加入"));
		}

		// 对话框在最上方显示
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.TOP);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();

		// 全屏宽度
		p.width = Utils.getSecreenWidth(context)*1;
		// With TOP gravity and y 0 the overlay sits flush with the top edge, at full screen width.
		p.y=0;
		dialogWindow.setAttributes(p);
		return dialog;
	}
	


	/**
	 * 引导提示对话框，提示位置由left、top决定
	 */
	public static Dialog promptSelfDialog(final Context context, int left, int top, final UserClass userclass) {
		int layout;

		// This is always the same layout that promptDialog uses for type 8.
		layout=R.layout.prompt_self;
		
		View view = LayoutInflater.from(context).inflate(
				layout, null);
		TextView tv_but=(TextView) view.findViewById(R.id.tv_but);
		TextView tv_show=(TextView) view.findViewById(R.id.tv_show);

		// The cast requires tv_show's parent in prompt_self to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_show.getLayoutParams();
		// The margins shift tv_show up and left from the given point. If dip2px returns 10 for 5
		// and 66 for 33, then left 200 and top 400 give margins of 190 and 334.
		params.setMargins(left-Utils.dip2px(context, 5), top-Utils.dip2px(context, 33), 0, 0);
		tv_show.setLayoutParams(params);
		
		final Dialog dialog= new Dialog(context,R.style.Dialog2);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// 设置点击外围不取消Dialog
		dialog.setCanceledOnTouchOutside(false);
		tv_but.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 对话框在最上方显示
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.TOP);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// 全屏宽度
		p.width = Utils.getSecreenWidth(context)*1;
		p.y=0;
		dialogWindow.setAttributes(p);
		return dialog;
	}


	// 自定义弹出对话框
	/**
	 * 确认对话框回调事件
	 * 
	 */
	public interface ConfirmDialog {
		/**
		 * confirmDialog and receiveDialog call this when OK is pressed, before they dismiss.
		 * newVersion starts its download service here.
		 */
		public void onOKClick();

		/**
		 * Only the cancel button triggers this; the back key or an outside touch never reaches it.
		 */
		public void onCancleClick();

	}
	/**
	 * 两个按钮回调事件
	 */
	public interface TwoButtonCallBack {
		/**
		 * bubbleBtn calls this for btn_one in single mode and for btn_left in pair mode.
		 */
		public void onButton1Click();

		/**
		 * Only btn_right calls this, so it fires only when two labels were given.
		 */
		public void onButton2Click();

	}	
	
	/**
	 * 输入框
	 */
	public interface InputCallBack {
		/**
		 * Receives the trimmed text only after it passed the blank, length and forbidden-word
		 * checks.
		 */
		public void onOKClick(String content);

		/**
		 * Called from the cancel button with no validation, and the dialog is dismissed right
		 * after.
		 */
		public void onCancleClick();

	}


	/**
	 * 三个按钮回调事件
	 */
	public interface ThreeButtonCallBack {
		/**
		 * MoreTwoDialog calls this when btn_one is pressed, just before it dismisses.
		 */
		public void onButton1Click();

		/**
		 * MoreTwoDialog calls this when btn_two is pressed, just before it dismisses.
		 */
		public void onButton2Click();

		public void onButton3Click();

	}

}
