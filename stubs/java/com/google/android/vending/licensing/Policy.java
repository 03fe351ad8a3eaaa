// Stand-in for Google's License Verification Library: the Play Store's licence service can't be
// had here.
package com.google.android.vending.licensing;

public interface Policy {
    int NOT_LICENSED = 0x0231;
}
