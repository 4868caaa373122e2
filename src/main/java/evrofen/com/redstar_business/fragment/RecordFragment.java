/*
 * Shows the used-coupon records in a ListView. A static INSTANCE and a static items list let the
 * static refreshList and the static RecordHandler reach the current fragment. refreshList asks
 * HttpUtils to post the "coupon/usedlist" response to the handler, which rebuilds items, refreshes
 * the adapter, toggles the empty-state views and dismisses the loading dialog.
 */
package evrofen.com.redstar_business.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import evrofen.com.redstar_business.R;
import evrofen.com.redstar_business.adapter.RecordAdapter;
import evrofen.com.redstar_business.application.MyApplication;
import evrofen.com.redstar_business.bean.UsedTicketItem;
import evrofen.com.redstar_business.util.DialogUtil;
import evrofen.com.redstar_business.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecordFragment extends Fragment {
    private View view;
    /**
     * Set in onActivityCreated; refreshList does nothing until then.
     */
    private static RecordFragment INSTANCE;
    private ListView list;
    private RecordAdapter adapter;
    /**
     * Static, so the list backing the adapter is shared by every instance and kept when the
     * fragment is recreated.
     */
    private static List<UsedTicketItem> items = new ArrayList<>();
    private RecordHandler handler = new RecordHandler();
    private Dialog dialog;
    private boolean isloading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.fragment_record, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before refreshList runs, because refreshList returns early while INSTANCE is
        // null.
        INSTANCE = this;
        dialog = DialogUtil.createLoadingDialog(getActivity(), "正在努力加载");
        list = (ListView) view.findViewById(R.id.record_list);
        INSTANCE.adapter = new RecordAdapter(INSTANCE.getActivity(), items);
        list.setAdapter(adapter);
        // The dialog is shown only here, but the handler dismisses it after every response with
        // code 1.
        dialog.show();
        refreshList();
    }

    public static void refreshList() {
        if (INSTANCE != null) {
            // The trailing 1 is the message code that the handler checks in msg.what.
            HttpUtils.getResultToHandler(INSTANCE.getActivity(), "coupon",
                    "usedlist", params(), INSTANCE.handler, 1);
        }
    }

    private static List<NameValuePair> params() {
        List<NameValuePair> param = new ArrayList<>();
        // Reads MyApplication.user.token, so a user must be logged in before any refresh.
        param.add(new BasicNameValuePair("token", MyApplication.user.token));
        return param;
    }

    private static class RecordHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                JSONObject jo = (JSONObject) msg.obj;
                try {
                    // The status is compared case-insensitively; items are cleared only on "ok",
                    // so a failed response keeps the previous rows.
                    if (jo.getString("status").toLowerCase().equals("ok")) {
                        items.clear();
                        JSONArray jrecords = jo.getJSONArray("data");
                        for (int i = 0; i < jrecords.length(); i++) {
                            JSONObject jrecord = jrecords.getJSONObject(i);
                            items.add(new UsedTicketItem(jrecord));
                        }
                        // The adapter holds this same items list, so notifying it is enough to
                        // show the new rows.
                        INSTANCE.adapter.notifyDataSetChanged();
                        if (items.size() == 0) {
                            INSTANCE.view.findViewById(R.id.record_text).setVisibility(View.VISIBLE);
                            INSTANCE.view.findViewById(R.id.record_pic).setVisibility(View.VISIBLE);
                        } else {
                            INSTANCE.view.findViewById(R.id.record_text).setVisibility(View.INVISIBLE);
                            INSTANCE.view.findViewById(R.id.record_pic).setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a missing or malformed field, is printed, and the
                    // finally block still dismisses the dialog.
                    e.printStackTrace();
                } finally {
                    INSTANCE.dialog.dismiss();
                }
            }
        }
    }
}
