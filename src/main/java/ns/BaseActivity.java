/*
 * Shared base for the app's pages. onCreate loads the settings singleton and the source extra from
 * the launching intent, setContentView can wire the layout's toolbar as the action bar, and
 * showListPage fills a fixed message, list and button layout. Subclasses must call super.onCreate
 * before they use preferences. A subclass that returns true from shouldShowToolbar needs a layout
 * that holds R.id.toolbar.
 */
package ns;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.anti.security.constant.Constant;
import com.obvivik.security.guardian.R;

import java.util.List;

public class BaseActivity extends AppCompatActivity {

    protected SecuritySettings preferences;
    /**
     * Null when the starting intent carries no such extra.
     */
    protected String processTypeSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = SecuritySettings.getInstance();
        processTypeSource = getIntent().getStringExtra(Constant.ProcessKey.ProcessTypeSource);
    }

    /**
     * When the page shows a toolbar, the layout's toolbar becomes the action bar, with the up
     * arrow and no title.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // This runs on every setContentView call, including the one in showListPage, so a page
        // that rebuilds itself rewires the toolbar each time.
        if (shouldShowToolbar()) {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Subclasses override this to get the toolbar; the default keeps the plain layout.
     */
    protected boolean shouldShowToolbar() {
        return false;
    }

    /**
     * Shows the plain page that the pages opened from the scan result share: a message, a list
     * and a button, which is hidden when buttonTextId is 0.
     */
    protected ListView showListPage(int messageId, List<String> rows, int buttonTextId, View.OnClickListener onButton) {
        // Each call replaces the whole content view, so views and listeners from an earlier call
        // are dropped.
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.tv_message)).setText(messageId);
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        Button button = findViewById(R.id.btn_action);
        if (buttonTextId == 0) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(buttonTextId);
            button.setOnClickListener(onButton);
        }
        // Returned so the caller can attach its own item click listener.
        return list;
    }
}
