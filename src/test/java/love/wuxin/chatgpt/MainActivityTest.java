/*
 * Robolectric tests drive MainActivity through Host: each test builds a StandIn from a
 * latest-version string, launches the launcher activity, then taps views, runs the main looper and
 * reads the chat bubbles. The chat container holds question and reply bubbles in turn, so child 2n
 * is question n and child 2n+1 is its reply. activity.turns counts ended replies, and the waits
 * poll it. Dialogs, toasts, started intents and the clipboard are read through Robolectric's
 * shadows, which remember the latest one shown.
 */
package love.wuxin.chatgpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The stand-in's whole answer to 你好 as a first question. */
    private static final String FIRST_ANSWER = "你问的是：你好。我记得之前的0轮对话。";
    /**
     * Set by start and read by stop and by the tests that flip refuseHistory; it stays null when a
     * test fails before start.
     */
    private StandIn standIn;

    /**
     * The StandIn is built before Host.launch, so it is already in place when the activity sets
     * up. Tests pass "1.0" where no update should be offered and "2.0" where one should.
     */
    private MainActivity start(String latestVersion) throws Exception {
        standIn = new StandIn(latestVersion);
        return Host.launch();
    }

    @After
    public void stop() throws Exception {
        // The null check lets stop run after a test that never got as far as start.
        if (standIn != null) {
            standIn.close();
        }
    }

    /**
     * Host.text returns the first TextView text that is not "Copy", so a reply bubble's Copy
     * button is skipped and its reply text is returned.
     */
    private static String bubble(MainActivity activity, int index) {
        return Host.text(((ViewGroup) activity.findViewById(R.id.chatContainer)).getChildAt(index));
    }

    @Test
    public void launcherOpensTheChatScreen() throws Exception {
        MainActivity activity = start("1.0");
        View top = activity.findViewById(R.id.topid);
        ScrollView hd = activity.findViewById(R.id.hd);
        LinearLayout input = activity.findViewById(R.id.inputLayout);
        // These checks fix the nesting: the chat inside the ScrollView hd, the field and send
        // button in inputLayout, and the menu in the top bar.
        assertSame(hd, ((View) activity.findViewById(R.id.chatContainer)).getParent());
        assertSame(input, ((View) activity.findViewById(R.id.srk)).getParent());
        assertSame(input, ((View) activity.findViewById(R.id.button)).getParent());
        assertSame(top, ((View) activity.findViewById(R.id.mymenu)).getParent());
        // The edge comparisons fix the vertical order: top bar, then chat, then input row.
        assertTrue(top.getBottom() <= hd.getTop() && hd.getBottom() <= input.getTop());
    }

    @Test
    public void newerVersionOffersTheDownloadAndSameVersionDoesNot() throws Exception {
        MainActivity activity = start("2.0");
        // The alert appears only once the version check has finished, so the main looper is run
        // until it shows.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(alert).getTitle().toString());
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("版本有更新"));
        // The negative button only closes the alert; no activity is started.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The check is run again directly, and the alert is read without idling, so run must show
        // it before returning.
        activity.new VersionCheckTask().run();
        alert = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button of the new alert starts an ACTION_VIEW intent for the download
        // address.
        assertEquals("前往", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://download.example/share", view.getDataString());

        stop();
        // The reset clears the remembered 2.0 alert, so the null check below sees only what the
        // 1.0 check shows.
        ShadowAlertDialog.reset();
        activity = start("1.0");
        activity.new VersionCheckTask().run();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sendButtonColourFollowsTheField() throws Exception {
        MainActivity activity = start("1.0");
        EditText srk = activity.findViewById(R.id.srk);
        Button button = activity.findViewById(R.id.button);
        srk.setText("你好");
        // The colour is read from a GradientDrawable background, so the cast fails if the button's
        // background is changed to another drawable type.
        assertEquals(Color.parseColor("#6200EE"), ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
        srk.setText("");
        assertEquals(Color.parseColor("#4D94FF"), ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void askStreamsTheReplyIntoItsBubble() throws Exception {
        MainActivity activity = start("1.0");
        ViewGroup chat = activity.findViewById(R.id.chatContainer);
        Button button = activity.findViewById(R.id.button);
        button.performClick();
        // A tap with an empty field adds no bubble.
        assertEquals(0, chat.getChildCount());

        ((EditText) activity.findViewById(R.id.srk)).setText("你好");
        button.performClick();
        // The button reads Stop while the reply streams and goes back to 发送 once it ends.
        assertEquals("Stop", button.getText().toString());
        assertEquals("你好", bubble(activity, 0));
        // The reply bubble shows 正在获取 until the first streamed text replaces it.
        assertEquals("正在获取", bubble(activity, 1));
        Host.waitFor(() -> activity.turns == 1);
        assertEquals(FIRST_ANSWER, bubble(activity, 1));
        assertEquals("发送", button.getText().toString());
    }

    @Test
    public void laterQuestionsSendTheHistoryFirst() throws Exception {
        MainActivity activity = start("1.0");
        // Quotes, a backslash and a line break, in the question and in the answer that repeats it.
        String first = "第一问 \"C:\\\"\n";
        Host.ask(activity, first);
        Host.ask(activity, "第二问");
        // "1轮" shows that the first turn was sent as history; bubble 3 is the second reply.
        assertEquals("你问的是：第二问。我记得之前的1轮对话。", bubble(activity, 3));
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.chatContainer)).getChildCount());
        JSONObject turn = new JSONObject(activity.gpid.history()).getJSONArray("chat").getJSONObject(0);
        assertEquals(first, turn.getString("question"));
    }

    @Test
    public void refusedHistoryTurnsTheReplyIntoAnError() throws Exception {
        MainActivity activity = start("1.0");
        Host.ask(activity, "第一问");
        // Refusal is turned on only after the first turn, so it hits the second question, which
        // carries history.
        standIn.refuseHistory = true;
        Host.ask(activity, "再说一遍");
        // The error bubble reads 错误, a line break, then the history JSON that was sent.
        assertEquals("错误\n" + activity.gpid.history(), bubble(activity, 3));
    }

    @Test
    public void stopEndsTheReplyEarly() throws Exception {
        MainActivity activity = start("1.0");
        Button button = activity.findViewById(R.id.button);
        EditText srk = activity.findViewById(R.id.srk);
        srk.setText("你好");
        button.performClick();
        // The wait ends once streamed text has arrived, while the reply is still under way.
        Host.waitFor(() -> bubble(activity, 1).startsWith("你问的是"));
        // A question typed while the reply streams: the tap on Stop only stops, and a tap sends it
        // only once the stopped reply has ended.
        srk.setText("第二问");
        button.performClick();
        // The label goes back to 发送 at once, before the stopped reply has ended.
        assertEquals("发送", button.getText().toString());
        button.performClick();
        // Still two bubbles, so the tap made before the stopped reply ended sent nothing.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.chatContainer)).getChildCount());
        Host.waitFor(() -> activity.turns == 1);
        String reply = bubble(activity, 1);
        assertTrue(reply, FIRST_ANSWER.startsWith(reply));
        // Together these checks prove the reply was cut off: it is a strict prefix of the full
        // answer.
        assertTrue(reply, reply.length() < FIRST_ANSWER.length());
        // The 第二问 text is still in the field and is sent now; "1轮" below shows that the stopped
        // turn counts in the history.
        button.performClick();
        Host.waitFor(() -> activity.turns == 2);
        // The cut-off bubble is not rewritten by the later turn.
        assertEquals(reply, bubble(activity, 1));
        assertEquals("你问的是：第二问。我记得之前的1轮对话。", bubble(activity, 3));
    }

    @Test
    public void copyPutsTheReplyOnTheClipboard() throws Exception {
        MainActivity activity = start("1.0");
        Host.ask(activity, "你好");
        // A refused turn shows an error, yet the reply after it must still copy itself.
        standIn.refuseHistory = true;
        Host.ask(activity, "再说一遍");
        standIn.refuseHistory = false;
        ((EditText) activity.findViewById(R.id.srk)).setText("第三问");
        // Sent without waiting, so Copy can be tapped while the reply loads.
        activity.findViewById(R.id.button).performClick();
        ArrayList<View> copy = new ArrayList<>();
        ((ViewGroup) activity.findViewById(R.id.chatContainer)).getChildAt(5)
                .findViewsWithText(copy, "Copy", View.FIND_VIEWS_WITH_TEXT);
        // While the reply loads there is nothing to copy yet.
        copy.get(0).performClick();
        // The second tap comes after the reply ended, and the clipboard must then hold the whole
        // reply.
        Host.waitFor(() -> activity.turns == 3);
        copy.get(0).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        Host.waitFor(clipboard::hasPrimaryClip);
        // "2轮" counts both earlier turns, the refused one included.
        assertEquals("你问的是：第三问。我记得之前的2轮对话。", clipboard.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The menu tap shows the drawer as a Dialog, taken as the latest one shown.
     */
    private static Dialog openDrawer(MainActivity activity) {
        activity.findViewById(R.id.mymenu).performClick();
        Dialog drawer = ShadowDialog.getLatestDialog();
        assertTrue(drawer.isShowing());
        return drawer;
    }

    @Test
    public void drawerSlidesInAndATapOrBackClosesIt() throws Exception {
        MainActivity activity = start("1.0");
        Dialog drawer = openDrawer(activity);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The drawer is 65% of the screen width; for example 1080 px gives (int) 702.0 = 702.
        assertEquals((int) (width * 0.65F), drawer.getWindow().getAttributes().width);
        View decor = drawer.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // The drawer is still open right after the tap because closing waits on an animation;
        // after 400 ms of looper time it is gone.
        assertTrue(drawer.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(drawer.isShowing());

        drawer = openDrawer(activity);
        drawer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        drawer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back closes the drawer with the same delay as a tap.
        assertTrue(drawer.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(drawer.isShowing());
    }

    @Test
    public void firstDrawerEntryIsNotThereYet() throws Exception {
        MainActivity activity = start("1.0");
        openDrawer(activity).findViewById(R.id.button1).performClick();
        // The first drawer entry only shows a toast.
        assertEquals("还没实现", ShadowToast.getTextOfLatestToast());
    }

    private static boolean downloaded(ImageView image) {
        // True once the image holds a bitmap 100 pixels wide; the waits below poll it.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 100;
    }

    @Test
    public void aboutPanelShowsTheDownloadedImage() throws Exception {
        MainActivity activity = start("1.0");
        openDrawer(activity).findViewById(R.id.button2).performClick();
        ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.myimage);
        Host.waitFor(() -> downloaded(image));
    }

    @Test
    public void groupPanelImagesOpenTheGroupCard() throws Exception {
        MainActivity activity = start("1.0");
        openDrawer(activity).findViewById(R.id.button3).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        // Each of the three images must, once loaded, start an intent for the same fixed package
        // with a card URI that carries the same uin value.
        for (int id : new int[]{R.id.zy, R.id.cy, R.id.jx}) {
            ImageView image = panel.findViewById(id);
            Host.waitFor(() -> downloaded(image));
            image.performClick();
            Intent card = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.tencent.mobileqq", card.getPackage());
            assertTrue(card.getDataString().startsWith("mqq://card/show_pslcard?"));
            assertTrue(card.getDataString().contains("uin=100000001&"));
        }
    }
}
