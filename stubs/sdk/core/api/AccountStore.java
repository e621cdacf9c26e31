/*
 * Stand-in for the vendor's account and update service client, which can't be had.
 * It finds no account.
 */
package sdk.core.api;

public class AccountStore {

    public static LocalAccount find(int index) {
        return null;
    }
}
