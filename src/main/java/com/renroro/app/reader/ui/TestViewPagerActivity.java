/*
 * Hosts a TestViewPagerFragment in a swipe-back activity that can be dragged away from the left
 * edge, passing the launching intent's extras on as the fragment's arguments. The back key is
 * consumed and routed to exitActivity, which only finishes the activity with the default
 * transition.
 */
package com.renroro.app.reader.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.fragment.TestViewPagerFragment;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackFragmentActivity;

public class TestViewPagerActivity extends SwipeBackFragmentActivity {

    public PocketreadingApplication application;

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        application = (PocketreadingApplication) this.getApplication();
        mSwipeBackLayout = getSwipeBackLayout();
        // Zero is a fully transparent scrim colour, so the content behind is not dimmed during a
        // swipe.
        mSwipeBackLayout.setScrimColor(0);
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        TestViewPagerFragment oneFragment = new TestViewPagerFragment();
        oneFragment.setArguments(this.getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.flDetail,
                oneFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true keeps the default back-key handling from running after exitActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 直接退出Activity,不调用当前类的onBackPressed方法
     */
    public void exitActivity() {
        finish();
    }
}
