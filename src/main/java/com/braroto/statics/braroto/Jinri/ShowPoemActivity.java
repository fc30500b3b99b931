/*
 * Sets the title and poet from the intent at once. It then reads the article URL line by line on a
 * background thread and passes the text back through a handler, which shows it or shows a failure
 * toast.
 */
package com.braroto.statics.braroto.Jinri;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.braroto.statics.braroto.Common.Common;
import com.braroto.statics.braroto.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The text of today's poem, opened from its cover with the extras title, poet and article (the
 * text's URL).
 */
public class ShowPoemActivity extends Activity {
    private TextView tv_article;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_poem);
        ((TextView) findViewById(R.id.show_poem_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.show_poem_poet)).setText(getIntent().getStringExtra("poet"));
        tv_article = (TextView) findViewById(R.id.show_poem_article);

        final String url_article = getIntent().getStringExtra("article");
        // The download runs off the main thread, because the network cannot be read on the UI
        // thread.
        new Thread() {
            @Override
            public void run() {
                // obj stays null when the text cannot be read.
                Message msg = new Message();
                try {
                    InputStream is = Common.ReadService(url_article);
                    if (is != null) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        StringBuilder result = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Each line, including the last, gets a newline, so the text always
                            // ends with one.
                            result.append(line + "\n");
                        }
                        reader.close();
                        msg.obj = result.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The message is sent on success and on failure alike, so the handler decides what
                // to do by whether obj is null.
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch tv_article.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // obj is null when the server answered other than 200, the stream failed, or an
            // exception was thrown.
            if (msg.obj != null) {
                tv_article.setText((String) msg.obj);
            } else {
                Toast.makeText(getApplicationContext(), "读取数据失败", Toast.LENGTH_LONG).show();
            }
        }
    };
}
