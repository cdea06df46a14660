package com.garbeno.yzfgwoa;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.activity.LoginActivity;
import com.garbeno.yzfgwoa.activity.SplashActivity;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.service.XXService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import oaserver.Chat;
import oaserver.OaServer;

/** Shared set-up for the tests: the stand-in server in-process, the app's start, waiting for the main looper. */
public final class TestApp {
    private static OaServer server;
    private static Chat chat;
    private static final List<ServiceController<XXService>> services = new ArrayList<ServiceController<XXService>>();

    private TestApp() {
    }

    /** Starts the stand-in server once and points the app's server setting at it. */
    public static OaServer server() {
        if (server == null) {
            // Retrofit hands its callbacks to the main thread only on Dalvik, as on the device.
            System.setProperty("java.vm.name", "Dalvik");
            server = OaServer.start(0);
            System.setProperty("oa.server", server.url());
        }
        return server;
    }

    /** Starts the chat server stand-in once, for the OA server's people, and points the app's chat setting at it. */
    public static Chat chat() {
        if (chat == null) {
            chat = Chat.start(server(), 0);
        }
        StaticParam.CHAT_URL = chat.address();
        return chat;
    }

    /** Launches SplashActivity as Android does, with the permissions granted as a user would, and returns the login screen it opens. */
    public static LoginActivity start() {
        server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        // A new test is a new app process: the chat services of the last one are gone with it.
        if (!services.isEmpty() && services.get(0).get().getApplication() != RuntimeEnvironment.getApplication()) {
            for (ServiceController<XXService> s : services) {
                s.destroy();
            }
            services.clear();
        }
        ServiceController<XXService> service = Robolectric.buildService(XXService.class).create();
        services.add(service);
        // Android binds the app's own service; Robolectric hands a null binder unless told which one.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), XXService.class).setAction(LoginActivity.LOGIN_ACTION);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                bind.getComponent(), service.get().onBind(bind));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash screen opens the login screen", next);
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /** Types account and password on the login screen and taps 登录. */
    public static void submit(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.cardNumAuto)).setText(account);
        ((EditText) login.findViewById(R.id.passwordET)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    /** Logs in from the start and returns the home screen the app opens. */
    public static <T extends Activity> T login(String account, String password) {
        LoginActivity login = start();
        submit(login, account, password);
        Intent home = waitFor(() -> shadowOf(login).getNextStartedActivity());
        return open(home);
    }

    /** Creates, starts and resumes the activity an intent names, as Android does when it is started. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the supplier gives a value (work of background threads arrives there), for at most 10 s. */
    public static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if ((v != null && !Boolean.FALSE.equals(v)) || System.currentTimeMillis() > end) {
                return v;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The home grid's tiles, page by page, as the user sees them by swiping; empty until the grid is built. */
    public static List<String> tiles(Activity home) {
        List<String> out = new ArrayList<String>();
        for (GridView page : pages(home)) {
            for (int i = 0; i < page.getChildCount(); i++) {
                out.addAll(texts(page.getChildAt(i)).subList(0, 1));
            }
        }
        return out;
    }

    /** Taps the home grid's tile of a channel, as the user does, once the grid shows it. */
    public static void clickTile(Activity home, String channel) {
        boolean tapped = waitFor(() -> {
            for (GridView page : pages(home)) {
                for (int i = 0; i < page.getChildCount(); i++) {
                    if (texts(page.getChildAt(i)).contains(channel)) {
                        return page.performItemClick(page.getChildAt(i), i, i) || true;
                    }
                }
            }
            return false;
        });
        if (!tapped) {
            throw new AssertionError("no tile " + channel);
        }
    }

    /** The texts a home grid tile shows: its channel, then its count badge when it has one. */
    public static List<String> tile(Activity home, String channel) {
        for (GridView page : pages(home)) {
            for (int i = 0; i < page.getChildCount(); i++) {
                if (texts(page.getChildAt(i)).contains(channel)) {
                    return texts(page.getChildAt(i));
                }
            }
        }
        return null;
    }

    private static List<GridView> pages(Activity home) {
        List<ViewPager> pagers = new ArrayList<ViewPager>();
        collect(home.findViewById(R.id.ll_gallery), ViewPager.class, pagers);
        List<GridView> pages = new ArrayList<GridView>();
        for (ViewPager pager : pagers) {
            for (int p = 0; p < pager.getAdapter().getCount(); p++) {
                pager.setCurrentItem(p, false);
                shadowOf(Looper.getMainLooper()).idle();
                List<GridView> shown = new ArrayList<GridView>();
                collect(pager, GridView.class, shown);
                for (GridView g : shown) {
                    if (!pages.contains(g) && g.getLeft() == pager.getScrollX()) {
                        pages.add(g);
                    }
                }
            }
        }
        return pages;
    }

    private static <V extends View> void collect(View view, Class<V> type, List<V> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /** Every text shown under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
