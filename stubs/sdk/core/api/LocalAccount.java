/*
 * Stand-in for the vendor's account and update service client, which can't be had.
 */
package sdk.core.api;

public class LocalAccount {
}
