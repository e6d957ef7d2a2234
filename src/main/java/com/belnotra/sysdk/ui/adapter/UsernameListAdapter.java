/*
 * Backs a list of saved accounts, showing each username, its last login time and a delete icon.
 * Tapping the icon opens a confirmation dialog; confirming deletes the record by username, removes
 * it from the list, refreshes the rows and calls the listener once nothing remains.
 */
package com.belnotra.sysdk.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnotra.sysdk.database.UserInfoDao;
import com.belnotra.sysdk.entity.UserInfoDaoEntity;
import com.belnotra.sysdk.utils.DateFormatUtils;
import com.belnotra.sysdk.utils.DialogUtils;
import com.belnotra.sysdk.utils.ResourceUtils;
import com.belnotra.sysdk.utils.ToastUtils;
import com.belnotra.sysdk.widget.CommonDialog;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * @Description 账号列表适配器
 */
public class UsernameListAdapter extends BaseAdapter {

  public Context mContext;
  /**
   * Stored by reference, so removals here also change the caller's list.
   */
  public List<UserInfoDaoEntity> list;
  public OnDeleteAllListener listener;

  public UsernameListAdapter(Context context, List<UserInfoDaoEntity> list, OnDeleteAllListener listener) {
    this.mContext = context;
    this.list = list;
    this.listener = listener;
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Object getItem(int position) {
    return list.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Position doubles as the id, so ids shift when a row is removed.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    VHolder holder = null;
    // Only new rows inflate the layout and look up views; recycled rows reuse the holder kept in
    // their tag.
    if (convertView == null) {
      holder = new VHolder();
      convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "mw_item_more_username"), parent, false);
      holder.textView = (TextView) convertView.findViewById(ResourceUtils.getViewId(mContext, "mw_tv_username"));
      holder.tvTime = (TextView) convertView.findViewById(ResourceUtils.getViewId(mContext, "mw_tv_time"));
      holder.imageView = (ImageView) convertView.findViewById(ResourceUtils.getViewId(mContext, "mw_iv_username_clear"));
      convertView.setTag(holder);
    } else {
      holder = (VHolder) convertView.getTag();
    }
    UserInfoDaoEntity daoEntity = list.get(position);
    holder.textView.setText(daoEntity.getUsername());
    // The stored time is parsed as a long; a non-numeric value makes Long.parseLong throw
    // NumberFormatException.
    holder.tvTime.setText("最后登录时间：" + DateFormatUtils.formatTimeStamp(Long.parseLong(daoEntity.getLastLoginTime()), "yyyy-MM-dd HH:mm:ss"));
    // The listener is set again on every bind, so a recycled row acts on the position it now
    // shows.
    holder.imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showConfirmDialog(position);
      }
    });
    // 第一项不显示删除按钮
    holder.imageView.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
    return convertView;
  }

  public static class VHolder {
    public TextView textView;
    public TextView tvTime;
    public ImageView imageView;
  }

  /**
   * mContext must be an Activity, or this cast throws ClassCastException.
   */
  private void showConfirmDialog(final int position) {
    DialogUtils.showCommonDialog((Activity) mContext,
            "删除账号记录",
            "是否确认删除 <font color=\"#FA6400\">"+list.get(position).getUsername()+"</font>?",
            true,
            "确定", new Function2<TextView, CommonDialog, Unit>() {
              @Override
              public Unit invoke(TextView textView, CommonDialog commonDialog) {
                // Deletes the stored record by username and closes the database before changing
                // the in-memory list.
                UserInfoDao dao = new UserInfoDao(mContext);
                dao.deleteByName(list.get(position).getUsername());
                dao.closeDataBase();
                list.remove(position);
                ToastUtils.showToast(mContext, "已删除！");
                // Redraws the rows without the removed entry.
                notifyDataSetChanged();
                // Fires only when no records remain after this removal.
                if (list.isEmpty())
                  listener.onDeleteAll();
                return null;
              }
            });
  }

  /**
   * Lets the owner react once every account record has been deleted.
   */
  public interface OnDeleteAllListener {
    void onDeleteAll();
  }

}
