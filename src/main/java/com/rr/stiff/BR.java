package com.rr.stiff;

/**
 * 在使用Databinding 的时候出现，cannot resolve symbol…的时候，
 * 解决办法：build->make mpodule app
 * */
public class BR {
    public static final int _all = 0;
}
