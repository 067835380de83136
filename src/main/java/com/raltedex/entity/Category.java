package com.raltedex.entity;

/**
 * 系统设置中的列表项（init 返回），暂无字段被使用
 */
public class Category {
}
