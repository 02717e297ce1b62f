/*
 * First-run guide. create() inflates two page views into the views list, and GuideAdapter serves
 * them to the ViewPager. The start button on the second page calls goHome(). That method writes
 * isFirstIn to the shared preferences, starts MainActivity and finishes this activity so that Back
 * does not return here.
 */
package com.talletia.rbt.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talletia.rbt.fusion.Encrypt;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.fusion.UpdateCode;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide of a first run: two pages; the last one's start button stores isFirstIn as the
 * encrypted version name, so that SplashActivity skips the guide from then on, and opens the
 * main screen.
 */
public class GuideActivity extends UiParent {

    /**
     * The one list that both create() and GuideAdapter read. Its order is the page order.
     */
    private final List<View> views = new ArrayList<View>();

    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.guide);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The pages are inflated without a parent because the pager attaches them in
        // instantiateItem.
        views.add(inflater.inflate(R.layout.what_new_one, null));
        views.add(inflater.inflate(R.layout.what_new_two, null));
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new GuideAdapter());
        // Index 1 is the last page, which holds the start button.
        views.get(1).findViewById(R.id.iv_start_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
    }

    private void goHome() {
        SharedPreferences.Editor editor = SharedContent.getSharedPreferences(this).edit();
        editor.putString("isFirstIn", Encrypt.encrypt(UpdateCode.getVersionName(this)));
        // commit() writes synchronously, so the flag is stored before the main screen opens.
        editor.commit();
        startActivity(new Intent(GuideActivity.this, MainActivity.class));
        finish();
    }

    private class GuideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The views are inflated once and reused. Each is added when the pager asks for its
            // position and removed in destroyItem, so it has at most one parent. The view is also
            // its own key, which isViewFromObject compares by identity.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
