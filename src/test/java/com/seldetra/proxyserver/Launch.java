/*
 * Opens viewStart through TestHost with a launcher intent and asserts nothing. It prints the
 * toolbar texts, each server-list row as built by the list's adapter, and the texts of the shown
 * dialog, for reading in the test output.
 */
package com.seldetra.proxyserver;

import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The start: opens the app's launcher screen under Robolectric and prints what it shows. */
@RunWith(AppTestRunner.class)
public class Launch {
    @Test
    public void start() {
        viewStart start = TestHost.open(new Intent(Intent.ACTION_MAIN));
        System.out.println("== toolbar\n" + TestHost.texts(start.buttonBar));
        System.out.println("== servers");
        ListAdapter rows = start.serverList.getAdapter();
        for (int i = 0; i < rows.getCount(); i++)
            System.out.println(TestHost.texts(rows.getView(i, null, start.serverList)));
        System.out.println("== dialog\n" + TestHost.dialogTexts());
    }
}
