/*
 * Provides Activity helpers: launching a group card in one external app through a custom-scheme
 * URI, reading this app's own version name, and showing an update prompt. The prompt is posted to
 * the UI thread, and its positive button opens a given URL with an ACTION_VIEW intent. Nothing is
 * stored between calls, so each method relies only on its arguments.
 */
package love.wuxin.chatgpt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 参数说明
 * @param uin 对应群号码
 * @param act 是从activity调用此方法时候必须传
 */

public class openqun {
    public void openqun(String uin, Activity act) {
        // The uin is concatenated into the query string without encoding.
        Uri uri = Uri.parse(
                "mqq://card/show_pslcard?src_type=internal&version=1&uin=" + uin
                        + "&card_type=group&source=qrcode");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // setPackage restricts resolution to that single package; if it is not installed,
        // startActivity throws ActivityNotFoundException.
        intent.setPackage("com.tencent.mobileqq");
        act.startActivity(intent);
    }
    public String ver(Activity act) {
        PackageManager packageManager = act.getPackageManager();
        String packageName = act.getPackageName();
        String versionName;
        try {
            // Flags of 0 request no extra package details; only versionName is read.
            versionName = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // On failure this returns the four-character text "null" rather than a null reference,
            // so callers get a String either way.
            versionName="null";
        }
        return versionName;
    }
    /**
     * 更新对话框
     * @param act 必传activity
     * @param info 弹框信息文本
     * @param url 更新地址
     */
    public void gx(Activity act, String info, String url) {
        // runOnUiThread lets gx be called from a background thread; on the UI thread the dialog is
        // built immediately.
        act.runOnUiThread(new UpdateDialogRunnable(act, info, url));
    }

    class UpdateDialogRunnable implements Runnable {
        private final Activity act;
        private final String msg;
        private final String url;
        UpdateDialogRunnable(Activity act, String msg, String url) {
            this.act = act;
            this.msg = msg;
            this.url = url;
        }
        @Override
        public void run() {
            final AlertDialog alert = new AlertDialog.Builder(act, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
            alert.setTitle("提示");
            alert.setMessage(msg);
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new CancelClickListener());
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "前往", new GoToLinkClickListener(url, act));
            // With setCancelable(true), the back key closes the prompt without running either
            // button listener.
            alert.setCancelable(true);
            alert.show();
        }

        class CancelClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button only closes the prompt.
                dialog.dismiss();
            }
        }

        class GoToLinkClickListener implements DialogInterface.OnClickListener {
            private final String url;
            private final Activity act;
            GoToLinkClickListener(String url, Activity act) {
                this.url = url;
                this.act = act;
            }
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No package is set, so the system picks any app that handles the URL; if none
                // can, startActivity throws.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                act.startActivity(intent);
            }
        }
    }
}
