// Stand-in for the EZVIZ Open SDK (com.videogo), not served by the registry here: the error a player reports.
package com.videogo.errorlayer;

public class ErrorInfo {
    public int errorCode;
    public String moduleCode;
    public String description;
    public String sulution;
}
