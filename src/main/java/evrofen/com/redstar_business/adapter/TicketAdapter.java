/*
 * Supplies list rows for coupons. Each row shows title, threshold amount, discount, cost in
 * points, validity dates, received and used counts, and scope, and tapping a row opens
 * TicketDetailActivity with that coupon's id. Rows are recycled through a ViewHolder stored in the
 * view's tag. updateData swaps in a new list and asks the list to redraw. Click handlers look the
 * coupon up by position when tapped, so after updateData a row opens whatever coupon is now at its
 * position.
 */
package evrofen.com.redstar_business.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evrofen.com.redstar_business.R;
import evrofen.com.redstar_business.activity.TicketDetailActivity;
import evrofen.com.redstar_business.application.MyApplication;
import evrofen.com.redstar_business.bean.CouponsListBean;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class TicketAdapter extends BaseAdapter {
    private List<CouponsListBean> list;
    private Context context;
    /**
     * Validity date pattern: year, month and day joined by dots, with month and day padded to two
     * digits.
     */
    private DateFormat format = new SimpleDateFormat("yyyy.MM.dd");

    public TicketAdapter(Context c, List<CouponsListBean> list) {
        context = c;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay with a coupon across updateData.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder h;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_ticket, null);
            h = new ViewHolder(view);
        } else {
            h = (ViewHolder) view.getTag();
        }
        // The position is final and read at click time, so the id comes from the list that is
        // current when the row is tapped, not when it was bound.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TicketDetailActivity.class);
                intent.putExtra("id", list.get(i).id);
                context.startActivity(intent);
            }
        });
        CouponsListBean item = list.get(i);
        h.name.setText(item.title);
        h.amount.setText(item.use_limit);
        // Amount is made visible for every row first because types 3 and 4 hide it, and a recycled
        // row would otherwise keep it hidden.
        h.amount.setVisibility(View.VISIBLE);

        // Types 1 to 3 set the measure label text and type 4 hides it; types 3 and 4 also remove
        // bound and amount. A type outside 1 to 4 keeps the previous row's label and unit views.
        if (item.type.equals("1")) {
            h.measure.setText("减");
            h.measure.setVisibility(View.VISIBLE);
            h.measure_a.setVisibility(View.VISIBLE);
            h.measure_r.setVisibility(View.GONE);
            h.bound.setVisibility(View.VISIBLE);
            // Keeps the text before the first dot, e.g. "30.00" shows "30".
            if (item.discount.contains(".")) {
                int d = item.discount.indexOf(".");
                h.discount.setText(item.discount.substring(0, d));
            } else {
                h.discount.setText(item.discount);
            }
        } else if (item.type.equals("2")) {
            h.measure.setText("享");
            h.measure.setVisibility(View.VISIBLE);
            h.measure_a.setVisibility(View.GONE);
            h.measure_r.setVisibility(View.VISIBLE);
            h.bound.setVisibility(View.VISIBLE);
            String dis = item.discount;
            // Rewrites to one decimal place, e.g. "80" becomes "8", "95" becomes "9.5" and "5"
            // becomes "0.5".
            if (dis.endsWith("0")) {
                dis = dis.substring(0, 1);
            } else {
                if (dis.length() <= 1) {
                    dis = "0." + dis;
                } else {
                    dis = dis.substring(0, 1) + "." + dis.substring(1);
                }
            }
            h.discount.setText(dis);
        } else if (item.type.equals("3")) {
            h.measure.setText("减");
            h.measure.setVisibility(View.VISIBLE);
            h.measure_a.setVisibility(View.VISIBLE);
            h.measure_r.setVisibility(View.GONE);
            h.bound.setVisibility(View.GONE);
            h.amount.setVisibility(View.GONE);
            if (item.discount.contains(".")) {
                int d = item.discount.indexOf(".");
                h.discount.setText(item.discount.substring(0, d));
            } else {
                h.discount.setText(item.discount);
            }
        } else if (item.type.equals("4")) {
            h.measure.setVisibility(View.GONE);
            h.measure_a.setVisibility(View.GONE);
            h.measure_r.setVisibility(View.VISIBLE);
            h.bound.setVisibility(View.GONE);
            h.amount.setVisibility(View.GONE);
            String dis = item.discount;
            if (dis.endsWith("0")) {
                dis = dis.substring(0, 1);
            } else {
                if (dis.length() <= 1) {
                    dis = "0." + dis;
                } else {
                    dis = dis.substring(0, 1) + "." + dis.substring(1);
                }
            }
            h.discount.setText(dis);
        }

        // A cost of "0" hides the icon and shows the free label. A null point goes to the else
        // branch because "0".equals does not throw on null.
        if ("0".equals(item.point)) {
            h.icon.setVisibility(View.GONE);
            h.cost.setText("免费");
        } else {
            h.icon.setVisibility(View.VISIBLE);
            h.cost.setText(item.point);
        }
        // Start and end are treated as seconds and multiplied by 1000L into milliseconds. The
        // result goes to DateFormat as a Long, which it formats as milliseconds, and the two dates
        // are joined with " - ".
        h.time.setText(format.format(item.start_date * 1000L) + " - " + format.format(item.end_date * 1000L));
        // The subtraction runs before the concatenation because both operators bind left to right,
        // e.g. amount 50 and remaind 20 give 30/50.
        h.receive.setText(item.amount - item.remaind + "/" + item.amount);
        h.use.setText(item.used);
        // Spaces pad the scope text on both sides.
        h.scope.setText(" " + item.use_range + " ");

        return view;
    }

    /**
     * Stores the new list reference without copying it. notifyDataSetChanged makes the list call
     * getCount and getView again.
     */
    public void updateData(List<CouponsListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views and applies the typefaces once at inflation; setting the tag
     * lets getView reuse it on recycled rows.
     */
    private class ViewHolder {
        private View measure_a;
        private View measure_r;
        private View bound;
        private TextView measure;
        private TextView name;
        private TextView amount;
        private TextView discount;
        private TextView time;
        private TextView receive;
        private TextView use;
        private TextView scope;
        private TextView cost;
        private View icon;

        public ViewHolder(View v) {
            measure_a = v.findViewById(R.id.ticket_measure_a);
            measure_r = v.findViewById(R.id.ticket_measure_r);
            bound = v.findViewById(R.id.ticket_bound);
            icon = v.findViewById(R.id.ticket_icon);
            measure = (TextView) v.findViewById(R.id.ticket_measure);
            name = (TextView) v.findViewById(R.id.ticket_name);
            amount = (TextView) v.findViewById(R.id.ticket_amount);
            amount.setTypeface(MyApplication.font);
            discount = (TextView) v.findViewById(R.id.ticket_discount);
            discount.setTypeface(MyApplication.font);
            time = (TextView) v.findViewById(R.id.ticket_time);
            receive = (TextView) v.findViewById(R.id.ticket_receive);
            use = (TextView) v.findViewById(R.id.ticket_use);
            cost = (TextView) v.findViewById(R.id.ticket_cost);
            cost.setTypeface(MyApplication.font);
            scope = (TextView) v.findViewById(R.id.ticket_scope);
            v.setTag(this);
        }
    }
}
