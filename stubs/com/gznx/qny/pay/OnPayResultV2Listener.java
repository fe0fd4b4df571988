// Stand-in for the 黔农云 (Guizhou rural credit) payment SDK, a vendor SDK that no registry serves.
package com.gznx.qny.pay;

import java.util.Map;

public interface OnPayResultV2Listener {
    /** Keys resultStatus, result and memo. */
    void onResultV2(Map<String, String> result);
}
