/*
 * Creates the widgets that the screens assemble in code. Each widget is new and not attached to
 * any parent, with only its text, orientation, size, icons or click listener preset. Callers add
 * the widgets to layouts and set any other layout parameters themselves.
 */
package com.seldetra.proxyserver;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** Builds the plain widgets of the screens. */
public class ViewFactory {
    /**
     * The orientation must be set because LinearLayout defaults to horizontal.
     */
    LinearLayout createLinearLayout(Context c) {
        LinearLayout l = new LinearLayout(c);
        l.setOrientation(LinearLayout.VERTICAL);
        return l;
    }

    LinearLayout createHorizontalLayout(Context c) {
        LinearLayout l = new LinearLayout(c);
        l.setOrientation(LinearLayout.HORIZONTAL);
        return l;
    }

    ScrollView createScrollView(Context c) { return new ScrollView(c); }
    Button createButton(Context c) { return new Button(c); }

    // takes the rest of a row
    View createSpacer(Context c) {
        View v = new View(c);
        // Width 0 with weight 1 makes the parent LinearLayout give this view all leftover space,
        // which pushes the children that follow it to the far end.
        v.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1f));
        return v;
    }

    TextView createTextView(Context c, String text) {
        TextView t = new TextView(c);
        t.setText(text);
        return t;
    }

    TextView createLabel(Context c, String text) {
        TextView t = createTextView(c, text);
        t.setTypeface(Typeface.DEFAULT_BOLD);
        return t;
    }

    TextView createDescription(Context c, String text) {
        TextView t = createTextView(c, text);
        // The value 12 is in sp, the unit TextView.setTextSize(float) uses.
        t.setTextSize(12);
        return t;
    }

    EditText createEditText(Context c, String text) {
        EditText e = new EditText(c);
        e.setText(text);
        return e;
    }

    EditText createNumberEdit(Context c, int value, int x) {
        EditText e = createEditText(c, String.valueOf(value));
        // The number input type brings up a digit keyboard, but the field still returns text, so
        // readers parse it, as TestClickListener does with a fallback.
        e.setInputType(InputType.TYPE_CLASS_NUMBER);
        return e;
    }

    CheckBox createCheckBox(Context c, String text, boolean checked) {
        CheckBox b = new CheckBox(c);
        b.setText(text);
        b.setChecked(checked);
        return b;
    }

    Button createToolbarButton(Context c, String label, int unselIconRes, int selIconRes, View.OnClickListener listener) {
        Button b = createButton(c);
        b.setText(label);
        // The icon sits above the label as the top compound drawable and swaps to selIconRes while
        // pressed. Context.getDrawable(int) requires API 21.
        b.setCompoundDrawablesWithIntrinsicBounds(null, createStateDrawable(c.getDrawable(unselIconRes), c.getDrawable(selIconRes)), null, null);
        b.setOnClickListener(listener);
        return b;
    }

    View createSeparator(Context c) {
        View v = new View(c);
        // A strip 2 pixels wide and as tall as its row, used as a vertical divider between row
        // items.
        v.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
        v.setBackgroundColor(Color.GRAY);
        return v;
    }

    Drawable createStateDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable d = new StateListDrawable();
        // Order matters: a StateListDrawable uses the first state set that matches, and the empty
        // set matches every state. The pressed state must therefore be added before the default.
        d.addState(new int[] {android.R.attr.state_pressed}, pressed);
        d.addState(new int[0], normal);
        return d;
    }
}
