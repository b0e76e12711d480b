/*
 * Serializable response base with two string fields, dm_error and error_msg, both null until they
 * are assigned.
 */
package com.wellara.duidui.common;

import java.io.Serializable;

public class BaseRes implements Serializable {
    public String dm_error ;
    public String error_msg ;
}
