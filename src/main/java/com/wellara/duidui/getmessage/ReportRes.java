/*
 * Report reply that adds nothing to BaseRes; callers check only its dm_error.
 */
package com.wellara.duidui.getmessage;

import com.wellara.duidui.common.BaseRes;

public class ReportRes extends BaseRes {

}
