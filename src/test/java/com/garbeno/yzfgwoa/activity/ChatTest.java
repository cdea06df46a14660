/*
 * Runs chat end to end against the in-process servers. Each TestApp login creates its own chat
 * service. phone() captures the binder of the latest login, and use() makes later bindings return
 * a chosen one, so one process can act as two users' phones. The tests send as one user and read
 * as another, reaching ChatActivity through tiles and lists or by starting it with extras, and
 * wait on the main looper for server traffic.
 */
package com.garbeno.yzfgwoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.TestApp;
import com.garbeno.yzfgwoa.audiorecorder.LameActivity;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.person.PersonDeptsActivity;
import com.garbeno.yzfgwoa.person.PersonInfoActivity;
import com.garbeno.yzfgwoa.person.TXLPersonActivity;
import com.garbeno.yzfgwoa.service.XXService;
import com.garbeno.yzfgwoa.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Internal messages: two users, each on the app with its own chat service, against the in-process servers. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Starts the chat server before each test and points the app at it, so every login in the test
     * connects there.
     */
    @Before
    public void chatServer() {
        TestApp.chat();
    }

    private static Intent bindIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), XXService.class).setAction(LoginActivity.LOGIN_ACTION);
    }

    /** The chat service of the last login: one phone, one user. */
    static IBinder phone() {
        // A one-element array lets the anonymous connection pass the binder out. The connection is
        // delivered only when the main looper runs, which is why the code idles before reading the
        // result.
        IBinder[] bound = new IBinder[1];
        RuntimeEnvironment.getApplication().bindService(bindIntent(), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        // This is null if no connection was delivered during the idle.
        return bound[0];
    }

    /** Goes back to a user's phone: its screens bind that user's chat service. */
    static void use(IBinder phone) {
        // Replaces the binding set by the last TestApp.start, so screens opened after this talk to
        // the given user's service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bindIntent(), bindIntent().getComponent(), phone);
    }

    static List<String> row(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of reading on-screen children, so it
        // works even if the list has not been laid out.
        return TestApp.texts(list.getAdapter().getView(position, null, list));
    }

    static int count(ListView list) {
        // Returns zero while no adapter is set, so waits on a count do not fail before the list is
        // filled.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void textWithSmileysFromAContactCardArrivesUnreadUntilOpened() {
        // wangwu logs in first and his binder is kept. zhangsan's later login rebinds the app to
        // zhangsan's own service.
        MainGridView wangwuHome = TestApp.login("wangwu", "123456");
        IBinder wangwu = phone();
        MainGridView zhangsanHome = TestApp.login("zhangsan", "123456");

        // 张三: 通讯录, my department, 王五's contact card, 聊天
        TestApp.clickTile(zhangsanHome, "通讯录");
        TXLPersonActivity book = TestApp.open(shadowOf(zhangsanHome).getNextStartedActivity());
        book.findViewById(R.id.child_btn).performClick();
        PersonDeptsActivity dept = TestApp.open(shadowOf(book).getNextStartedActivity());
        ListView people = dept.findViewById(R.id.testlistview);
        // Returns null until the department list has loaded and contains 王五, which keeps waitFor
        // going. The row index found is then clicked.
        int wangwuRow = TestApp.waitFor(() -> {
            for (int i = 0; i < count(people); i++) {
                if ("王五".equals(people.getAdapter().getItem(i))) {
                    return i;
                }
            }
            return null;
        });
        people.performItemClick(null, wangwuRow, wangwuRow);
        PersonInfoActivity card = TestApp.open(shadowOf(dept).getNextStartedActivity());
        card.findViewById(R.id.management_function_chat).performClick();
        ChatActivity chat = TestApp.open(shadowOf(card).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        EditText box = chat.findViewById(R.id.et_message);
        box.setText("你好");
        // Puts the cursor after 你好, where the smiley picked next appears in the sent text.
        box.setSelection(2);
        chat.findViewById(R.id.btn_smile).performClick();
        GridView smileys = chat.findViewById(R.id.gv_expression);
        // Picks the first smiley in the grid. The assertion below expects it to be sent as the
        // text code [微笑].
        smileys.performItemClick(null, 0, 0);
        chat.findViewById(R.id.btn_send).performClick();
        ListView sent = chat.findViewById(R.id.lv_chat);
        assertTrue(TestApp.waitFor(() -> count(sent) == 1));
        assertTrue(row(sent, 0).contains("你好[微笑]"));
        // Sending clears the input box.
        assertEquals("", box.getText().toString());

        // 王五's phone: the conversation arrived, one unread
        use(wangwu);
        TestApp.clickTile(wangwuHome, "内部短信");
        ChatMainActivity conversations = TestApp.open(shadowOf(wangwuHome).getNextStartedActivity());
        ListView list = conversations.findViewById(R.id.lv_conversation);
        // The conversation appears once the server has delivered it to wangwu's service.
        assertTrue(TestApp.waitFor(() -> count(list) == 1));
        List<String> conversation = row(list, 0);
        // The row's texts are read by index: 0 is the sender's name, 1 the unread count, and 3 the
        // last message.
        assertEquals("张三", conversation.get(0));
        assertEquals("1", conversation.get(1));
        assertEquals("你好[微笑]", conversation.get(3));

        // opened: the message shows its smiley, and is read two seconds after it is shown
        list.performItemClick(null, 0, 0);
        ChatActivity received = TestApp.open(shadowOf(conversations).getNextStartedActivity());
        ListView messages = received.findViewById(R.id.lv_chat);
        assertTrue(TestApp.waitFor(() -> count(messages) == 1));
        TextView text = messages.getAdapter().getView(0, null, messages).findViewById(R.id.tv_chatcontent);
        // In the received bubble the smiley code is shown as exactly one image span.
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);
        // At 1.5 s the unread count is still 1. After another 0.6 s, past 2 s in total, the badge
        // is gone and the row shows three texts instead of four.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("1", row(list, 0).get(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(TestApp.waitFor(() -> row(list, 0).size() == 3));
    }

    @Test
    public void textsToAColleagueWhoIsLoggedOutShowInTheOrderSent() {
        TestApp.login("zhangsan", "123456");
        // Opens the chat directly by its extras. lisi is not logged in, so these messages must
        // reach him later.
        ChatActivity chat = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("pID", "1f8fdc271da64b18a2899885786cb25c").putExtra("name", "李四").putExtra("account", "lisi"));
        shadowOf(Looper.getMainLooper()).idle();
        ListView sent = chat.findViewById(R.id.lv_chat);
        List<String> texts = Arrays.asList("第一条", "第二条", "第三条");
        for (String text : texts) {
            ((EditText) chat.findViewById(R.id.et_message)).setText(text);
            chat.findViewById(R.id.btn_send).performClick();
            // Each text must appear as the last row before the next one is sent, which fixes the
            // order on the sender's side.
            assertTrue(TestApp.waitFor(() -> row(sent, count(sent) - 1).contains(text)));
        }

        // 李四 logs in and opens 内部短信 → 张三
        MainGridView lisiHome = TestApp.login("lisi", "123456");
        TestApp.clickTile(lisiHome, "内部短信");
        ChatMainActivity conversations = TestApp.open(shadowOf(lisiHome).getNextStartedActivity());
        ListView list = conversations.findViewById(R.id.lv_conversation);
        // An unread count of 3 shows that all three arrived, and the preview must be the last one
        // sent.
        assertTrue(TestApp.waitFor(() -> count(list) == 1 && "3".equals(row(list, 0).get(1))));
        assertEquals("第三条", row(list, 0).get(3));
        list.performItemClick(null, 0, 0);
        ListView messages = TestApp.open(shadowOf(conversations).getNextStartedActivity()).findViewById(R.id.lv_chat);
        assertTrue(TestApp.waitFor(() -> count(messages) == 3));
        for (int i = 0; i < 3; i++) {
            // Rows 0 to 2 must hold the texts in the order they were sent.
            assertTrue(row(messages, i).contains(texts.get(i)));
        }
    }

    @Test
    public void loginSignsInToChatThenTheGestureCheckAndStillOpensWithTheChatServerDown() {
        LoginActivity login = TestApp.start();
        TestApp.submit(login, "gaoyuan", "123456");
        // gaoyuan's login must lead to SetPasswordActivity with flag "1". After the looper
        // settles, nothing else may have been started.
        Intent next = TestApp.waitFor(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("flag"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());

        // Points chat at a port nothing listens on, so the chat connection fails, and checks that
        // login still reaches MainGridView.
        StaticParam.CHAT_URL = "127.0.0.1:" + closedPort();
        LoginActivity again = TestApp.start();
        TestApp.submit(again, "zhangsan", "123456");
        next = TestApp.waitFor(() -> shadowOf(again).getNextStartedActivity());
        assertEquals(MainGridView.class.getName(), next.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    private static int closedPort() {
        // Binding port 0 picks a free port. The try block closes the socket, leaving nothing
        // listening on that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aPictureAndAVoiceMessageReachTheColleagueWhoOpensAndPlaysThem() throws Exception {
        TestApp.login("wangwu", "123456");
        IBinder wangwu = phone();
        TestApp.login("zhangsan", "123456");
        ChatActivity chat = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("pID", "5ff1e71f6f11ef86016f3b116627025d").putExtra("name", "王五").putExtra("account", "wangwu"));
        shadowOf(Looper.getMainLooper()).idle();
        ListView sent = chat.findViewById(R.id.lv_chat);

        // a picture from the gallery (the host's part: it hands back a file)
        chat.findViewById(R.id.btn_picture).performClick();
        // Answering the picker is up to the host, so the test takes the started intent and replies
        // with a file URI itself.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 40 x 30 PNG, whose sizes are checked again on the receiver's side.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(TestApp.waitFor(() -> count(sent) == 1));

        // a voice message: the microphone (the host's part) gives a tone in real time; LameActivity makes the MP3
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // Fills in 16-bit little-endian PCM samples of a 440 Hz sine at 8000 samples per
                // second, with amplitude 8000.
                for (int i = 0; i < size / 2; i++) {
                    short v = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 8000));
                    buffer[offset + 2 * i] = (byte) v;
                    buffer[offset + 2 * i + 1] = (byte) (v >> 8);
                }
                try {
                    // Sleeps size/16 ms to pace the source like a live microphone at 16000 bytes
                    // per second. For example, a 1600-byte read sleeps 100 ms.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        chat.findViewById(R.id.btn_voice).performClick();
        // Records for 1.2 s of real time between the two taps, enough for a length of at least one
        // second.
        Thread.sleep(1200);
        chat.findViewById(R.id.btn_voice).performClick();
        // The second tap starts LameActivity for a result. The test runs that activity itself and
        // passes its result code back to the chat.
        Intent convert = shadowOf(chat).getNextStartedActivityForResult().intent;
        LameActivity lame = Robolectric.buildActivity(LameActivity.class, convert).setup().get();
        // LameActivity finishes once its MP3 conversion is done.
        assertTrue(TestApp.waitFor(lame::isFinishing));
        shadowOf(chat).receiveResult(convert, shadowOf(lame).getResultCode(), null);
        assertTrue(TestApp.waitFor(() -> count(sent) == 2));

        // 王五's phone keeps no copy of 张三's files: they come in the messages
        for (File f : new File(CommonUtils.getImagePathFromSD()).listFiles()) {
            f.delete();
        }
        for (File f : new File(CommonUtils.getVoicePathFromSD()).listFiles()) {
            f.delete();
        }
        use(wangwu);
        // Opens wangwu's side of the conversation with zhangsan directly, using its extras.
        ChatActivity received = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("pID", "17c1646a35eb4f928f3e70f65127d436").putExtra("name", "张三"));
        ListView messages = received.findViewById(R.id.lv_chat);
        assertTrue(TestApp.waitFor(() -> count(messages) == 2));

        View picture = messages.getAdapter().getView(0, null, messages);
        ImageView thumbnail = picture.findViewById(R.id.iv_sendPicture);
        // The thumbnail must keep the picture's 40 px width, and the large view must keep its 30
        // px height.
        assertEquals(40, thumbnail.getDrawable().getIntrinsicWidth());
        thumbnail.performClick();
        ImageShower large = TestApp.open(shadowOf(received).getNextStartedActivity());
        assertEquals(30, ((ImageView) large.findViewById(R.id.iv_image)).getDrawable().getIntrinsicHeight());

        View voice = messages.getAdapter().getView(1, null, messages);
        // The length label must be a whole number of seconds, at least 1, followed by two
        // apostrophes.
        assertTrue(((TextView) voice.findViewById(R.id.tv_length)).getText().toString().matches("[1-9][0-9]*''"));
        // Tells Robolectric's MediaPlayer that every source is a 1000 ms clip, so setDataSource
        // and prepare succeed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        voice.findViewById(R.id.iv_voice).performClick();
        // Half alpha is what VoicePlayClickListener sets once playback has started.
        assertEquals(0.5f, voice.findViewById(R.id.iv_voice).getAlpha(), 0f);
    }
}
