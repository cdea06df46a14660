/*
 * Builds all pages and their dot indicators once, in the constructor, and keeps the page views in
 * list_views, so GalleryPagerAdapter only adds and removes those same views as the ViewPager asks.
 * Each page is a GridView whose ViewPager_GV_ItemAdapter receives the whole list plus the page
 * index and page size. The page-change callback calls setCurDot so only the current page's dot is
 * highlighted. The page count is fixed at construction; a later change in the list's size is not
 * reflected in the pages or dots.
 */
package com.garbeno.yzfgwoa.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.ViewPager_GV_ItemAdapter;
import com.garbeno.yzfgwoa.bean.ChannelInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页宫格：把条目按每页 PAGE_ITEM_COUNT 个分到多页 GridView 中，左右滑动翻页，底部圆点指示当前页。
 * 点击条目时以它在整个列表中的位置调用该条目的监听器。
 */
public class GridViewGallery extends LinearLayout {

    /** 每页显示的条目数（3 列 3 行） */
    private static final int PAGE_ITEM_COUNT = 9;

    private Context context;
    private List<ChannelInfoBean> list;
    private MyViewPage viewPager;
    private LinearLayout ll_dot;
    /**
     * One view per page, built in initView and reused every time the pager shows that page.
     */
    private List<View> list_views = new ArrayList<View>();
    /**
     * One indicator per page, at the same index as its page in list_views.
     */
    private List<View> dots = new ArrayList<View>();

    public GridViewGallery(Context context, List<ChannelInfoBean> list) {
        super(context);
        setOrientation(VERTICAL);
        this.context = context;
        this.list = list;
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's views directly to this LinearLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.grid_view_gallery, this);
        viewPager = (MyViewPage) view.findViewById(R.id.vp_gallery);
        ll_dot = (LinearLayout) view.findViewById(R.id.ll_gallery_dot);

        // 页数向上取整，例如 10 个条目每页 9 个为 2 页
        int pageCount = (list.size() + PAGE_ITEM_COUNT - 1) / PAGE_ITEM_COUNT;
        // Dots are 8dp squares with 4dp margins on each side, e.g. 24px squares with 12px margins
        // at density 3.
        int dotSize = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pageCount; i++) {
            list_views.add(getPageView(i));
            View dot = new View(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
            lp.setMargins(dotSize / 2, 0, dotSize / 2, 0);
            ll_dot.addView(dot, lp);
            dots.add(dot);
        }
        // 只有一页时不显示圆点
        ll_dot.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);
        // Highlights the first page's dot; with an empty list there are no pages or dots and this
        // does nothing.
        setCurDot(0);

        viewPager.setAdapter(new GalleryPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurDot(position);
            }
        });
    }

    /** 生成第 index 页的 GridView */
    private View getPageView(final int index) {
        GridView gridView = (GridView) LayoutInflater.from(context).inflate(
                R.layout.grid_view_gallery_page, viewPager, false);
        gridView.setAdapter(new ViewPager_GV_ItemAdapter(context, list, index, PAGE_ITEM_COUNT));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 页内位置换算为整个列表中的位置
                int global = index * PAGE_ITEM_COUNT + position;
                ChannelInfoBean bean = list.get(global);
                if (bean.getOnClickListener() != null) {
                    // The listener receives the position in the whole list, not the position on
                    // the page.
                    bean.getOnClickListener().ongvItemClickListener(global);
                }
            }
        });
        return gridView;
    }

    private void setCurDot(int position) {
        for (int i = 0; i < dots.size(); i++) {
            // Every page but the current one gets the grey color, so only one dot looks selected.
            dots.get(i).setBackgroundColor(i == position ? Color.parseColor("#1E88E5")
                    : Color.parseColor("#BDBDBD"));
        }
    }

    private class GalleryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return list_views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = list_views.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in list_views and is added back unchanged when the page returns.
            container.removeView((View) object);
        }
    }
}
