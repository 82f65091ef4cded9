/*
 * Builds its layout in code, with no layout resource: a number-only text box above a button that
 * opens the live room whose id was typed.
 */
package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.utility.LiveIntentUtils;

/** Developer page for the live shows: opens the live (or its replay) with the id typed in. */
public class LiveTestActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText liveIdView = new EditText(this);
        liveIdView.setHint("Live id");
        liveIdView.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button openButton = new Button(this);
        openButton.setText("Open live");
        openButton.setOnClickListener(v -> {
            // The text is trimmed, and an empty box does nothing; otherwise it is parsed as a long
            // and passed as the room id, so typing 42 opens room 42.
            String text = liveIdView.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                LiveIntentUtils.openLiveRoomById(this, Long.parseLong(text));
            }
        });
        root.addView(liveIdView);
        root.addView(openButton);
        setContentView(root);
    }
}
