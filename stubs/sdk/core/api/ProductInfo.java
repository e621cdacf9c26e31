/*
 * Stand-in for the vendor's account and update service client, which can't be had.
 */
package sdk.core.api;

import java.util.Date;

public class ProductInfo {
    public String version;
    public String contact;
    public Date fetchTime;
}
