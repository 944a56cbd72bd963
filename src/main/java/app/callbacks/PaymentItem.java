package app.callbacks;

/**
 * One row of the payment history list (MyListAdapter type 2). Row 0 holds the column titles.
 */
public final class PaymentItem {
    public String payTime;
    public String productName;
    public String price;
    public String payType;
    // 支付状态
    public String status;
    public String orderNumber;
    // "同步" when the row's order status can be queried, else ""
    public String action;
}
