/*
 * Reports the class name and the revision string held in the field as "name=revision", followed by
 * a newline.
 */
package com.fs.dev.smart;

import com.fs.interfaces.VersionInterface;

public class Version implements VersionInterface {
    private String Version= "$Revision: 1.9 $";
    public String fetchVersion() {
        return this.getClass().getName()+"="+Version+"\n";
    }
}
