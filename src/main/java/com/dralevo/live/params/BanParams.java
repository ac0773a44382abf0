/*
 * Carries a creator's nickname, id and ban flag, all three set together by the single constructor.
 */
package com.dralevo.live.params;

public class BanParams {

    public String creator_nick_name;
    public String creator_id;
    public boolean isBan;

    public BanParams(String creator_nick_name, String creator_id, boolean isBan) {
        this.creator_nick_name = creator_nick_name;
        this.creator_id = creator_id;
        this.isBan = isBan;
    }
}
