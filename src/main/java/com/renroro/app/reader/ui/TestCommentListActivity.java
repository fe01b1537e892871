/*
 * Hosts a TestCommentListFragment in a swipe-back activity that closes when dragged from the left
 * edge. onCreate passes the launching intent's extras on as the fragment's arguments and places
 * the fragment in R.id.flDetail. The back key is intercepted, so closing always goes through
 * exitActivity and its slide animation.
 */
package com.renroro.app.reader.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.fragment.TestCommentListFragment;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackFragmentActivity;

public class TestCommentListActivity extends SwipeBackFragmentActivity {

    public PocketreadingApplication application;

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        application = (PocketreadingApplication) this.getApplication();
        mSwipeBackLayout = getSwipeBackLayout();
        // A scrim colour of 0 is fully transparent, so nothing darkens the screen behind while
        // swiping.
        mSwipeBackLayout.setScrimColor(0);
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        TestCommentListFragment oneFragment = new TestCommentListFragment();
    	oneFragment.setArguments(this.getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.flDetail,
        		oneFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the back key, so the default back handling does not also run.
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
        // Calling overridePendingTransition right after finish makes the slide animations apply to
        // this exit.
        finish();
        // 设置退出动画
        overridePendingTransition(R.anim.slide_in_left1, R.anim.slide_out_right1);
    }
}
