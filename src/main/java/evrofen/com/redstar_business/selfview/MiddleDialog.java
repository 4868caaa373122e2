/*
 * Centred dialog that shows a given text with cancel and ok buttons. Cancel dismisses it. Ok does
 * not dismiss: it calls the listener's onActivieButtonClick with null and 0, so the listener
 * decides what happens and whether the dialog closes.
 */
package evrofen.com.redstar_business.selfview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import evrofen.com.redstar_business.R;

/**
 * 居中对话框:显示内容,取消按钮关闭,确定按钮交给监听者
 */
public class MiddleDialog<T> extends Dialog {

    private String content;
    /**
     * Called without a null check when ok is tapped, so it must be set.
     */
    private onButtonCLickListener<T> listener;

    public MiddleDialog(Context context, String content, onButtonCLickListener<T> listener, int theme) {
        super(context, theme);
        this.content = content;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_middle);
        ((TextView) findViewById(R.id.middle_content)).setText(content);
        findViewById(R.id.middle_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.middle_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onActivieButtonClick(null, 0);
            }
        });
    }

    /**
     * T only types the bean argument, which this dialog always passes as null together with
     * position 0.
     */
    public interface onButtonCLickListener<T> {
        void onActivieButtonClick(T bean, int position);
    }
}
