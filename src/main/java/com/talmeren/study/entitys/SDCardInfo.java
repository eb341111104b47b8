package com.talmeren.study.entitys;

/**
 * SD 卡信息（目前只作为缓存列表界面中一个未用字段的类型）
 */
public class SDCardInfo {

}
