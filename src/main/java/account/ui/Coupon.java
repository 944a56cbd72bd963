/*
 * Mutable holder for one coupon's code, amount, binding details and status.
 */
package account.ui;

public final class Coupon {
    public String couponCode;
    public String amount;
    public String bindMobile;
    public String bindTime;
    public String status;
}
