/*
 * Lists the shops passed to this screen under the "list" extra. The extra becomes a list of
 * AddressBean, and each bean becomes a name/address map. A SimpleAdapter binds those maps to the
 * two text lines of the platform's two-line list item. The back button only finishes the screen.
 */
package evrofen.com.redstar_business.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import evrofen.com.redstar_business.R;
import evrofen.com.redstar_business.bean.AddressBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更多可使用商户列表
 */
public class DiscountMore extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discountmore);
        findViewById(R.id.dm_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // TicketDetailActivity传List<AddressBean>, RecordDetailActivity传AddressBean[]
        Serializable extra = getIntent().getSerializableExtra("list");
        // An array extra is wrapped by Arrays.asList as a fixed-size view. Any other extra is cast
        // to List, so a value that is neither a List nor an array fails here with
        // ClassCastException.
        List<AddressBean> shops = extra instanceof AddressBean[]
                ? Arrays.asList((AddressBean[]) extra) : (List<AddressBean>) extra;
        // SimpleAdapter reads each row map through the from-keys given below, so "name" goes to
        // text1 and "address" to text2. Rows keep the order of the shop list.
        List<Map<String, String>> rows = new ArrayList<>();
        for (AddressBean shop : shops) {
            Map<String, String> row = new HashMap<>();
            row.put("name", shop.name);
            row.put("address", shop.address);
            rows.add(row);
        }
        ((ListView) findViewById(R.id.dm_list)).setAdapter(new SimpleAdapter(this, rows,
                android.R.layout.simple_list_item_2, new String[]{"name", "address"},
                new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
