/*
 * Serializable holder for a push's title and msg; the fixed serialVersionUID keeps the serialized
 * form from depending on a computed class hash.
 */
package com.wellara.duidui.common;

import java.io.Serializable;

public class PushBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    public String msg;
}
