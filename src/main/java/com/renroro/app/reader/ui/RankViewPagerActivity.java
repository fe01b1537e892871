/*
 * Hosts a RankViewPagerFragment inside a swipe-to-close activity and passes the launching intent's
 * extras to it as fragment arguments. onKeyDown catches key code 4 and calls exitActivity, which
 * closes the screen through scrollToFinishActivity instead of the default key handling.
 */
package com.renroro.app.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.fragment.RankViewPagerFragment;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackFragmentActivity;

public class RankViewPagerActivity extends SwipeBackFragmentActivity {
    public PocketreadingApplication application;
    private SwipeBackLayout mSwipeBackLayout;

    public void goSearPageActivity() {
        Intent mIntent = new Intent(this, SearchPageActivity.class);
        startActivity(mIntent);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        this.mSwipeBackLayout = getSwipeBackLayout();
        this.mSwipeBackLayout.setScrimColor(0);
        this.mSwipeBackLayout.setEdgeTrackingEnabled(1);
        this.application = (PocketreadingApplication) getApplication();
        Fragment mRankViewPagerFragment = new RankViewPagerFragment();
        mRankViewPagerFragment.setArguments(getIntent().getExtras());
        // replace, rather than add, leaves exactly one fragment in R.id.flDetail.
        getSupportFragmentManager().beginTransaction().replace(R.id.flDetail, mRankViewPagerFragment).commit();
    }

    @Override // android.app.Activity, android.view.KeyEvent.Callback
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so super.onKeyDown never sees it.
        if (keyCode == 4) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exitActivity() {
        scrollToFinishActivity();
    }
}
