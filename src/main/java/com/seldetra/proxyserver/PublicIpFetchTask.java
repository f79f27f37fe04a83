/*
 * Makes two blocking HTTP requests in sequence: the first returns lookup locations, and the second
 * queries the first location for public IPs. The IPs are joined into the activity's publicIps
 * field, and then a PublicIpUpdateTask is posted to the UI thread. A bad reply or any exception
 * ends the task silently, and the UI is left unchanged.
 */
package com.seldetra.proxyserver;

import cn.bingly.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fetches the list of lookup locations, then the public IPs from the first one,
 * and shows them on the UI separated by commas.
 */
final class PublicIpFetchTask implements Runnable {

    final viewStart start;

    PublicIpFetchTask(viewStart viewstart) {
        this.start = viewstart;
    }

    @Override
    public final void run() {
        try {
            @SuppressWarnings("deprecation")
            List nameValuePair = new ArrayList(2);
            nameValuePair.add(new BasicNameValuePair("platform", "android"));
            nameValuePair.add(new BasicNameValuePair("app", this.start.getResources().getString(R.string.app_name)));
            DefaultHttpClient httpClient = new DefaultHttpClient();
            String urls = HttpHelper.request(nameValuePair,
                    "http://www.server.example/ext_api/android/" + this.start.getResources().getString(R.string.web_unique) + "/data_locations.html",
                    httpClient);
            // A reply counts only if it ends with the 10-character marker. The substring then
            // removes exactly those 10 characters.
            if (urls.endsWith("!()()()()!")) {
                urls = urls.substring(0, urls.length() - 10);
                // A reply starting with err_ or errquit_ is treated as an error and stops the
                // task.
                if (!urls.startsWith("err_") && !urls.startsWith("errquit_")) {
                    String[] locations = AppUtils.splitString(urls, "@####@");
                    DefaultHttpClient ipClient = new DefaultHttpClient();
                    // Only the first location is queried, with the same request parameters and a
                    // new client.
                    String ips = HttpHelper.request(nameValuePair, locations[0], ipClient);
                    if (ips.endsWith("!()()()()!")) {
                        ips = ips.substring(0, ips.length() - 10);
                        if (!ips.startsWith("err_") && !ips.startsWith("errquit_")) {
                            String[] fetchedIps = AppUtils.splitString(ips, "@####@");
                            // Reset before appending so that text from an earlier run is not kept.
                            this.start.publicIps = "";

                            for (String s : fetchedIps) {
                                if (!s.equals("")) {
                                    this.start.publicIps = this.start.publicIps + s + ", ";
                                }
                            }

                            // If every piece was empty, a fixed fallback text is shown instead of
                            // an empty string.
                            if (this.start.publicIps.equals("")) {
                                this.start.publicIps = "couldn't find it";
                            } else {
                                this.start.publicIps = this.start.publicIps.substring(0, this.start.publicIps.length() - 2);
                            }
                            // publicIps is fully built before the UI update is posted, because
                            // that runnable reads the field.
                            this.start.runOnUiThread(new PublicIpUpdateTask(this));
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
}
