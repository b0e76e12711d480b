/*
 * Serializable request wrapper that holds one AtomReq in its public atom field, which stays null
 * until it is set.
 */
package com.wellara.duidui.common;

import java.io.Serializable;

public class BaseReq implements Serializable {
    public AtomReq atom ;
}
