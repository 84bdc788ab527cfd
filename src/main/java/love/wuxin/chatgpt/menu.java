/*
 * Builds dialogs over an Activity: a left-side drawer, and two panels the drawer opens that slide
 * in from the right screen edge. left() sizes the drawer to 65% of the screen width and wires its
 * three rows to a toast, gfql() and gyapp(). It also installs touch and back-key listeners that
 * slide the drawer back out before closing it. gyapp() and gfql() inflate their layouts, give
 * sections rounded backgrounds via shape.getShape, and start LoadImageTask instances that fetch
 * images off the UI thread. No dialog is stored on the instance, so each listener carries the
 * Window, width and Dialog it needs.
 */
package love.wuxin.chatgpt;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class menu{
    /**
     * Downloads one image from the URL passed to execute() and hands the decoded Bitmap to the
     * ImageView given at construction.
     */
    private static class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        private final ImageView imageView;

        public LoadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Only params[0] is read, so any extra URLs passed to execute() are ignored.
            String imageUrl = params[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null when the bytes are not a decodable image, and that
                // null reaches onPostExecute the same way a failed download does.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
            } catch (IOException e) {
                // On a network error the trace is printed and null is returned, so the target view
                // keeps whatever image it already showed.
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread; the null check leaves the layout's existing image in place
            // when the download or decoding failed.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
    shape shapes = new shape();
    /**
     * Shared by the three group click listeners, which all call openqun on this one instance.
     */
    openqun qun = new openqun();

    /**
     * Shows the R.layout.gy panel sliding in from the right and fills R.id.myimage from the
     * network once the download completes.
     */
    public void gyapp(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 设置透明背景
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.gy, null);
        LinearLayout layout1 = dialogView.findViewById(R.id.layo1);
        layout1.setBackground(shape.getShape("#00000000","#3860AF",5,20));
        LinearLayout layout2 = dialogView.findViewById(R.id.layo2);
        layout2.setBackground(shape.getShape("#00000000","#6ADF96",5,20));
        ImageView myimage = dialogView.findViewById(R.id.myimage);
        dialog.setContentView(dialogView);
        dialog.show();
        Display display=activity.getWindowManager().getDefaultDisplay();
        Point size=new Point();
        display.getSize(size);
        int width =size.x;
        // The view starts one full screen width to the right of its resting place and moves to 0
        // over 500 ms, accelerating as it goes. For example, on a 1080-pixel-wide display it runs
        // from 1080 to 0.
        ObjectAnimator animator=ObjectAnimator.ofFloat(dialogView, "translationX", width, 0);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
        // The image loads asynchronously, so the panel can be fully visible before the picture
        // appears.
        new LoadImageTask(myimage).execute("http://q1.qlogo.cn/g?b=qq&nk=10001&s=100");
    }
    /**
     * Same slide-in pattern as gyapp, using R.layout.group; each of the three images both loads a
     * picture and opens a group card when tapped.
     */
    public void gfql(Activity activity) {
        // 创建 Dialog 对象
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 设置透明背景

        // 加载布局文件 R.layout.group
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.group, null);
        LinearLayout layout3 = dialogView.findViewById(R.id.layo3);
        layout3.setBackground(shape.getShape("#00000000","#3860AF",5,20));

        LinearLayout layout5 = dialogView.findViewById(R.id.layo5);
        layout5.setBackground(shape.getShape("#00000000","#3860AF",5,20));

        LinearLayout layout6 = dialogView.findViewById(R.id.layo6);
        layout6.setBackground(shape.getShape("#00000000","#3860AF",5,20));

        LinearLayout layout4 = dialogView.findViewById(R.id.layo4);
        layout4.setBackground(shape.getShape("#00000000","#6ADF96",5,20));
        ImageView zy = dialogView.findViewById(R.id.zy);
        ImageView cy = dialogView.findViewById(R.id.cy);
        ImageView jx = dialogView.findViewById(R.id.jx);
        // The three listeners all pass the same group number, so tapping any of the three images
        // opens the same card.
        zy.setOnClickListener(new GroupZyClickListener(activity));
        cy.setOnClickListener(new GroupCyClickListener(activity));
        jx.setOnClickListener(new GroupJxClickListener(activity));
        dialog.setContentView(dialogView);
        dialog.show();
        Display display=activity.getWindowManager().getDefaultDisplay();
        Point size=new Point();
        display.getSize(size);
        int width =size.x;
        ObjectAnimator animator=ObjectAnimator.ofFloat(dialogView, "translationX", width, 0);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
        // Three independent tasks fetch the same URL; each sets only its own view, and the tasks
        // can finish in any order.
        new LoadImageTask(zy).execute("http://p.qlogo.cn/gh/100000001/100000001/640");
        new LoadImageTask(cy).execute("http://p.qlogo.cn/gh/100000001/100000001/640");
        new LoadImageTask(jx).execute("http://p.qlogo.cn/gh/100000001/100000001/640");
    }

    /**
     * Opens the group card through the shared qun helper, using the Activity captured when the
     * listener was built.
     */
    class GroupZyClickListener implements View.OnClickListener {
        private final Activity act;
        GroupZyClickListener(Activity act) {
            this.act = act;
        }
        @Override
        public void onClick(View v) {
            qun.openqun("100000001", act);
        }
    }

    /**
     * Behaves exactly like GroupZyClickListener and passes the same group number.
     */
    class GroupCyClickListener implements View.OnClickListener {
        private final Activity act;
        GroupCyClickListener(Activity act) {
            this.act = act;
        }
        @Override
        public void onClick(View v) {
            qun.openqun("100000001", act);
        }
    }

    /**
     * Behaves exactly like GroupZyClickListener and passes the same group number.
     */
    class GroupJxClickListener implements View.OnClickListener {
        private final Activity act;
        GroupJxClickListener(Activity act) {
            this.act = act;
        }
        @Override
        public void onClick(View v) {
            qun.openqun("100000001", act);
        }
    }
    /**
     * Shows a full-height drawer pinned to the leading edge that slides in from the left. Both of
     * its close paths animate it back out before closing it.
     */
    public void left(final Activity act) {
        // 创建Dialog对象
        final Dialog dialog = new Dialog(act);

        // 去掉标题栏
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置背景透明
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // 加载自定义布局文件
        View dialogView = LayoutInflater.from(act).inflate(R.layout.love, null);
        dialog.setContentView(dialogView);

        // 获取自定义布局文件中的按钮和布局
        LinearLayout button2 = dialogView.findViewById(R.id.button2);
        LinearLayout button1 = dialogView.findViewById(R.id.button1);
        LinearLayout button3 = dialogView.findViewById(R.id.button3);

        // 设置按钮点击事件
        button1.setOnClickListener(new NotImplementedClickListener(act));
        button3.setOnClickListener(new GroupMenuClickListener(act));
        button2.setOnClickListener(new GyMenuClickListener(act));

        // 设置Dialog布局参数以及动画效果
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        // For example, with widthPixels = 1080 the width is (int) 702.0 = 702. This one value sets
        // the window width, the slide-in start offset and the slide-out end offset.
        int dialogWidth = (int) (dm.widthPixels * 0.65F);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // START|TOP anchors the window to the leading top corner, and MATCH_PARENT height
        // stretches it down the whole screen.
        lp.gravity = Gravity.START | Gravity.TOP;
        lp.width = dialogWidth;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        View decorView = dialogWindow.getDecorView();

        // The decor view is animated so the whole window content moves. Starting at -dialogWidth
        // places the drawer just past the left edge.
        ObjectAnimator animator = ObjectAnimator.ofFloat(decorView, "translationX", -dialogWidth, 0);
        animator.setDuration(300);
        animator.start();
        // The default outside-touch cancel is switched off; closing is left to the two listeners
        // below, which run the slide-out first.
        dialog.setCanceledOnTouchOutside(false);
        // Its ACTION_UP handling closes the drawer with the slide-out animation.
        dialog.getWindow().getDecorView().setOnTouchListener(new DialogTouchListener(dialogWindow,dialogWidth,dialog));
        // Intercepts the back key so the drawer animates out instead of closing at once.
        dialog.setOnKeyListener(new BackKeyListener(dialogWindow,dialogWidth,dialog));
        dialog.show();
    }

    /**
     * Shows a short toast for the row that has no action yet; the drawer stays open.
     */
    class NotImplementedClickListener implements View.OnClickListener {
        private final Activity act;

        NotImplementedClickListener(Activity act) {
            this.act = act;
        }

        @Override
        public void onClick(View v) {
            Toast.makeText(act, "还没实现", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the group panel as a new dialog on top; the drawer itself is not closed.
     */
    class GroupMenuClickListener implements View.OnClickListener {
        private final Activity act;

        GroupMenuClickListener(Activity act) {
            this.act = act;
        }

        @Override
        public void onClick(View v) {
            gfql(act);
        }
    }

    /**
     * Opens the gyapp panel as a new dialog on top; the drawer itself is not closed.
     */
    class GyMenuClickListener implements View.OnClickListener {
        private final Activity act;

        GyMenuClickListener(Activity act) {
            this.act = act;
        }

        @Override
        public void onClick(View v) {
            gyapp(act);
        }
    }

    /**
     * Dialog触摸事件
     */
    class DialogTouchListener implements View.OnTouchListener {
        private final Window dialogWindow;
        private final int dialogWidth;
        private final Dialog dialog;

        DialogTouchListener(Window window, int width, Dialog parent) {
            dialogWindow = window;
            dialogWidth = width;
            dialog = parent;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only a finger lift triggers the close, and that event is consumed by returning true;
            // every other action returns false.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                View decorView = dialogWindow.getDecorView();
                // Reverses the opening slide, from 0 to -dialogWidth; for example, 0 to -702 px on
                // a 1080-pixel screen, over 300 ms.
                ObjectAnimator animator = ObjectAnimator.ofFloat(decorView, "translationX", 0, -dialogWidth);
                animator.setDuration(300);
                // Dismissal waits for onAnimationEnd, so the window stays on screen for the whole
                // slide-out.
                animator.addListener(new DismissAnimatorListener(dialog));
                animator.start();
                return true;
            }
            return false;
        }

        class DismissAnimatorListener extends AnimatorListenerAdapter {
            private final Dialog dialog;

            DismissAnimatorListener(Dialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Unlike the back-key path, dismiss() closes the dialog without firing an
                // OnCancelListener.
                dialog.dismiss();
            }
        }
    }

    /**
     * 返回键监听器
     */
    class BackKeyListener implements DialogInterface.OnKeyListener {
        private final Window dialogWindow;
        private final int dialogWidth;
        private final Dialog dialog;

        BackKeyListener(Window window, int width, Dialog parent) {
            dialogWindow = window;
            dialogWidth = width;
            dialog = parent;
        }

        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            // Only the back key's ACTION_UP is handled. Consuming it stops the dialog's default
            // back handling, which would cancel at once and skip the animation; every other key
            // event returns false.
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                View decorView = dialogWindow.getDecorView();
                ObjectAnimator animator = ObjectAnimator.ofFloat(decorView, "translationX", 0, -dialogWidth);
                animator.setDuration(300);
                animator.addListener(new CancelAnimatorListener(dialog));
                animator.start();
                return true;
            }
            return false;
        }

        class CancelAnimatorListener extends AnimatorListenerAdapter {
            private final Dialog dialog;

            CancelAnimatorListener(Dialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel() notifies any OnCancelListener and then dismisses the dialog.
                dialog.cancel();
            }
        }
    }
}
