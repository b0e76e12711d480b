/*
 * Plain serializable holder of public string fields that BaseReq carries as its atom; every field
 * starts null, and nothing in this class fills or checks them.
 */
package com.wellara.duidui.common;

import java.io.Serializable;

public class AtomReq implements Serializable {
    public String cv ;
    public String sid ;
    public String conn ;
    public String aid ;
    public String lc ;
    public String xrealip ;
    public String proto ;
    public String devi ;
    public String imsi ;
    public String uid ;
    public String signature ;
    public String imei ;
    public String path ;
    public String signaturenonce ;
    public String timestamp ;
    public String osversion;
    public String ua;
}
