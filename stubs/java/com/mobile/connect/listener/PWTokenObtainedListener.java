// Stand-in for the Payworks SDK's PWTokenObtainedListener (not served).
package com.mobile.connect.listener;

import com.mobile.connect.provider.PWTransaction;

public interface PWTokenObtainedListener {

    void obtainedToken(String token, PWTransaction transaction);
}
