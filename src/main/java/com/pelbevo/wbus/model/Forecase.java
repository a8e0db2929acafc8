package com.pelbevo.wbus.model;

/* *
 * 文件名Forecase.java的解释：天气预报的实体
 */
public class Forecase {

}
