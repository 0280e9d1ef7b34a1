// Stand-in for the yzq zxing scanner library (com.yzq.zxinglibrary; not served by the registry here): the scan screen.
// There is no camera here, so the screen takes the code's content typed in (the manual entry a scanner offers) and
// returns it as the scanner does: RESULT_OK with the text in the "codedContent" extra.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    public static final String CODED_CONTENT = "codedContent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText content = new EditText(this);
        content.setHint("扫描结果");
        content.setId(android.R.id.edit); // a finger types into it by this id
        Button done = new Button(this);
        done.setText("确定");
        done.setOnClickListener(v -> {
            String text = content.getText().toString().trim();
            if (text.isEmpty()) return;
            setResult(RESULT_OK, new Intent().putExtra(CODED_CONTENT, text));
            finish();
        });
        root.addView(content);
        root.addView(done);
        setContentView(root);
    }
}
