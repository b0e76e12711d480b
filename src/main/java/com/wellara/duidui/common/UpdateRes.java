/*
 * Reply for the upgrade check: BaseRes plus upgrade_version, status, upgrade_attr and upgrade_url.
 */
package com.wellara.duidui.common;

/**
 * Upgrade reply. status 2 is a forced upgrade.
 */
public class UpdateRes extends BaseRes {
    public int upgrade_version;
    public int status;
    public String upgrade_attr;
    public String upgrade_url;
}
