/*
 * Inflates the poem page and the reciter page, then gives both views to ViewPagerAdapter to page
 * between.
 */
package com.braroto.statics.braroto.Jinri;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.braroto.statics.braroto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Today tab: page 0 is today's poem with its player, page 1 the reciter.
 */
public class TodayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today);
        ViewPager viewPager = (ViewPager) findViewById(R.id.today_viewpager);

        LayoutInflater inflater = getLayoutInflater();
        List<View> views = new ArrayList<View>();
        // The order added sets the page index: the poem is 0 and the reciter is 1.
        views.add(inflater.inflate(R.layout.today_poem, null));
        views.add(inflater.inflate(R.layout.today_reciter, null));
        viewPager.setAdapter(new ViewPagerAdapter(views, this));
    }
}
