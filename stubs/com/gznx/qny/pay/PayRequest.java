// Stand-in for the 黔农云 (Guizhou rural credit) payment SDK, a vendor SDK that no registry serves.
package com.gznx.qny.pay;

public class PayRequest {
    public String AppNo;
    public String MerNo;
    public String Sign;
    public String SignType;
    public String Token;
}
