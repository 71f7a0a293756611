/*
 * Reports this module's version as a single line of text.
 */
package com.fs.dev.im;

import com.fs.interfaces.VersionInterface;

/*
 *
 * Instant Version control for the whole com.fs.dev.im module
 *
 */

public class Version implements VersionInterface {
	
	private String Version = "$Revision: 1.0 $";
	
	/**
	 * For example, it yields com.fs.dev.im.Version=$Revision: 1.0 $ followed by a newline.
	 */
	public String fetchVersion() {
		 StringBuffer result = new StringBuffer();
		 result.append(this.getClass().getName())
		 	   .append("=").append(Version)
		 	   .append("\n");
		 	   
		 return result.toString();
	}
}
