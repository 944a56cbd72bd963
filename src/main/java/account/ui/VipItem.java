/*
 * Holds the three strings MyListAdapter shows in each membership row.
 */
package account.ui;

/**
 * 会员列表项对象
 */
public final class VipItem {
    public String name;
    public String expiredTime;
    public String period;
}
