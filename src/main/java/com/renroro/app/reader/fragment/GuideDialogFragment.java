/*
 * Shows guide pages in a ViewPager inside a dialog and listens for page changes. When a scroll
 * callback reports position 3, it calls the adapter's setGuided and closes the dialog.
 */
package com.renroro.app.reader.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.dataAdapter.ViewPagerAdapter;

import java.util.List;

public class GuideDialogFragment extends DialogFragment implements ViewPager.OnPageChangeListener{
    
    private ViewPager vp;
    private ViewPagerAdapter vpAdapter;
    private List<View> views;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With no container, the base implementation's view is returned and the pager is never set
        // up.
        if (container == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View rootView = inflater.inflate(R.layout.guide, container, false);
        vp = (ViewPager) rootView.findViewById(R.id.viewpager);
        vp.setAdapter(vpAdapter);
        vp.setOnPageChangeListener(this);
        return rootView;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // onPageScrolled fires repeatedly during a drag, so this branch can run more than once
        // while position is 3.
        if (position==3) {
            vpAdapter.setGuided();
            this.dismiss();
        }
    }

    @Override
    public void onPageSelected(int position) {
        
    }
}
