/*
 * Supplies list rows for used ticket records. Each row shows a record's title, discount, price,
 * serial, user, creation time and scope, and tapping it opens RecordDetailActivity with the record
 * id. Rows are recycled through a ViewHolder kept in the view's tag: getView inflates only when no
 * old view is passed and otherwise rebinds every field. The list given to the constructor is used
 * directly, so its current contents and size decide what the list shows.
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
import evrofen.com.redstar_business.activity.RecordDetailActivity;
import evrofen.com.redstar_business.application.MyApplication;
import evrofen.com.redstar_business.bean.UsedTicketItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class RecordAdapter extends BaseAdapter {
    private List<UsedTicketItem> items;
    private Context context;
    /**
     * Creation time pattern: year-month-day, then hour and minute on a 24-hour clock.
     */
    private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public RecordAdapter(Context c, List<UsedTicketItem> items) {
        context = c;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the position rather than the record
        // when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder h;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_record, null);
            h = new ViewHolder(view);
        } else {
            h = (ViewHolder) view.getTag();
        }
        // The item is captured when the row is bound. The listener is reset on every bind, so a
        // recycled row opens the record it now shows.
        final UsedTicketItem item = items.get(i);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, RecordDetailActivity.class);
                intent.putExtra("id", item.id);
                context.startActivity(intent);
            }
        });
        h.name.setText(item.title);

        // The four type codes choose the measure label and which unit views show. Each branch sets
        // every visibility it uses because a recycled row keeps what the previous item set, and a
        // type outside 1 to 4 leaves that earlier state in place.
        if (item.type.equals("1")) {
            h.measure.setText("减");
            h.measure.setVisibility(View.VISIBLE);
            h.measure_a.setVisibility(View.VISIBLE);
            h.measure_r.setVisibility(View.GONE);
            h.bound.setVisibility(View.VISIBLE);
            h.amount.setText(item.amount);
            // Keeps the text before the first dot, e.g. "15.00" shows "15".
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
            h.amount.setText(item.amount);
            String dis = item.discount;
            // Rewrites to one decimal place, e.g. "90" becomes "9", "75" becomes "7.5" and "5"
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
            // Types 3 and 4 set bound to GONE and blank the amount, so no threshold is shown and
            // it takes no space.
            h.bound.setVisibility(View.GONE);
            h.amount.setText("");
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
            h.amount.setText("");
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

        // A price of "0" hides the icon and shows the free label instead. "0".equals also sends a
        // null price_m to the else branch without throwing.
        if ("0".equals(item.price_m)) {
            h.icon.setVisibility(View.GONE);
            h.price.setText("免费");
        } else {
            h.icon.setVisibility(View.VISIBLE);
            h.price.setText(item.price_m);
        }
        h.serial.setText(item.serial);
        h.user.setText(item.user);
        // DateFormat.format accepts a Date or a Number of milliseconds, and created is passed as
        // is, with no seconds conversion.
        h.end.setText(format.format(item.created));
        h.scope.setText(" " + item.scope + " ");
        return view;
    }

    /**
     * Holds the row's child views so they are looked up only once, at inflation; the typefaces are
     * also set only then.
     */
    private class ViewHolder {
        public TextView name;
        public TextView measure;
        public View measure_a;
        public View measure_r;
        public View bound;
        public View icon;
        public TextView amount;
        public TextView discount;
        public TextView scope;
        public TextView end;
        public TextView price;
        public TextView user;
        public TextView serial;

        public ViewHolder(View v) {
            bound = v.findViewById(R.id.record_bound);
            measure_a = v.findViewById(R.id.record_measure_amount);
            measure_r = v.findViewById(R.id.record_measure_rate);
            icon = v.findViewById(R.id.record_icon);
            measure = (TextView) v.findViewById(R.id.record_measure);
            name = (TextView) v.findViewById(R.id.record_name);
            amount = (TextView) v.findViewById(R.id.record_amount);
            amount.setTypeface(MyApplication.font);
            discount = (TextView) v.findViewById(R.id.record_discount);
            discount.setTypeface(MyApplication.font);
            price = (TextView) v.findViewById(R.id.record_price);
            price.setTypeface(MyApplication.font);
            serial = (TextView) v.findViewById(R.id.record_serial);
            user = (TextView) v.findViewById(R.id.record_user);
            end = (TextView) v.findViewById(R.id.record_time);
            scope = (TextView) v.findViewById(R.id.record_scope);
            // The tag is how getView gets this holder back when the row is recycled.
            v.setTag(this);
        }
    }
}
