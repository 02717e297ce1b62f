package com.talletia.rbt.logic.bean;

/**
 * The basic information of a scene user, as editXingUserBasicInfo takes it: a nested value that
 * the request carries under userInfo.
 */
public class SceneUserBasicInfo extends BaseSoapObject {
}
