/*
 * Backs the main ViewPager with a fixed list of fragments. Each page index maps straight to the
 * fragment at that position, and the page count is the list size.
 */
package evrofen.com.redstar_business.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 主界面ViewPager的适配器
 */
public class MyMainAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list is held as given, not copied, so pages are looked up in it on every
     * getItem and getCount.
     */
    private ArrayList<Fragment> list;

    public MyMainAdapter(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
