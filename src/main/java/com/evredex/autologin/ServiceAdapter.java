/*
 * Binds a list of game service order entries to item_service rows that are built through
 * CommonViewHolder. Each row shows the service name, its redeem code, its price and an icon loaded
 * by Glide. The copy button puts the row's code on the clipboard and shows a toast, and the use
 * button opens WebAdActivity at the row's mobile use URL. The adapter keeps the caller's list by
 * reference, so changes to it show only after the usual BaseAdapter refresh.
 */
package com.evredex.autologin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class ServiceAdapter extends BaseAdapter {
    private List<OrderDetailBean.DataBean.GameServiceOrderListBean> datas;
    private Context context;

    public ServiceAdapter(List<OrderDetailBean.DataBean.GameServiceOrderListBean> datas,
                          Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list throws here, so the constructor must receive a list, even an empty one.
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder receives the recycled view and the parent, and its convertView is the row
        // this method returns.
        CommonViewHolder cvh = CommonViewHolder.createCVH(convertView, parent, R.layout.item_service);
        TextView tv_copy = cvh.getTv(R.id.tv_copy);
        TextView tv_use = cvh.getTv(R.id.tv_use);
        TextView tv_service_title = cvh.getTv(R.id.tv_service_title);
        TextView tv_service_code = cvh.getTv(R.id.tv_service_code);
        TextView tv_service_price = cvh.getTv(R.id.tv_service_price);
        ImageView iv_service = cvh.getIv(R.id.iv_service);
        tv_service_title.setText(TextUtils.isEmpty(datas.get(position).getServiceName()) ? "" : datas.get(position).getServiceName());
        // An empty code blanks the field. Otherwise a code of AB12 shows as "兑换码 AB12  |".
        tv_service_code.setText(TextUtils.isEmpty(datas.get(position).getCdkey()) ? "" : "兑换码 " + datas.get(position).getCdkey() + "  |");
        // The price becomes text through string concatenation, whatever type the getter returns.
        tv_service_price.setText(datas.get(position).getServicePrice() + "");
        // The icon loads only when a URL is present; without one a reused view drops the old icon.
        if (!TextUtils.isEmpty(datas.get(position).getIcon())) {
            Glide.with(context).load(datas.get(position).getIcon()).into(iv_service);
        } else {
            Glide.with(context).clear(iv_service);
        }
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the code of the row this view was bound for, through the position
                // captured at bind time. A row without a code copies nothing.
                if (datas.get(position).getCdkey() != null) {
                    copy(datas.get(position).getCdkey(),context);
                }
            }
        });
        tv_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows without a mobile use URL ignore the tap.
                if (!TextUtils.isEmpty(datas.get(position).getUseUrlMobile())) {
                    Intent intent = new Intent(context, WebAdActivity.class);
                    intent.putExtra("url", datas.get(position).getUseUrlMobile());
                    context.startActivity(intent);
                }
            }
        });
        return cvh.convertView;
    }
    /**
     * The content must not be null, because trim is called on it. The getView listener checks this
     * before calling. The clip is plain text under the label "Lable", and a toast confirms the
     * copy.
     */
    public static void copy(String content, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("Lable", content.trim()));
        ToastUtil.showText(context, "复制成功");
    }
}
