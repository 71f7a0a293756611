/*
 * Appends timestamped lines to a log file that is opened on the first log call. getInstance sets
 * the preferred file name; traceOn then reads the directory and any name override from
 * GlobalVariable and opens the file in append mode. Throwables skip the file and print their stack
 * traces to standard error.
 */
package com.fs.dev.im;

import com.fs.bean.util.GlobalVariable;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.Serializable;

/**
 * Logger for instanct message
 */
public class InstantMessageLogger implements Serializable {
	
    private String filename = "instant.log";
    private PrintStream ps = null;
    private java.io.PrintStream Output = null;
    private InstantMessageLogger() {}
    
    public String getFileName() {return filename;}
    
    public static InstantMessageLogger getInstance(String filename) {
        InstantMessageLogger result = new InstantMessageLogger();
        result.setFileName(filename);
        return result;
    }

    public void log(Object object) {
        if (object instanceof Throwable) {
            ((Throwable)object).printStackTrace();
            return;
        }
        
        // If opening fails, ps stays null, the line is dropped, and the next call tries to open
        // the file again.
        if (ps == null) traceOn();
        if (ps != null) {
            ps.println("["+System.currentTimeMillis()+"]"+object);
        }
    }

    public void setFileName(String filename) {this.filename = filename;}    

    public void traceOn() {
        // The path is prefixed as-is with no separator added, so path logs/ and file instant.log
        // open logs/instant.log.
        String tracepath = (String)GlobalVariable.getVariable("INSTANT_LOG_PATH");
        if (tracepath == null) tracepath = "";
        String tracefile = (String)GlobalVariable.getVariable("INSTANT_LOG_FILE");
        // A non-blank INSTANT_LOG_FILE replaces the stored name for good, overriding the name
        // given to getInstance.
        if (tracefile != null && !tracefile.trim().equals("")) {
            filename = tracefile;
        }
        traceOn(tracepath+filename);
    }

    public void traceOn(String filename) {
        if (ps == null) {
            FileOutputStream fileoutput = null;
            try {
                fileoutput = new FileOutputStream(filename,true);
                ps = new PrintStream(fileoutput);
                System.out.println(""+filename+" opened ...");
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
}
