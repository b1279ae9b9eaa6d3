/*
 * Holds one switch configuration record from the server and answers per-dtu questions about it.
 * The description string is parsed lazily with JsonUtils into an SDKConfigModel, whose data list
 * holds SwitchItem entries. Both isSwitchOpen and getApkUrl scan that list for the first non-null
 * item whose dtu equals the given one. They then read that item's enable flag or its apkUrl.
 */
package com.norvarel.qukan.sdk.download.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norvarel.qukan.sdk.download.http.BaseModel;
import com.norvarel.qukan.sdk.download.utils.JsonUtils;

import java.util.List;

public class ConfigModel extends BaseModel {
    public int id;
    public String name;
    @SerializedName("is_del")
    public int isDel;
    @SerializedName("group_id")
    public int groupId;

    public String description;

    @Expose
    public SDKConfigModel sdkConfigModel;

    /**
     * Only the value 1 counts as deleted; 0, 2 or any other value returns false.
     */
    public boolean isDeleted() {
        return isDel == 1;
    }

    /**
     * A non-null parse result is cached in sdkConfigModel and reused. An empty description or a
     * null parse leaves the field null, so the next call parses again.
     */
    private SDKConfigModel getSdkConfigModel() {
        SDKConfigModel configModel;
        if (sdkConfigModel != null) {
            configModel = sdkConfigModel;
        } else {
            if (TextUtils.isEmpty(description)) {
                configModel = null;
                sdkConfigModel = null;
            } else {
                sdkConfigModel = JsonUtils.toObj(description, SDKConfigModel.class);
                configModel = sdkConfigModel;
            }
        }
        return configModel;
    }

    private List<SwitchItem> getSwitchConfigs() {
        SDKConfigModel configModel = getSdkConfigModel();
        return configModel == null ? null : configModel.data;
    }

    /**
     * Returns false for an empty dtu, a missing or empty list, or no matching item. Only the first
     * item with an equal dtu decides: with items [{dtu "a", enable 0}, {dtu "a", enable 1}],
     * isSwitchOpen("a") is false.
     */
    public boolean isSwitchOpen(String dtu) {
        boolean open = false;
        if (!TextUtils.isEmpty(dtu)) {
            List<SwitchItem> switchItems = getSwitchConfigs();
            if (switchItems != null && !switchItems.isEmpty()) {
                for (SwitchItem switchItem : switchItems) {
                    if (switchItem != null && TextUtils.equals(switchItem.dtu, dtu)) {
                        open = switchItem.isEnable();
                        break;
                    }
                }
            }
        }
        return open;
    }

    /**
     * Uses the same first-match scan as isSwitchOpen but ignores the enable flag. Returns "" when
     * nothing matches, but a matching item's apkUrl is returned as is, so it may be null.
     */
    public String getApkUrl(String dtu) {
        String url = "";
        if (!TextUtils.isEmpty(dtu)) {
            List<SwitchItem> switchItems = getSwitchConfigs();
            if (switchItems != null && !switchItems.isEmpty()) {
                for (SwitchItem switchItem : switchItems) {
                    if (switchItem != null && TextUtils.equals(switchItem.dtu, dtu)) {
                        url = switchItem.apkUrl;
                        break;
                    }
                }
            }
        }
        return url;
    }

    public static class SDKConfigModel extends BaseModel {
        public List<SwitchItem> data;
    }

    public static class SwitchItem extends BaseModel {
        public String dtu;
        public int enable;
        public String apkUrl;

        /**
         * Only exactly 1 means enabled; 0 or 2 both read as off.
         */
        public boolean isEnable() {
            return enable == 1;
        }
    }
}
