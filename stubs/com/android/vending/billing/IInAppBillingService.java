/* Stand-in for the old in-app billing AIDL interface: only a field's type, nothing calls it. */
package com.android.vending.billing;

public interface IInAppBillingService {
}
