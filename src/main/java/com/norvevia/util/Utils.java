/*
 * Static helpers for an Android app: screen size and density conversion, keyboard control, toasts,
 * package and version lookup, QR bitmaps, AMR frame counting, launcher shortcuts and status bar
 * flags. Login state lives in BanJiaApplication static fields and is rebuilt from the
 * "loadMessage" JSON cached in SharedUtils. load and getLoadMes restore that state; noAuth leaves
 * the session and clears the cached JSON. upMenue and hasNewMes read and write the shared
 * BaseListSample.items list, so that list must already be built. isFristHome keeps a HomeWatcher
 * in a static field that stopBroad later stops. Many methods catch exceptions and return a default
 * instead of throwing.
 */
package com.norvevia.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.activity.WelcomeActivity;
import com.norvevia.entity.City;
import com.norvevia.entity.SelfPower;
import com.norvevia.entity.UserClass;
import com.norvevia.mainmenuedraw.BaseListSample;
import com.norvevia.mainmenuedraw.Item;
import com.norvevia.util.net.HttpUrlHelper;
import com.norvevia.view.fullscreenImage.ImagePagerActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Set only by isFristHome and used by stopBroad; it stays null until isFristHome starts
     * watching.
     */
    private static HomeWatcher mHomeWatcher;

    /**
     * Reads the live display metrics from resources, so the width follows the current orientation.
     */
    public static int getSecreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    // 获取屏幕高度
    public static int getSecreenHeight(Context context) {
        // Height in pixels from the same live metrics, so it swaps with the width on rotation.
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        return screenHeight;
    }

    // 隐藏键盘
    public static void hideSoftInput(Context context) {
        // The context must be an Activity with a focused view. A cast failure or a null focus is
        // caught and ignored, so the call quietly does nothing.
        if (context != null) {
            try {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(
                            ((Activity) context).getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e) {
            }
        }
    }

    public static void showSoftInput(Context context) {
        // 弹出键盘
        try {
            // The catch also covers a null manager, which would otherwise throw on the toggle
            // call.
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            // 切换软键盘的开启与关闭状态
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return返回集合长度
     */
    public static <V> int getSize(List<V> sourceList) {

        // Treats a null list as empty, so callers can size-check without a null test.
        return sourceList == null ? 0 : sourceList.size();

    }

    // 判断程序是否在后台运行

    public static boolean isTopActivity(Context cotext) {
        String pkgNameString = cotext.getPackageName();
        ActivityManager am = (ActivityManager) cotext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single most recent task is requested, because only its top activity is
        // compared.
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);

        // Returns true when no task is reported or when the top activity belongs to another
        // package; false means this app is in front.
        return tasksInfo.size() <= 0
                || !pkgNameString.equals(tasksInfo.get(0).topActivity
                .getPackageName());
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The reverse conversion with the same rounding, e.g. 45 px at density 3.0 gives 15.0 +
        // 0.5, which truncates to 15 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    // 登录失效，返回欢迎页
    public static void noAuth(Context context) {
        try {
            // The isWelcome guard keeps repeated auth failures from reopening the welcome screen
            // while it is already shown.
            if (!BanJiaApplication.isWelcome) {
                Intent intent = new Intent(context, WelcomeActivity.class);
                context.startActivity(intent);
                BanJiaApplication.exit(false);
                // 防止切换页面后，弹出重复消息
                if (!TextUtils.isEmpty(BanJiaApplication.u_id)) {
                    // Clearing the cached login JSON means load and getLoadMes find nothing to
                    // restore after this.
                    SharedUtils.setString("loadMessage", "");
                    showShortToast("您的账号可能已在其它地方登录！请重新登录！");
                }
                // Any exception in these steps is swallowed, so a failure here skips the
                // notification cleanup that follows.
                BanJiaApplication.getNetDialog().dismiss();
                NotificationUtil.dismissAllNotis(BanJiaApplication.getInstance());
            }
        } catch (Exception e) {
        }
    }

    public static void load() {
        // An empty cache means no prior login, and the method then does nothing.
        String result = SharedUtils.getString("loadMessage", "");
        String cakephp = SharedUtils.getString("CAKEPHP", "");
        if (!result.equals("")) {
            try {
                // The saved CAKEPHP value is put back into HttpUrlHelper before parsing, so it is
                // restored even if the JSON later proves invalid.
                HttpUrlHelper.CAKEPHP = cakephp;
                JSONObject object = new JSONObject(result);
                // Writes back the same string that was just read.
                SharedUtils.setString("loadMessage", result);
                JSONObject data = object.getJSONObject("data");
                // A missing key throws JSONException here; fields assigned before the failing key
                // keep their new values.
                BanJiaApplication.img = data.getString("img_icon");
                BanJiaApplication.r_name = data.getString("r_name");
                BanJiaApplication.u_id = data.getString("u_id");
                BanJiaApplication.token = data.getString("token");

                try {
                    // Permissions sit in a nested try, so a missing or malformed "opt" object does
                    // not undo the four login fields set above.
                    JSONObject opt = data.getJSONObject("opt");

                    Gson gson = new Gson();
                    SelfPower p = gson.fromJson(opt.toString(), SelfPower.class);
                    SharedUtils.setString(
                            "n_n_a", p.getN_n_a());
                    SharedUtils.setString(
                            "n_n_m", p.getN_n_m());

                    SharedUtils.setString(
                            "n_d_a", p.getN_d_a());
                    SharedUtils.setString(
                            "n_c_a", p.getN_c_a());

                    // The whole "opt" object is also kept raw for later parsing elsewhere.
                    SharedUtils.setString(
                            "selfPower", opt.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void upMenue(int nu) {
        // Negative counts are clamped to 0 before storage, so the value saved under the user id is
        // never below 0.
        nu = nu <= 0 ? 0 : nu;
        // The count is stored with the current u_id as its key, so it must be set before this
        // call.
        SharedUtils.setInt(BanJiaApplication.u_id, nu);
        if (nu <= 0) {
            if (BaseListSample.items != null) {
                // Slot 7 of the menu list is replaced, so the list must hold at least eight items
                // or set throws IndexOutOfBoundsException.
                BaseListSample.items.set(7, new Item("聊天记录", 0));
                BaseListSample.mAdapter.notifyDataSetChanged();
            }
        } else {
            if (BaseListSample.items != null) {
                BaseListSample.items.set(7, new Item("聊天记录", nu));
                BaseListSample.mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 获取应用程序包名
     */
    public static String getPackageName(Context context) {
        String packageNames = null;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // Returns null only when the package manager cannot find this app's own package.
            packageNames = pInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            packageNames = null;
            e.printStackTrace();
        }
        return packageNames;

    }

    /**
     * 获取应用程序版本名称信息
     *
     * @return 当前应用的版本名称
     */
    public static String getVersion() {
        // "0" is returned when the lookup throws.
        String version = "0";
        try {
            PackageManager manager = BanJiaApplication.getInstance()
                    .getPackageManager();
            PackageInfo info = manager.getPackageInfo(BanJiaApplication
                    .getInstance().getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * 获取versionCode
     *
     * @return 当前应用的versionCode
     */
    public static int getVersionCode() {
        // Falls back to 1 when the lookup throws.
        int version = 1;
        try {
            PackageManager manager = BanJiaApplication.getInstance()
                    .getPackageManager();
            PackageInfo info = manager.getPackageInfo(BanJiaApplication
                    .getInstance().getPackageName(), 0);
            version = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    public static String getPhoneNumber() {
        String phoneId = "";
        try {
            TelephonyManager tm = (TelephonyManager) BanJiaApplication
                    .getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number may return null or be refused; either way the exception is caught and
            // "" is returned.
            phoneId = tm.getLine1Number();
            if (phoneId.contains("+")) {
                // Any number containing "+" loses its first three characters, e.g. "+4412345"
                // becomes "12345", wherever the plus sits.
                phoneId = phoneId.substring(3);
            }
        } catch (Exception e) {
            phoneId = "";
            e.printStackTrace();
        }
        return phoneId;
    }

    /**
     * 查看大图
     */
    public static void imageBrower(Context context, int position,
                                   String[] imageUrls) {
        // The index and URL array travel as extras; the caller must keep position inside the
        // bounds of imageUrls.
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_index", position);
        intent.putExtra("image_urls", imageUrls);
        // The transition override follows startActivity and needs an Activity context, or the cast
        // throws.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.scale_anim,
                R.anim.anim_hide);

    }

    public static void showToastLong(String str) {
        // The application context lets these toasts be shown without holding an Activity.
        Toast toast = Toast.makeText(BanJiaApplication.getInstance(), str,
                Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showShortToast(String str) {

        Toast toast = Toast.makeText(BanJiaApplication.getInstance(), str,
                Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void selectCity() {

        // Both handles are taken on the calling thread and captured for the worker thread below.
        final FinalDb db = BanJiaApplication.getMessageDb();
        final AssetManager assets = BanJiaApplication.getInstance().getAssets();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The "city" flag is set only after the import and corrections finish, so any
                    // exception leaves it false and the next call tries again.
                    boolean flog = SharedUtils.getBoolean("city", false);
                    if (!flog) {
                        try {
                            // 延迟2秒后导入数据 优先保证UI事件
                            Thread.sleep(2000);
                            Gson gson = new Gson();
                            ArrayList<City> citys = (ArrayList<City>) db
                                    .findAll(City.class);
                            // The asset is imported only when the City table is empty, so rows
                            // already present are never duplicated.
                            if (citys == null || citys.isEmpty()) {
                                InputStream is = assets.open("citys");
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                byte[] b = new byte[1024];
                                int n;
                                while ((n = is.read(b)) != -1) {
                                    out.write(b, 0, n);
                                }
                                // toString uses the platform default charset to decode the asset
                                // bytes.
                                String ci = out.toString();

                                ArrayList<City> citys1 = gson.fromJson(
                                        ci,
                                        new TypeToken<ArrayList<City>>() {
                                        }.getType());
                                // A failed save skips only that row; the rest are still saved and
                                // the flag can still be set.
                                for (int i = 0; i < citys1.size(); i++) {
                                    try {
                                        db.save(citys1.get(i));
                                    } catch (Exception e) {

                                    }
                                }
                            }

                            // 手动修正部分城市数据

                            City c = new City();
                            // Three fixed records are then overwritten by their _id, whether or
                            // not the import ran in this pass.
                            c.set_id("MDAwMDAwMDAwMDAwMDAwMDAwMDAwMDUx");
                            c.setLevel(2);
                            c.setName("毫州");
                            c.setP_id("MDAwMDAwMDAwMDAwMDAwMDAwMDAwMDAz");
                            db.update(c,
                                    "_id=\"MDAwMDAwMDAwMDAwMDAwMDAwMDAwMDUx\"");

                            City c2 = new City();
                            c2.set_id("MDAwMDAwMDAwMDAwMDAwMDAwMDAwMjE2");
                            c2.setLevel(2);
                            c2.setName("四平");
                            c2.setP_id("MDAwMDAwMDAwMDAwMDAwMDAwMDAwMDE1");
                            db.update(c2,
                                    "_id=\"MDAwMDAwMDAwMDAwMDAwMDAwMDAwMjE2\"");

                            City c3 = new City();
                            c3.set_id("MDAwMDAwMDAwMDAwMDAwMDAwMDAwMzYz");
                            c3.setLevel(2);
                            c3.setName("图木舒克");
                            c3.setP_id("MDAwMDAwMDAwMDAwMDAwMDAwMDAwMDI5");
                            db.update(c3,
                                    "_id=\"MDAwMDAwMDAwMDAwMDAwMDAwMDAwMzYz\"");

                            // Reached only if every step above succeeded.
                            SharedUtils.setBoolean("city", true);
                        } catch (Exception e) {

                        }
                    }
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * 二维码生成
     *
     * @param contents 二维码包含的内容
     * @throws WriterException
     */
    public static Bitmap Create2DCode(String contents) throws WriterException {
        // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        // The size is fixed at encode time, so each module maps straight to pixels and no scaling
        // is needed.
        BitMatrix matrix = multiFormatWriter.encode(contents,
                BarcodeFormat.QR_CODE, 300, 300);
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // The array starts all zero, and in ARGB_8888 a zero pixel is fully transparent, so only
        // set modules are drawn.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Set modules become opaque black, stored row by row at index y * width + x.
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 取得AMR格式文件的时常
     *
     * @param file .amr格式文件
     * @throws IOException
     */
    public static long getAmrDuration(File file) throws IOException {
        // Starts at -1. This value survives only when the scan steps past the file end without
        // hitting the final read failure.
        long duration = -1;
        int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0,
                0, 0};
        RandomAccessFile randomAccessFile = null;
        try {
            // "rw" mode creates the file if it is absent, though only reads are done.
            randomAccessFile = new RandomAccessFile(file, "rw");
            long length = file.length();
            // Scanning starts at offset 6, past the header bytes.
            int pos = 6;
            int frameCount = 0;
            int packedPos = -1;
            byte[] datas = new byte[1];
            while (pos <= length) {
                randomAccessFile.seek(pos);
                // A read fails when pos equals length exactly, because the last frame ended at the
                // file end. The duration is then reset from the byte count before frames are
                // added.
                if (randomAccessFile.read(datas, 0, 1) != 1) {
                    duration = length > 0 ? ((length - 6) / 650) : 0;
                    break;
                }
                // Bits 3 to 6 of the frame header byte index into packedSize. The frame is skipped
                // by that table value plus the header byte.
                packedPos = (datas[0] >> 3) & 0x0F;
                pos += packedSize[packedPos] + 1;
                frameCount++;
            }
            // Each counted frame adds 20. Example: 32 bytes holding two frames with index 0 moves
            // pos 6 to 19 to 32. The read at 32 fails, so duration = 26 / 650 = 0, then 0 + 2 * 20
            // = 40, and the method returns 39.
            duration += frameCount * 20;
        } finally {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }
        return duration - 1;
    }

    public static long mongoIDToTime(String mongoid) {
        // Only the first eight characters are parsed as base-16. A shorter or non-hex string
        // throws, e.g. "0000000a..." gives 10.
        long time = Integer.parseInt(mongoid.substring(0, 8), 16);
        return time;

    }

    public static void Vibrator(Context context) {
        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        // A 100 ms delay and then 400 ms of vibration; a repeat index of -1 plays it once.
        long[] pattern = {100, 400};
        vibrator.vibrate(pattern, -1);
    }

    public static boolean hasNewMes(int currentPate) {
        // Only odd indices from 1 are checked, and currentPate is skipped. With currentPate 3 it
        // checks 1, 5, 7 and so on, returning true at the first count above zero.
        for (int i = 1; i < BaseListSample.items.size(); i += 2) {
            if (i != currentPate) {
                if (BaseListSample.items.get(i).getmCount() > 0) {
                    return true;

                }
            }

        }
        return false;

    }

    // 重新登陆后，重新赋值
    public static void getLoadMes() {

        try {
            String result = SharedUtils.getString("loadMessage", "");
            // An empty or invalid cache throws and is caught, leaving the application fields as
            // they were.
            JSONObject object = new JSONObject(result);
            JSONObject data = object.getJSONObject("data");
            BanJiaApplication.img = data.getString("img_icon");
            BanJiaApplication.r_name = data.getString("r_name");
            BanJiaApplication.u_id = data.getString("u_id");
            BanJiaApplication.token = data.getString("token");
            // Unlike load, this also restores the stored phone number.
            BanJiaApplication.telephone = SharedUtils.getString("phonenumber",
                    "");
        } catch (Exception e) {

        }

    }

    public static void isFristHome(final Context context) {
        int vcn = Utils.getVersionCode();
        int vc = SharedUtils.getInt("VersionCode", 0);
        // Watching starts whenever the stored "VersionCode" differs from the installed one,
        // including the default 0 on a first run. This method does not update the stored value.
        if (vcn != vc) {
            try {
                mHomeWatcher = new HomeWatcher(context);
                mHomeWatcher
                        .setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
                            @Override
                            public void onHomePressed() {
                                // The app exits on a Home press only while this watcher is active.
                                BanJiaApplication.exit(false);
                            }

                            @Override
                            public void onHomeLongPressed() {
                            }
                        });
                mHomeWatcher.startWatch();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopBroad() {
        try {
            // If isFristHome never started a watcher the field is null; the resulting exception is
            // caught, so calling this early is harmless.
            mHomeWatcher.stopWatch();
        } catch (Exception e) {

        }

    }

    public static boolean isNewApi() {
        // True on API level 11 and above.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? true
                : false);
    }

    public static void miUiStateWind(Context context) {
        // 设置小米状态栏

        Window window = ((Activity) context).getWindow();
        // The Window's runtime class is searched for the setExtraFlags method by reflection.
        Class clazz = window.getClass();
        try {

            int tranceFlag;
            int darkModeFlag;

            @SuppressWarnings("rawtypes")
            Class layoutParams = Class
                    .forName("android.view.MiuiWindowManager$LayoutParams");
            Field field;

            field = layoutParams
                    .getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
            // The flag values are read from static fields, so the object passed to getInt is
            // ignored.
            tranceFlag = field.getInt(layoutParams);
            field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);

            // The three calls below run in order, and the last one passes 0 for the dark-mode flag
            // with that flag as the second argument.
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class,
                    int.class);
            // 只需要状态栏透明

            extraFlagField.invoke(window, tranceFlag, tranceFlag);
            // 状态栏透明且黑色字体
            extraFlagField.invoke(window, tranceFlag | darkModeFlag,
                    tranceFlag | darkModeFlag);
            // 清除黑色字体
            extraFlagField.invoke(window, 0, darkModeFlag);
        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 是否有实体菜单键
    public static boolean hasPermanentMenuKey(Context context) {
        boolean hasPermanentMenuKey;
        // Below API 14 a hardware menu key is assumed to exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            hasPermanentMenuKey = ViewConfiguration.get(context)
                    .hasPermanentMenuKey();
        } else {
            hasPermanentMenuKey = true;
        }
        return hasPermanentMenuKey;
    }

    public static int getStateHeight(Context context) {
        View rootView = ((Activity) context).getWindow().findViewById(
                android.R.id.content);
        // The content view reports height 0 until it has been laid out, so call this after layout.
        int h1 = rootView.getHeight();
        Rect outRect = new Rect();
        ((Activity) context).getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(outRect);
        int sBarHeight = outRect.top;
        // Subtracts the content height and the visible frame's top from the screen height, e.g.
        // 1920 - 1700 - 75 = 145.
        return getSecreenHeight(context) - h1 - sBarHeight;
    }

    /**
     * 创建快捷方式
     */
    public static void addShortCut(Context mContext, UserClass uc) {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式的标题
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, uc.getName());
        // The "duplicate" extra asks the launcher not to add a second copy.
        shortcut.putExtra("duplicate", false); // 不允许重复创建

        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        // The shortcut reopens ClassRoomActivity with the class id in "c_id". CLEAR_TOP drops any
        // activities stacked above an existing instance.
        shortcutIntent.putExtra("c_id", uc.get_id());
        shortcutIntent.setClassName("com.norvevia.activity", "com.norvevia.activity.ClassRoomActivity");
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // 快捷方式的开启
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(mContext, R.drawable.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        mContext.sendBroadcast(shortcut);
        // The toast appears after sending, whether or not the launcher accepted the broadcast.
        showShortToast("创建成功");
    }

    public static boolean hasShortcut(Context mContext, String lableName) {
        boolean isInstallShortcut = false;

        try {
            // The provider authority is built from the launcher package. If getLauncherPkgName
            // returns "", the authority becomes just ".settings".
            final String AUTHORITY = getLauncherPkgName(mContext) + ".settings";
            final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
            final ContentResolver cr = mContext.getContentResolver();
            // Matches launcher favorites whose title equals the label. Any exception, such as an
            // unknown provider or a denied permission, leaves the result false.
            Cursor c = cr.query(CONTENT_URI, null, "title=?", new String[]{lableName}, null);

            // A null cursor is treated as "not installed"; non-null cursors are closed on both
            // paths.
            if (c == null) {
                isInstallShortcut = false;
            } else if (c.getCount() > 0) {
                isInstallShortcut = true;
                c.close();
            } else {
                isInstallShortcut = false;
                c.close();
            }
        } catch (Exception e) {
        }
        return isInstallShortcut;
    }

    private static String getLauncherPkgName(Context mContext) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Resolves the default Home activity. A null result would throw here, and hasShortcut
        // catches it.
        ResolveInfo res = mContext.getPackageManager().resolveActivity(intent, 0);
        if (res.activityInfo == null || res.activityInfo.packageName.equals("android")) {
            // should not happen. A home is always installed, isn't it?
            return "";
        } else {
            // A resolved package name of "android" means no single default was chosen, so "" is
            // returned in that case.
            return res.activityInfo.packageName;
        }
    }
}
