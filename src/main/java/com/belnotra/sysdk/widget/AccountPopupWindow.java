/*
 * Shows a drop-down list of saved accounts below a view. The constructor inflates the popup layout
 * and sizes and configures the window. It then binds the supplied user list to a ListView whose
 * item clicks go straight to the caller's listener, while the adapter's delete-all callback closes
 * the popup.
 */
package com.belnotra.sysdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belnotra.sysdk.entity.UserInfoDaoEntity;
import com.belnotra.sysdk.ui.adapter.UsernameListAdapter;
import com.belnotra.sysdk.utils.ResourceUtils;
import com.belnotra.sysdk.utils.ScreenUtils;

import java.util.List;

public class AccountPopupWindow extends PopupWindow {

    public AccountPopupWindow(Activity context, int width, List<UserInfoDaoEntity> userList, AdapterView.OnItemClickListener listener) {
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(ResourceUtils.getLayoutId(context, "mw_popup_username"), null);
        this.setContentView(view);
        this.setWidth(width);
        // Height is fixed at 140dp converted to pixels for the screen density, so a longer list
        // scrolls inside the ListView.
        this.setHeight(ScreenUtils.dp2px(context, 140));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // A fully transparent background drawable, together with the outside-touchable and
        // focusable settings, lets a tap outside the popup dismiss it.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        ListView mListView = (ListView) view.findViewById(ResourceUtils.getViewId(context, "list"));
        UsernameListAdapter adapter = new UsernameListAdapter(context, userList, new UsernameListAdapter.OnDeleteAllListener() {
            @Override
            public void onDeleteAll() {
                //清空所有账号后，关闭账号下拉列表
                dismiss();
            }
        });
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(listener);

    }

    /**
     * Anchors the popup directly under the given view with no horizontal or vertical offset.
     */
    public void showAsViewDown(View parent) {
        showAsDropDown(parent, 0, 0);
    }
}
