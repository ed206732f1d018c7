package com.rr.stiff;

public class DataBindingInfo {
    /**
     * 使用Databinding 的时候，出现， cannot resolve symbol ..
     * 试试：
     * 1. clean project
     * 2. delete xml
     * 3. File——Invalidate Caches/Restart既可！
     */
}
