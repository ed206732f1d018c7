/*
 * Reports whether any of the given paths exists as a file; an empty array gives false.
 */
package com.config.lb;

import java.io.File;

public class FindEmulator {

    /**
     * 模拟器特有的文件, 任何一个存在即为模拟器
     */
    public boolean checkFiles(String[] files) {
        for (String path : files) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
