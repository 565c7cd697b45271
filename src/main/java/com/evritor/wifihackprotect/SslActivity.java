/*
 * Shows the strings passed in the "ssls" intent extra in a list, using CustomAdapter with the data
 * row layout, after removing empty entries. Tapping a row copies its text to the clipboard and
 * confirms with a toast.
 */
package com.evritor.wifihackprotect;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evritor.wifihackprotect.adapter.CustomAdapter;
import com.evritor.wifihackprotect.toastlib.ToastLib;

import java.util.ArrayList;
import java.util.Collections;

public class SslActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssl);

        ListView listView = findViewById(R.id.logListView);

        ArrayList<String> logList = getIntent().getExtras().getStringArrayList("ssls");
        if (logList != null) {
            // removeAll with a one-element list drops every empty string, not just the first one.
            logList.removeAll(Collections.singletonList(""));
        }

        // A missing extra list becomes an empty list, so the adapter always receives a list.
        if (logList == null) {
            logList = new ArrayList<>();
        }

        CustomAdapter customAdapter = new CustomAdapter(SslActivity.this, R.layout.data, logList);
        listView.setAdapter(customAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItemAtPosition returns the adapter's item for the tapped row, here one of the
                // passed strings; its toString is what gets copied.
                Object o = listView.getItemAtPosition(i);
                setClipboard(getApplicationContext(), o.toString());
                // API 25 shows a plain Toast and other levels use ToastLib, as in CheckByHand.
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N_MR1) {
                    Toast.makeText(getApplicationContext(), o.toString() + " Copied", Toast.LENGTH_LONG).show();
                } else {
                    ToastLib.infoToast(getApplicationContext(), o.toString() + " Copied");
                }
            }
        });
    }

    /**
     * Makes the given text the primary clip as plain text labelled "Copied Text".
     */
    private void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
    }
}
