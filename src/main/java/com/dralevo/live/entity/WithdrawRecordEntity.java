/*
 * Page of withdrawal records from getWithdrawRecords; each record's status string matches one of
 * the three constants below.
 */
package com.dralevo.live.entity;

import java.util.List;

public class WithdrawRecordEntity {

    public List<WithdrawRecord> withdraw_info_list;


    public static class WithdrawRecord{

        public String status;//2 提现失败   1 提现成功 0 提现中
        public String actual_amount;
        public String create_time;
        public String remark;

    }
    /**
     * Compare these with status using equals, since both are strings.
     */
    public static final String WITHDRAW_FAILED = "2";
    public static final String WITHDRAW_SUCCESS = "1";
    public static final String WITHDRAW_SUBMIT = "0";

}
