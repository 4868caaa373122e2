/*
 * Offers the next step after a coupon is confirmed. The record and scan buttons each close this
 * screen, the manual code entry screen if it is referenced, and the confirm screen, and then
 * switch MainActivity to a tab. Back only closes this screen.
 */
package evrofen.com.redstar_business.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import evrofen.com.redstar_business.R;

/**
 * 显示扫描成功的页面,可返回扫描或查看使用记录
 */
public class ScanResultActivity extends Activity{

    private View back;      //返回
    private View record;    //查看记录
    private View scan;      //继续扫描

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanresult);
        back = findViewById(R.id.sr_back);
        record = findViewById(R.id.sr_record);
        scan = findViewById(R.id.sr_scan);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // INSTANCE is set only once SerialInputActivity has been created, so it is null if
                // that screen was never opened.
                if(SerialInputActivity.INSTANCE != null){
                    SerialInputActivity.INSTANCE.finish();  //直接从serialIn跳转的话，销毁serial界面
                }

                // Not null-checked, because ScanConfirmActivity sets INSTANCE in onCreate before
                // it can open this screen.
                ScanConfirmActivity.INSTANCE.finish();  //销毁确认界面
                // Tab index 2 is the record page.
                MainActivity.INSTANCE.jumpTo(2); //记录
            }
        });
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if(SerialInputActivity.INSTANCE != null){
                    SerialInputActivity.INSTANCE.finish();  //直接从serialIn跳转的话，销毁serial界面
                }

                ScanConfirmActivity.INSTANCE.finish();
                // Tab index 1 is used to continue scanning.
                MainActivity.INSTANCE.jumpTo(1);
            }
        });
    }
}
