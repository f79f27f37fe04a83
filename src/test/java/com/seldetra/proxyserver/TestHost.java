/*
 * Gives Robolectric tests a running viewStart bound to a serviceAll, plus helpers that find and
 * click views by their exact text and read back what the screen or the latest dialog shows. open
 * clears DataAccess.instance, creates the service, and registers its binder so the activity's
 * bindService call receives that same object. It then sets up the activity and drains the main
 * looper. The service stays in the static field for tests to inspect, and click idles after each
 * press so the view tree reflects its effects.
 */
package com.seldetra.proxyserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Does the host's part: opens viewStart as Android would, with serviceAll created and bound. */
final class TestHost {
    static serviceAll service;

    static viewStart open(Intent intent) {
        // Cleared first so a value set by an earlier test in the same JVM does not carry into this
        // one.
        DataAccess.instance = null;
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(serviceAll.class);
        // Must come before the activity is built, so that binding during setup already gets this
        // binder rather than none.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceAll.class), service.onBind(null));
        viewStart start = Robolectric.buildActivity(viewStart.class, intent).setup().get();
        idle();
        return start;
    }

    static HttpServer standIn;

    /** The stand-in web server on port 80, started once per JVM. */
    static HttpServer standIn() throws IOException {
        // Created on first call and never stopped, so all later calls share one server; start
        // throws IOException if port 80 cannot be bound.
        if (standIn == null) standIn = standin.StandInServer.start(80);
        return standIn;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root whose text is the given one. */
    static TextView find(View root, String text) {
        // Depth-first, parent before children, and matching the whole text exactly; returns null
        // when nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /** Clicks the view showing the text, or its nearest clickable parent (a menu row). */
    static void click(View root, String text) {
        View v = find(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Every text shown under root, one a line. */
    static String texts(View root) {
        StringBuilder b = new StringBuilder();
        // Visibility is tested only on the TextView itself, so texts inside a hidden group are
        // still collected.
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE) b.append(((TextView) root).getText()).append('\n');
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) b.append(texts(((ViewGroup) root).getChildAt(i)));
        return b.toString();
    }

    static String dialogTexts() {
        // Empty when no dialog has been shown yet.
        return dialog() == null ? "" : texts(dialog().getWindow().getDecorView());
    }
}
