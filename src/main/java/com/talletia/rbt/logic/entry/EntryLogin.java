package com.talletia.rbt.logic.entry;

/**
 * 手机登录过程响应实体
 *  
 */
public class EntryLogin extends EntryP {
}
