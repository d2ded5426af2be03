/*
 * Remote callback interface through which a session asks this client to page or edit script text.
 */
package com.dorvilix.splus;

public interface SplusClientEditor extends java.rmi.Remote {
    public void          page(String pager, String script) throws java.rmi.RemoteException;
    public String edit(String editor, String script) throws java.rmi.RemoteException;
}
