/*
 * Keeps a list of labels and a boolean array of the same length that marks which labels are
 * checked. A tap replaces the normal dropdown with a dialog that edits that array in place. On
 * dismissal the spinner's adapter is rebuilt with one entry, the joined label text, so the spinner
 * shows the current choice.
 */
package com.pelmero.pasalista.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner that lets the user check several items. A tap shows a multi-choice dialog; the
 * spinner shows the checked items, or the first item when none is checked.
 */
public class MultiSpinner extends AppCompatSpinner {
    /**
     * Labels, matched to selected by index.
     */
    private List<String> items = new ArrayList<>();
    /**
     * Checked flags whose length equals items.size() after every call to setItems; the dialog
     * writes into this array directly.
     */
    private boolean[] selected = new boolean[0];

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the items and clears the choice.
     */
    public void setItems(List<String> items) {
        // Copies the list so later changes by the caller cannot move labels away from their flags.
        this.items = new ArrayList<>(items);
        // Sized from the new items, so every label starts unchecked.
        selected = new boolean[items.size()];
        showSelection();
    }

    /**
     * Positions of the checked items, in order.
     */
    public List<Integer> getSelectedIndicies() {
        // Indices come out in ascending order because the loop runs from 0 upward.
        List<Integer> indicies = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                indicies.add(i);
            }
        }
        return indicies;
    }

    @Override
    public boolean performClick() {
        // Passing selected as the checked-items array shows the current choice; each toggle is
        // saved at once, so it stays even when the dialog is closed without OK.
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items.toArray(new String[0]), selected,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                selected[which] = isChecked;
                            }
                        })
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on OK, on back and on an outside tap, so the label is refreshed
                        // however the dialog closes.
                        showSelection();
                    }
                })
                .show();
        // Returning true takes the click, so the standard spinner dropdown never opens.
        return true;
    }

    /**
     * Joins the checked labels with ", "; for example, items [A, B, C] with flags [true, false,
     * true] give "A, C", and no checks give "A".
     */
    private void showSelection() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                text.append(text.length() > 0 ? ", " : "").append(items.get(i));
            }
        }
        // With no items, the label stays empty.
        if (text.length() == 0 && !items.isEmpty()) {
            text.append(items.get(0));
        }
        // A one-entry adapter makes the spinner show the built text as its only row.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                new String[]{text.toString()}));
    }
}
