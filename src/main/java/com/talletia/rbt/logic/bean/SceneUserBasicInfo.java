package com.talletia.rbt.logic.bean;

/**
 * The basic information of a scene user, as editXingUserBasicInfo takes it.
 */
public class SceneUserBasicInfo {
}
