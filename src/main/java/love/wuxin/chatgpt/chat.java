/*
 * Copies text, trimmed of leading and trailing whitespace, to the system clipboard; fz returns at
 * once while a new thread does the copy through the activity's ClipboardManager.
 */
package love.wuxin.chatgpt;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

public class chat {
    // 复制文本到剪贴板
    public void fz(String text,Activity activity) {
        // 在子线程中执行剪贴板操作
        new Thread(new ClipboardCopyTask(activity, text)).start();
    }

    // 异步任务类，用于执行剪贴板复制操作
    class ClipboardCopyTask implements Runnable {
        private Activity activity;
        private String text;

        ClipboardCopyTask(Activity activity, String text) {
            this.activity = activity;
            this.text = text;
        }

        @Override
        public void run() {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text.trim());
        }
    }
}
