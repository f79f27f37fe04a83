/*
 * Robolectric tests of the launcher screen viewStart. They cover its widgets and service binding,
 * the first-run help dialog, the rate prompt's timing and buttons, and the 创建 menu opening each
 * editor. Helpers open the screen through TestHost, find a shown dialog that contains 不, read the
 * apprater preferences, and move the stored first-launch time back three days.
 */
package com.seldetra.proxyserver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import cn.bingly.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MainScreenTest {
    static viewStart open() {
        return TestHost.open(new Intent(Intent.ACTION_MAIN));
    }

    static Dialog rate() {
        // The rate prompt is the showing dialog whose content has a view with the text 不; returns
        // null when none shows.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && TestHost.find(d.findViewById(android.R.id.content), "不") != null) return d;
        return null;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    static void age() {
        // Subtracts 3 × 86400000 ms, three days, from date_firstlaunch, so the next open sees the
        // first launch as more than two days old.
        prefs().edit().putLong("date_firstlaunch", prefs().getLong("date_firstlaunch", 0) - 3 * 86400000L).commit();
    }

    static void press(Dialog d, String text) {
        TestHost.click(d.findViewById(android.R.id.content), text);
        // Each button must close the prompt.
        assertFalse(d.isShowing());
    }

    /** Opening shows toolbar, list and the log drawer (handle image follows it); the service starts and binds. */
    @Test
    public void opens() {
        viewStart s = open();
        // Labels are read in child order, each followed by a newline.
        assertEquals("创建\n开启\n关闭\n删除\n设置\n信息\n退出\n", TestHost.texts(s.buttonBar));
        assertEquals("清空\n搜索\n发送\n", TestHost.texts(s.drawerButtonBar));
        // The list view is shared through DataAccess and sits inside contentLayout.
        assertSame(DataAccess.getInstance().serverListView, s.serverList);
        assertSame(s.contentLayout, s.serverList.getParent());
        ImageView h = (ImageView) s.serversDrawer.getHandle();
        s.serversDrawer.open();
        assertTrue(s.serversDrawer.isOpened());
        // The handle image follows the drawer state, checked by the resource each drawable was
        // created from.
        assertEquals(R.drawable.tray_handle_selected, shadowOf(h.getDrawable()).getCreatedFromResId());
        s.serversDrawer.close();
        assertEquals(R.drawable.tray_handle_normal, shadowOf(h.getDrawable()).getCreatedFromResId());
        // Opening starts serviceAll and, once bound, stores it in DataAccess. The service's
        // logView becomes the child of logScroll.
        assertEquals(serviceAll.class.getName(), shadowOf(s).getNextStartedService().getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("连接到你创建的代理"));
        assertSame(TestHost.service, DataAccess.getInstance().service);
        assertSame(TestHost.service.logView, s.logScroll.getChildAt(0));
    }

    /** The first-run help shows until it is closed with 不再提示 ticked. */
    @Test
    public void help() {
        // Pass 0 closes the help without ticking, so it shows again. Pass 1 ticks 不再提示, after
        // which the final open shows no help.
        for (int tick = 0; tick < 2; tick++) {
            open();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(d.isShowing());
            assertTrue(TestHost.dialogTexts().startsWith("教程(免Root):"));
            if (tick == 1) TestHost.click(d.getWindow().getDecorView(), "不再提示");
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestHost.idle();
            assertFalse(d.isShowing());
        }
        open();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** No rate prompt on the first launch nor before two days have passed; after, it shows. */
    @Test
    public void rateWhen() {
        // Even with a first-launch time far in the past, the first open shows no prompt.
        prefs().edit().putLong("date_firstlaunch", 1).commit();
        open();
        assertNull(rate());
        // With cleared preferences, two quick opens still show none. After age(), the next open
        // does.
        prefs().edit().clear().commit();
        open();
        open();
        assertNull(rate());
        age();
        open();
        assertNotNull(rate());
    }

    /** Rate prompt: app_name opens the store page; 下次提醒我 asks again next time; 不 never again. */
    @Test
    public void rateButtons() {
        // The first open records the launch time and age() pushes it back, so the second open
        // shows the prompt.
        open();
        age();
        viewStart s = open();
        // The app_name button starts a VIEW intent for the market details page of the package_name
        // string.
        press(rate(), s.getString(R.string.app_name));
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=" + s.getString(R.string.package_name), i.getDataString());
        open();
        // 下次提醒我 only closes the prompt, so the next open asks again.
        press(rate(), "下次提醒我");
        open();
        // 不 closes the prompt for good, so the last open shows none.
        press(rate(), "不");
        open();
        assertNull(rate());
    }

    /** 创建 shows the 热点代理 / DDNS menu; each item opens its editor for a new entry. */
    @Test
    public void create() {
        // Menu items and editors are paired by index.
        Class<?>[] editors = {viewServerProxy.class, viewServerDyDNS.class};
        String[] items = {"热点代理", "DDNS"};
        viewStart s = open();
        for (int k = 0; k < 2; k++) {
            TestHost.click(s.buttonBar, "创建");
            assertTrue(s.proxyMenu.popup.isShowing());
            ((View) TestHost.find(s.proxyMenu.popup.getContentView(), items[k]).getParent()).performClick();
            assertFalse(s.proxyMenu.popup.isShowing());
            Intent i = shadowOf(s).getNextStartedActivity();
            assertEquals(editors[k].getName(), i.getComponent().getClassName());
            // An empty _server_uniqueid marks a new entry, and the built editor must not finish at
            // once.
            assertEquals("", i.getStringExtra("_server_uniqueid"));
            assertFalse(((android.app.Activity) Robolectric.buildActivity((Class) editors[k], i).setup().get()).isFinishing());
        }
    }
}
