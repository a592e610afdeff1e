package com.cynora.core.app.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cynora.core.R;
import com.cynora.core.common.Customization;

/**
 * Tutorial de Customization.TUTORIAL_NUM_PAGES páginas. El botón avanza y en la última cierra.
 */
public class ActivityTutorial extends TyngoActivity {

    private ViewPager pager;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        final String[] texts = getResources().getStringArray(R.array.tutorial_pages);
        pager = (ViewPager) findViewById(R.id.tutorial_pager);
        btnNext = (Button) findViewById(R.id.tutorial_next);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return Customization.TUTORIAL_NUM_PAGES;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(ActivityTutorial.this);
                page.setGravity(Gravity.CENTER);
                page.setPadding(48, 48, 48, 48);
                page.setTextSize(20);
                page.setText(texts[position % texts.length]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButton();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager.getCurrentItem() < Customization.TUTORIAL_NUM_PAGES - 1)
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                else
                    finish();
            }
        });
        updateButton();
    }

    private void updateButton() {
        btnNext.setText(pager.getCurrentItem() < Customization.TUTORIAL_NUM_PAGES - 1
                ? R.string.tutorial_siguiente : R.string.tutorial_empezar);
    }
}
