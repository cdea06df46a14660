package com.garbeno.yzfgwoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.TestApp;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.person.PersonInfoActivity;
import com.garbeno.yzfgwoa.service.XXService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

/** Internal messages: two users, each on the app with its own chat service, against the in-process servers. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void chatServer() {
        TestApp.chat();
    }

    private static Intent bindIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), XXService.class).setAction(LoginActivity.LOGIN_ACTION);
    }

    /** The chat service of the last login: one phone, one user. */
    static IBinder phone() {
        IBinder[] bound = new IBinder[1];
        RuntimeEnvironment.getApplication().bindService(bindIntent(), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return bound[0];
    }

    /** Goes back to a user's phone: its screens bind that user's chat service. */
    static void use(IBinder phone) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bindIntent(), bindIntent().getComponent(), phone);
    }

    static List<String> row(ListView list, int position) {
        return TestApp.texts(list.getAdapter().getView(position, null, list));
    }

    static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void textWithSmileysFromAContactCardArrivesUnreadUntilOpened() {
        MainGridView wangwuHome = TestApp.login("wangwu", "123456");
        IBinder wangwu = phone();
        TestApp.login("zhangsan", "123456");

        // 张三 taps 聊天 on 王五's contact card (extras as the address book builds them)
        PersonInfoActivity card = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), PersonInfoActivity.class)
                .putExtra("pID", "5ff1e71f6f11ef86016f3b116627025d").putExtra("UserName", "王五")
                .putExtra("TelPhone", "87300002").putExtra("MobilePhone", "13800000002").putExtra("Mobile2", "")
                .putExtra("deptName", "办公室").putExtra("groupName", ""));
        card.findViewById(R.id.management_function_chat).performClick();
        ChatActivity chat = TestApp.open(shadowOf(card).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        EditText box = chat.findViewById(R.id.et_message);
        box.setText("你好");
        box.setSelection(2);
        chat.findViewById(R.id.btn_smile).performClick();
        GridView smileys = chat.findViewById(R.id.gv_expression);
        smileys.performItemClick(null, 0, 0);
        chat.findViewById(R.id.btn_send).performClick();
        ListView sent = chat.findViewById(R.id.lv_chat);
        assertTrue(TestApp.waitFor(() -> count(sent) == 1));
        assertTrue(row(sent, 0).contains("你好[微笑]"));
        assertEquals("", box.getText().toString());

        // 王五's phone: the conversation arrived, one unread
        use(wangwu);
        TestApp.clickTile(wangwuHome, "内部短信");
        ChatMainActivity conversations = TestApp.open(shadowOf(wangwuHome).getNextStartedActivity());
        ListView list = conversations.findViewById(R.id.lv_conversation);
        assertTrue(TestApp.waitFor(() -> count(list) == 1));
        List<String> conversation = row(list, 0);
        assertEquals("张三", conversation.get(0));
        assertEquals("1", conversation.get(1));
        assertEquals("你好[微笑]", conversation.get(3));

        // opened: the message shows its smiley, and is read two seconds after it is shown
        list.performItemClick(null, 0, 0);
        ChatActivity received = TestApp.open(shadowOf(conversations).getNextStartedActivity());
        ListView messages = received.findViewById(R.id.lv_chat);
        assertTrue(TestApp.waitFor(() -> count(messages) == 1));
        TextView text = messages.getAdapter().getView(0, null, messages).findViewById(R.id.tv_chatcontent);
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("1", row(list, 0).get(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(TestApp.waitFor(() -> row(list, 0).size() == 3));
    }

    @Test
    public void loginSignsInToChatThenTheGestureCheckAndStillOpensWithTheChatServerDown() {
        LoginActivity login = TestApp.start();
        TestApp.submit(login, "gaoyuan", "123456");
        Intent next = TestApp.waitFor(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("flag"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());

        StaticParam.CHAT_URL = "127.0.0.1:" + closedPort();
        LoginActivity again = TestApp.start();
        TestApp.submit(again, "zhangsan", "123456");
        next = TestApp.waitFor(() -> shadowOf(again).getNextStartedActivity());
        assertEquals(MainGridView.class.getName(), next.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    private static int closedPort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
