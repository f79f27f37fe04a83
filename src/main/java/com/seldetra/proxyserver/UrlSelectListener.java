/*
 * When the spinner selection changes, copies the chosen predefined URL into the DDNS editor's URL
 * field.
 */
package com.seldetra.proxyserver;

import android.view.View;
import android.widget.AdapterView;

final class UrlSelectListener implements AdapterView.OnItemSelectedListener {
    final viewServerDyDNS dydns;

    UrlSelectListener(viewServerDyDNS dydns) {
        this.dydns = dydns;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the "--Select predefined--" placeholder and leaves the URL as it is.
        if (position > 0) {
            // predefinedUrls is indexed by spinner position, so its entries must follow the
            // spinner's order, including slot 0 for the placeholder.
            this.dydns.urlInput.setText(this.dydns.predefinedUrls[position]);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
