// Stand-in for the anti-virus engine SDK, which can't be had: what the engine reports of an app or file.
package com.dr.avl.entity.info;

import com.dr.avl.DALConstants;

public class AppInfo {

    private final String packageName;
    private final String filePath;
    private DALConstants.AppType type;

    public AppInfo(String packageName, String filePath, DALConstants.AppType type) {
        this.packageName = packageName;
        this.filePath = filePath;
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setType(DALConstants.AppType type) {
        this.type = type;
    }
}
