/*
 * Holds one activity image string under the JSON key BannerUil, spelled exactly that way.
 */
package com.fentenix.pas.api.model;

/**
 * 接口返回获取到的活动图片
 */
public class ActUrl {

        public String BannerUil;

}
