/*
 * Tests the log-mail settings screen and mail sending against a GreenMail SMTP server on
 * 127.0.0.1. The server starts on a fresh port with account me / pw before each test and stops
 * after it. Helpers open the screen from the main screen's 发送 button, read the form as one string,
 * leave with back plus a dialog choice, and send on a given port. The cases cover stored defaults
 * and saving, direct SMTP sending with its failures, the system share chooser, and automatic
 * mailing when the log overflows.
 */
package com.seldetra.proxyserver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import com.icegreen.greenmail.util.*;
import javax.mail.internet.MimeMessage;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class MailTest {
  GreenMail g;
  int port;

  @Before public void up() throws Exception {
    // The port from ServiceTest.free() is kept so tests can aim the app at this server or at a
    // port with nothing on it.
    g = new GreenMail(new ServerSetup(port = ServiceTest.free(), "127.0.0.1", "smtp"));
    // The app's sender must log in with this account, so a wrong password makes the send fail.
    g.setUser("me@x.org", "me", "pw");
    g.start();
  }

  @After public void down() { g.stop(); }

  static viewSettingsLog screen(viewStart s) {
    TestHost.click(s.drawerButtonBar, "发送");
    // Under Robolectric the 发送 click only records the started intent, and building that intent's
    // activity yields the screen.
    return Robolectric.buildActivity(viewSettingsLog.class, shadowOf(s).getNextStartedActivity()).setup().get();
  }

  static String form(viewSettingsLog m) {
    // Fields are joined with commas and the checkbox state is appended with no separator, so an
    // empty password and recipient give ',,' right before 'false'.
    return String.join(",", m.hostInput.getText(), m.portInput.getText(), m.userInput.getText(), m.passwordInput.getText(),
        m.recipientInput.getText()) + m.autoSendCheck.isChecked();
  }

  static void back(viewSettingsLog m, int button) {
    m.onBackPressed();
    // Back after a change must raise the 是否保存设置？ dialog. The chosen button is clicked, pending
    // tasks run, and the screen must finish either way.
    assertTrue(TestHost.dialogTexts().contains("是否保存设置？"));
    ((AlertDialog) TestHost.dialog()).getButton(button).performClick();
    TestHost.idle();
    assertTrue(m.isFinishing());
  }

  static void send(viewSettingsLog m, String port, String result) {
    m.portInput.setText(port);
    TestHost.click(m.rootLayout, "Send using above");
    // The dialog text doubles as the failure message.
    assertTrue(TestHost.dialogTexts(), TestHost.dialogTexts().contains(result));
  }

  /**
   * trim drops any line breaks at the end of the mail body.
   */
  static String body(MimeMessage r) throws Exception { return r.getContent().toString().trim(); }

  /** The mail screen shows the stored settings; back asks only after a change, 是 saves, 否 doesn't. */
  @Test public void settings() {
    viewStart s = TestHost.open(new Intent());
    viewSettingsLog m = screen(s);
    assertEquals("smtp.gmail.com,465,youremail@gmail.com,,false", form(m));
    // With no change, back finishes at once without asking.
    m.onBackPressed();
    assertTrue(m.isFinishing());
    m = screen(s);
    m.autoSendCheck.setChecked(true);
    // The negative button discards the change, so the reopened screen shows the defaults again.
    back(m, AlertDialog.BUTTON_NEGATIVE);
    m = screen(s);
    assertEquals("smtp.gmail.com,465,youremail@gmail.com,,false", form(m));
    m.autoSendCheck.setChecked(true);
    m.hostInput.setText("h");
    // After 是, the reopened form shows host h and the recipient, but the port still reads 465.
    m.portInput.setText("x");
    m.recipientInput.setText("to@x.org");
    back(m, AlertDialog.BUTTON_POSITIVE);
    assertEquals("h,465,youremail@gmail.com,,to@x.orgtrue", form(screen(s)));
  }

  /** "Send using above" mails the log with the entered settings; errors show; a port that isn't a number uses 465. */
  @Test public void send() throws Exception {
    viewStart s = TestHost.open(new Intent());
    // One info record gives the screen a log to mail.
    TestHost.service.log(ServiceTest.px("P", 1), "", "info", "hello");
    viewSettingsLog m = screen(s);
    m.hostInput.setText("127.0.0.1");
    m.userInput.setText("me");
    m.passwordInput.setText("pw");
    m.recipientInput.setText("to@x.org");
    // With the right port, the single received mail carries the app-name subject, the recipient
    // and the one log line as its body.
    send(m, "" + port, "The log has been emailed!");
    MimeMessage r = g.getReceivedMessages()[0];
    assertEquals("热点代理服务器 - LOG", r.getSubject());
    assertEquals("to@x.org", r.getAllRecipients()[0].toString());
    assertEquals(TestHost.service.logEntries.get(0), body(r));
    // A different free port has no SMTP server, so sending fails.
    send(m, "" + ServiceTest.free(), "The log couldn't be emailed");
    // For a port that is not a number, the result text must mention 465.
    send(m, "x", "465");
    m.passwordInput.setText("no");
    send(m, "" + port, "The log couldn't be emailed");
  }

  /** "Send using Android email" opens the share chooser with the recipient, subject and log text. */
  @Test public void system() {
    viewStart s = TestHost.open(new Intent());
    // Two records check that the shared text joins the lines in stored order.
    TestHost.service.log(ServiceTest.px("P", 1), "", "info", "a");
    TestHost.service.log(ServiceTest.px("P", 1), "", "info", "b");
    viewSettingsLog m = screen(s);
    m.recipientInput.setText("to@x.org");
    TestHost.click(m.rootLayout, "Send using Android email");
    Intent c = shadowOf(m).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, c.getAction());
    Intent i = c.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, i.getAction());
    assertEquals("to@x.org", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    assertEquals("热点代理服务器 - LOG", i.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals(String.join("\n", TestHost.service.logEntries), i.getStringExtra(Intent.EXTRA_TEXT));
  }

  /** Auto-send: ticked, a log past its max log items is mailed with the stored settings and cleared. */
  @Test public void auto() throws Exception {
    // ServiceTest.set() returns the settings helper. The stored values apply because the service
    // reads them on every log call.
    ActivityHelper a = ServiceTest.set();
    // With a maximum of 2, the third line makes the size 3 and triggers auto-send.
    a.putInt("maxlogitems", 2);
    a.putBoolean("mail_autosend", true);
    a.putString("mail_host", "127.0.0.1");
    a.putInt("mail_port", port);
    a.putString("mail_username", "me");
    a.putString("mail_password", "pw");
    a.putString("mail_to", "to@x.org");
    TestHost.open(new Intent());
    for (String t : new String[] {"a", "b", "c"}) TestHost.service.log(ServiceTest.px("P", 1), "", "info", t);
    // The list is emptied as soon as the text is handed to the mail thread, and the mail may
    // arrive up to 10 s later.
    assertTrue(TestHost.service.logEntries.isEmpty());
    assertTrue(g.waitForIncomingEmail(10000, 1));
    // The body holds a, b and c oldest first, with CRLF or LF allowed between lines.
    assertTrue(body(g.getReceivedMessages()[0]).matches("(?s).*- a\r?\n.*- b\r?\n.*- c"));
  }
}
