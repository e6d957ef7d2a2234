/*
 * Turns typing into a six-slot code entry: each character typed into et_code is cleared from the
 * field at once and appended to the codes list, up to six entries. A delete key press removes the
 * last entry. Every change to the list goes through showCode. showCode copies the entries into the
 * six text views, recolors the indicator views to mark the next slot, and then notifies the
 * listener. The listener gets onSuccess with the joined code when exactly six entries are held,
 * and onInput otherwise.
 */
package com.belnotra.sysdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnotra.sysdk.utils.InputMethodUtils;
import com.belnotra.sysdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class PhoneCode extends RelativeLayout {
    /**
     * Holds the entered characters in entry order. The text watcher stops adding at six. The slot
     * texts, colors and getPhoneCode are all read from this list.
     */
    public List<String> codes = new ArrayList<>();
    public TextView tv_code1, tv_code2, tv_code3, tv_code4, tv_code5, tv_code6;
    /**
     * Indicator views, one per slot, whose background setColor switches between gray and blue.
     */
    public View v1, v2, v3, v4, v5, v6;

    public EditText et_code;
    public Context context;

    public InputMethodManager imm;

    public OnInputListener onInputListener;

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    public PhoneCode(Context context) {
        super(context);
        this.context = context;
        loadView();
    }

    public PhoneCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadView();
    }

    private void loadView() {
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Inflates the layout into this view as its parent, so the child lookups in initView
        // search the returned root.
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "mw_phone_code"), this);
        initView(view);
        initEvent();
    }

    /**
     * Ids are resolved by resource name at runtime, so the layout must define every one of these
     * names for the casts and later calls to work.
     */
    private void initView(View view) {
        tv_code1 = (TextView) view.findViewById(ResourceUtils.getViewId(context, "tv_code1"));
        tv_code2 = (TextView) view.findViewById(ResourceUtils.getViewId(context, "tv_code2"));
        tv_code3 = (TextView) view.findViewById(ResourceUtils.getViewId(context, "tv_code3"));
        tv_code4 = (TextView) view.findViewById(ResourceUtils.getViewId(context, "tv_code4"));
        tv_code5 = (TextView) view.findViewById(ResourceUtils.getViewId(context, "tv_code5"));
        tv_code6 = (TextView) view.findViewById(ResourceUtils.getViewId(context, "tv_code6"));
        et_code = (EditText) view.findViewById(ResourceUtils.getViewId(context, "et_code"));

        v1 = view.findViewById(ResourceUtils.getViewId(context, "v1"));
        v2 = view.findViewById(ResourceUtils.getViewId(context, "v2"));
        v3 = view.findViewById(ResourceUtils.getViewId(context, "v3"));
        v4 = view.findViewById(ResourceUtils.getViewId(context, "v4"));
        v5 = view.findViewById(ResourceUtils.getViewId(context, "v5"));
        v6 = view.findViewById(ResourceUtils.getViewId(context, "v6"));
    }

    private void initEvent() {
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The setText call below fires this watcher again with an empty Editable; the
                // length check keeps that nested call from adding an entry. The whole string
                // becomes one entry, so pasting "123" fills a single slot with "123".
                if (s != null && s.length() > 0) {
                    et_code.setText("");
                    // With six entries already held, new input is still cleared from the field but
                    // discarded.
                    if (codes.size() < 6) {
                        codes.add(s.toString());
                        showCode();
                    }
                }

            }
        });

        et_code.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN makes one press remove one entry. When the list is
                // empty it returns false, leaving the key to default handling.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (codes.size() > 0) {
                        codes.remove(codes.size() - 1);
                        showCode();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void showCode() {
        // Slots past the list size get an empty string, which wipes text left from before a
        // deletion. With two entries, slots three to six show "".
        String code1 = "", code2 = "", code3 = "", code4 = "", code5 = "", code6 = "";
        if (codes.size() >= 1) {
            code1 = codes.get(0);
        }
        if (codes.size() >= 2) {
            code2 = codes.get(1);
        }
        if (codes.size() >= 3) {
            code3 = codes.get(2);
        }
        if (codes.size() >= 4) {
            code4 = codes.get(3);
        }
        if (codes.size() >= 5) {
            code5 = codes.get(4);
        }
        if (codes.size() >= 6) {
            code6 = codes.get(5);
        }

        tv_code1.setText(code1);
        tv_code2.setText(code2);
        tv_code3.setText(code3);
        tv_code4.setText(code4);
        tv_code5.setText(code5);
        tv_code6.setText(code6);
        setColor();
        callBack();
    }

    /**
     * Marks the next slot to fill. For example, two entries turn v3 blue. With five or six entries
     * v6 is blue, so a full code keeps the last slot highlighted.
     */
    private void setColor() {
        int gray = Color.parseColor("#dddddd");
        int blue = Color.parseColor("#0279FF");

        v1.setBackgroundColor(gray);
        v2.setBackgroundColor(gray);
        v3.setBackgroundColor(gray);
        v4.setBackgroundColor(gray);
        v5.setBackgroundColor(gray);
        v6.setBackgroundColor(gray);

        if (codes.size() == 0) {
            v1.setBackgroundColor(blue);
        }
        if (codes.size() == 1) {
            v2.setBackgroundColor(blue);
        }
        if (codes.size() == 2) {
            v3.setBackgroundColor(blue);
        }
        if (codes.size() == 3) {
            v4.setBackgroundColor(blue);
        }
        if (codes.size() == 4) {
            v5.setBackgroundColor(blue);
        }
        if (codes.size() >= 5) {
            v6.setBackgroundColor(blue);
        }
    }

    /**
     * Because this goes through showCode, clearing also fires onInput on a listener. The later
     * setText("") is ignored by the watcher's length check.
     */
    public void clearCode() {
        codes.clear();
        showCode();
        et_code.setText("");
    }

    public void showSoftInput() {
        if (et_code != null) {
            //获取焦点
            et_code.requestFocus();
            // Focus is taken at once, but the keyboard request runs 1000 ms later from the view's
            // message queue.
            et_code.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //显示软键盘
                    InputMethodUtils.showInputMethod(context, et_code);
                }
            }, 1000);
        }
    }

    public EditText getEt_code() {
        return et_code;
    }

    /**
     * Joins the entries in entry order; an empty list gives "".
     */
    public String getPhoneCode() {
        StringBuilder builder = new StringBuilder();
        for (String s : codes) {
            builder.append(s);
        }
        return builder.toString();
    }

    /**
     * Runs after every display update. Reaching six entries calls onSuccess; deleting one from six
     * then calls onInput.
     */
    private void callBack() {
        if (onInputListener == null) {
            return;
        }
        if (codes.size() == 6) {
            onInputListener.onSuccess(getPhoneCode());
        } else {
            onInputListener.onInput();
        }
    }

    public interface OnInputListener {
        void onSuccess(String code);

        void onInput();
    }
}
