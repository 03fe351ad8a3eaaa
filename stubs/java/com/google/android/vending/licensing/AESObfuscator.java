// Stand-in for Google's License Verification Library: the obfuscator of the policy's stored
// values, of which this policy stores none.
package com.google.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
