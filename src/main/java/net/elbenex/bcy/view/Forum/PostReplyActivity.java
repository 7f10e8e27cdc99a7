/*
 * Only shows the activity_post_reply layout; it holds no fields, data or listeners.
 */
package net.elbenex.bcy.view.Forum;

import android.app.Activity;
import android.os.Bundle;

import net.elbenex.bcy.R;

public class PostReplyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_reply);
    }
}
