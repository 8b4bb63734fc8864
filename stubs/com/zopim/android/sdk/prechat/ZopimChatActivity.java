// Stand-in for Zopim's chat screen: there is no chat service, so it shows a toolbar (id "toolbar")
// over an empty page with the visitor's name.
package com.zopim.android.sdk.prechat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;

public class ZopimChatActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        toolbar.setId(getResources().getIdentifier("toolbar", "id", getPackageName()));
        toolbar.setTitle("Chat");
        layout.addView(toolbar);
        TextView visitor = new TextView(this);
        VisitorInfo info = ZopimChat.getVisitorInfo();
        visitor.setText(info == null ? "" : info.getName());
        layout.addView(visitor);
        setContentView(layout);
    }
}
