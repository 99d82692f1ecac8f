package com.garlevel.unionpay.credential;

/**
 * One wallet account as the store builds it from an account query; all fields are public and
 * mutable, and the screens keep the selection in selected.
 */
public final class WalletInfo {

    public String acctId;
    public String acctName;
    public String acctBalance;
    public String acctType;
    public String acctDesc;
    public String validBeginTime;
    public String validEndTime;
    public String disableReason;
    /**
     * The three flags are independent, and nothing here keeps them consistent. All default to
     * false.
     */
    public boolean available;
    public boolean selectable;
    public boolean selected;
}
