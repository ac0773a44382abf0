/*
 * Binds withdrawal records into list rows. Each row shows the amount, the creation date and a
 * status icon and label, and failed records can also show why they failed. The base CommonAdapter
 * supplies the holder and calls convert to bind each position.
 */
package com.dralevo.live.ui.withdraw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.entity.WithdrawRecordEntity;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WithdrawRecordAdapter extends CommonAdapter<WithdrawRecordEntity.WithdrawRecord> {
    /**
     * Shared by every bind, so one instance formats each row's date as a four-digit year, month
     * and day joined by hyphens.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public WithdrawRecordAdapter(Context context, List<WithdrawRecordEntity.WithdrawRecord> list) {
        super(context, R.layout.item_withdraw_record, list);
    }

    @Override
    protected void convert(ViewHolder holder, WithdrawRecordEntity.WithdrawRecord withdrawRecord, int position) {
        ImageView iv_withdraw_state = (ImageView) holder.getView(R.id.iv_withdraw_state);
        TextView tv_withdraw_state = (TextView) holder.getView(R.id.tv_withdraw_state);
        TextView tv_withdraw_time = (TextView) holder.getView(R.id.tv_withdraw_time);
        TextView tv_withdraw_sum = (TextView) holder.getView(R.id.tv_withdraw_sum);
        TextView tv_withdraw_reason = (TextView) holder.getView(R.id.tv_withdraw_reason);
        LinearLayout ll_withdraw_reason = (LinearLayout) holder.getView(R.id.ll_withdraw_reason);
        // The text is a minus sign and a currency sign followed by actual_amount as stored, with
        // no rounding or number formatting.
        tv_withdraw_sum.setText(String.format("-\u00A5%s", withdrawRecord.actual_amount));
        // create_time is read as epoch milliseconds. Long.valueOf throws NumberFormatException for
        // non-numeric text, and an empty value leaves the time view untouched.
        if (!TextUtils.isEmpty(withdrawRecord.create_time)) {
            tv_withdraw_time.setText(dateFormat.format(new Date(Long.valueOf(withdrawRecord.create_time))));
        }
        ll_withdraw_reason.setVisibility(View.GONE);
        // Calling equals on the constant keeps a null status from throwing; a null or unrecognised
        // status matches no branch.
        if (WithdrawRecordEntity.WITHDRAW_SUCCESS.equals(withdrawRecord.status)) {
            iv_withdraw_state.setImageResource(R.mipmap.icon_withdraw_success);
            tv_withdraw_state.setText(mContext.getString(R.string.withdraw_success));
        } else if (WithdrawRecordEntity.WITHDRAW_FAILED.equals(withdrawRecord.status)) {
            iv_withdraw_state.setImageResource(R.mipmap.icon_withdraw_failed);
            tv_withdraw_state.setText(mContext.getString(R.string.withdraw_failed));
            // Only failed records show the reason row. It is hidden above for every other status,
            // so recycled views do not keep it.
            ll_withdraw_reason.setVisibility(!TextUtils.isEmpty(withdrawRecord.remark) ? View.VISIBLE : View.GONE);
            // The reason text is formatted even when remark is empty, and in that case the row
            // stays hidden.
            tv_withdraw_reason.setText(mContext.getString(R.string.withdraw_failed_reason, withdrawRecord.remark));
        } else if (WithdrawRecordEntity.WITHDRAW_SUBMIT.equals(withdrawRecord.status)) {
            iv_withdraw_state.setImageResource(R.mipmap.icon_withdrawing);
            tv_withdraw_state.setText(mContext.getString(R.string.withdrawing));
        }
    }
}
