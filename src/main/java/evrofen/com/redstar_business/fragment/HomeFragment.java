/*
 * Shows the logged-in shop's name and address from MyApplication.user and loads the first page of
 * coupons through CouponsListControl into a pull-to-refresh list. The list, its TicketAdapter and
 * the settings listener are set up only after a load succeeds. A pull-down repeats the page-one
 * load and rebuilds them. currentPage, tobeContined and isloading carry paging state between load
 * callbacks.
 */
package evrofen.com.redstar_business.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import evrofen.com.redstar_business.R;
import evrofen.com.redstar_business.activity.SettingActivity;
import evrofen.com.redstar_business.adapter.TicketAdapter;
import evrofen.com.redstar_business.application.MyApplication;
import evrofen.com.redstar_business.bean.CouponsListBean;
import evrofen.com.redstar_business.control.CouponsListControl;
import evrofen.com.redstar_business.util.ContentUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {
    /**
     * Kept as a String because it is sent as the size request parameter; it is parsed to an int
     * when result counts are compared.
     */
    protected static final String PAGESIZE = "10";
    private View view, setting;
    private TicketAdapter adapter;
    private PullToRefreshListView list;
    /**
     * 0 means no page is loaded yet; requests ask for currentPage + 1, so the first request asks
     * for page 1.
     */
    protected int currentPage = 0;
    protected List<CouponsListBean> couponsListBeans = new ArrayList<>();
    /**
     * tobeContined turns false once a page comes back shorter than PAGESIZE; isloading blocks a
     * second initial load while one is in flight.
     */
    protected boolean tobeContined, isloading;
    private TextView shopName, address;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.fragment_main, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, in the view that onCreateView inflated.
        shopName = (TextView) view.findViewById(R.id.main_shopname);
        address = (TextView) view.findViewById(R.id.main_address);
        if (MyApplication.user != null && MyApplication.user.shop != null) {
            shopName.setText(MyApplication.user.shop.name);
            address.setText(MyApplication.user.shop.address);
        }
        // Requires MyApplication.user; without a user nothing loads and the list gets no adapter.
        if (!isloading && MyApplication.user != null) {
            isloading = true;
            tobeContined = true;
            currentPage = 0;
            new CouponsListControl(getActivity()).getCouponsList(MyApplication.user.token, currentPage + 1, PAGESIZE, new CouponsListControl.CouponsListCallBack() {
                @Override
                public void getcouponslist(List<?> list) {
                    if (list != null) {
                        // Unchecked cast; the getCouponsList parser delivers a Gson-built
                        // List<CouponsListBean>.
                        couponsListBeans = (List<CouponsListBean>) list;
                        setViews();
                        setListeners();
                        currentPage = 1;
                        // For example, 7 items with PAGESIZE "10" gives 7 < 10, so no further page
                        // is expected.
                        if (list.size() < Integer.parseInt(PAGESIZE)) {
                            tobeContined = false;
                        }
                        if (list.size() == 0) {
                            view.findViewById(R.id.main_text).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.main_pic).setVisibility(View.VISIBLE);
                        } else {
                            view.findViewById(R.id.main_text).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.main_pic).setVisibility(View.INVISIBLE);
                        }
                    }
                    // Cleared on success and on failure alike, since the callback also runs with
                    // null after a failed request.
                    isloading = false;
                }
            });
        }
    }

    private void setViews() {
        setting = view.findViewById(R.id.main_settings);
        list = (PullToRefreshListView) view.findViewById(R.id.main_list);
        // Only pulling from the top of the list is enabled.
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ContentUtil.makeLog("lzz", "couponsListBeans:" + couponsListBeans);
        // Every successful load creates a new adapter over the current list, replacing the
        // previous one.
        adapter = new TicketAdapter(getActivity(), couponsListBeans);
        list.setAdapter(adapter);
    }

    private void setListeners() {
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                getActivity().startActivity(intent);
            }
        });
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets paging and reloads page 1; the result replaces couponsListBeans instead
                // of being merged into it.
                currentPage = 0;
                new CouponsListControl(getActivity()).getCouponsList(MyApplication.user.token, currentPage + 1, PAGESIZE, new CouponsListControl.CouponsListCallBack() {
                    @Override
                    public void getcouponslist(List<?> items) {
                        if (items != null) {
                            couponsListBeans = (List<CouponsListBean>) items;
                            setViews();
                            // Re-attaches the listeners to the views that setViews fetched again.
                            setListeners();
                            currentPage = 1;
                            if (items.size() < Integer.parseInt(PAGESIZE)) {
                                tobeContined = false;
                            }
                            if (items.size() == 0) {
                                view.findViewById(R.id.main_text).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.main_pic).setVisibility(View.VISIBLE);
                            } else {
                                view.findViewById(R.id.main_text).setVisibility(View.INVISIBLE);
                                view.findViewById(R.id.main_pic).setVisibility(View.INVISIBLE);
                            }
                        }
                        // Called even when the request failed, so the refresh indicator stops.
                        list.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    /**
     * Mutates and returns oldlist: for each new item, the first equal old item is removed, then
     * all new items are appended. For example, old [A, B, C] and new [B, D] become [A, C] and then
     * [A, C, B, D]; equality uses CouponsListBean.equals.
     */
    protected List mergeList(List<CouponsListBean> oldlist, List<CouponsListBean> newlist) {
        for (int i = 0; i < newlist.size(); i++) {
            for (int j = 0; j < oldlist.size(); j++) {
                if (newlist.get(i).equals(oldlist.get(j))) {
                    oldlist.remove(j);
                    break;
                }
            }
        }
        oldlist.addAll(newlist);
        return oldlist;
    }
}
