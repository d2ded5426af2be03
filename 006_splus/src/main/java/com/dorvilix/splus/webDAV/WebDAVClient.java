/*
 * Static wrappers over the Jakarta Slide WebdavResource that download, upload, test and list
 * resources on a WebDAV server. Each public method builds a new resource for webDAVurl through
 * getWebdavRootAsResource, with the credentials placed in the URL's user info, performs one
 * request on it and then closes it. Errors are logged and reported as false or a null array rather
 * than thrown, so callers cannot tell a missing resource from a failed connection by the return
 * value alone.
 */
package com.dorvilix.splus.webDAV;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.URIException;
import org.apache.webdav.lib.WebdavResource;

public class WebDAVClient {

    
  /**
   * Returns null instead of throwing. Building the WebdavResource can raise HttpException or
   * IOException, and these, a bad URI or a NullPointerException are all logged at SEVERE. The
   * logger name comes from Class.toString(), so it begins with "class ".
   */
  private static WebdavResource getWebdavRootAsResource(String url, String username, String password) {
       WebdavResource webdavRoot = null;
       
        try {
            HttpURL httpUrl = new HttpURL(url);
            httpUrl.setUserinfo(username,password);
            webdavRoot = new WebdavResource(httpUrl);
        } catch (URIException e) {
            Logger.getLogger(WebDAVClient.class.toString()).log(Level.SEVERE, e.getMessage(), e);
        } catch (NullPointerException e) {
           Logger.getLogger(WebDAVClient.class.toString()).log(Level.SEVERE, e.getMessage(), e);
        } catch (HttpException e) {
           Logger.getLogger(WebDAVClient.class.toString()).log(Level.SEVERE, e.getMessage(), e);
        } catch (IOException e) {
           Logger.getLogger(WebDAVClient.class.toString()).log(Level.SEVERE, e.getMessage(), e);
        } 
       return webdavRoot;
  }

    /**
     * getMethod writes the remote content into the file at localPath, and the finally block closes
     * the resource even if that request throws. The result is false when no resource could be
     * opened or when an exception was logged.
     */
    public static  boolean downloadFile(String baseUrl,String username, String password, String webDAVurl, String localPath) {
        boolean isSuccessful=false;
        try {
            WebdavResource webdavRoot = getWebdavRootAsResource(webDAVurl,username,password);
            if (webdavRoot != null) {
                try {
                    isSuccessful = webdavRoot.getMethod(new File(localPath));
                } finally {
                    webdavRoot.close();
                }
            }
        } catch (HttpException e) {
            Logger.getLogger(WebDAVClient.class.toString()).log(Level.SEVERE, e.getMessage(), e);
        } catch (IOException e) {
            Logger.getLogger(WebDAVClient.class.toString()).log(Level.SEVERE, e.getMessage(), e);
        }
        return isSuccessful;
    }

    /**
     * putMethod sends the contents of the local file to webDAVurl, and the resource is closed in
     * finally. The result is false when opening the resource or the upload fails.
     */
    public static  boolean uploadFile(String baseUrl,String username, String password,  String webDAVurl, String localPath) {
        boolean isSuccessful = false;
        try {
            WebdavResource webdavRoot = getWebdavRootAsResource(webDAVurl,username,password);
            if (webdavRoot != null) {
                try {
                    isSuccessful = webdavRoot.putMethod(new File(localPath));
                } finally {
                    webdavRoot.close();
                }
            }
        } catch (HttpException e) {
            Logger.getLogger(WebDAVClient.class.toString()).log(Level.SEVERE, e.getMessage(), e);
        } catch (IOException e) {
            Logger.getLogger(WebDAVClient.class.toString()).log(Level.SEVERE, e.getMessage(), e);
        }
        return isSuccessful ;
    }

    /**
     * True only when the resource opened and is a collection. Any failure gives false.
     */
    public static  boolean isFolder(String baseUrl, String username, String password,  String webDAVurl) {
          boolean isSuccessful = false;
        try {
            WebdavResource webdavRoot = getWebdavRootAsResource(webDAVurl,username,password);
            if (webdavRoot != null) {
                isSuccessful = webdavRoot.isCollection();
                webdavRoot.close();
            }
        } catch (HttpException e) {
            Logger.getLogger(WebDAVClient.class.toString()).log(Level.SEVERE, e.getMessage(), e);
        } catch (IOException e) {
           Logger.getLogger(WebDAVClient.class.toString()).log(Level.SEVERE, e.getMessage(), e);
        }
        return isSuccessful;
    }

    /**
     * The check runs on the opened resource, so an unreachable server and an absent resource both
     * return false.
     */
    public static boolean exists(String baseUrl, String username, String password,  String webDAVurl) {
        boolean isSuccessful=false;
        try {
            WebdavResource webdavRoot = getWebdavRootAsResource(webDAVurl,username,password);
            if (webdavRoot != null) {
                isSuccessful = webdavRoot.exists();
                webdavRoot.close();
            }
        } catch (HttpException e) {
            Logger.getLogger(WebDAVClient.class.toString()).log(Level.SEVERE, e.getMessage(), e);
        } catch (IOException e) {
            Logger.getLogger(WebDAVClient.class.toString()).log(Level.SEVERE, e.getMessage(), e);
        }
        return isSuccessful;
    }

    /**
     * Returns the member names from list(), or null when the resource could not be opened or the
     * listing threw.
     */
    public static String[] getFolderContents(String baseUrl, String username, String password,   String webDAVurl) {
        String[] folderContents = null;
        try {
            WebdavResource webdavRoot = getWebdavRootAsResource(webDAVurl,username,password);
            if (webdavRoot != null) {
                folderContents = webdavRoot.list();
                webdavRoot.close();
            }
        } catch (HttpException e) {
           Logger.getLogger(WebDAVClient.class.toString()).log(Level.SEVERE, e.getMessage(), e);
        } catch (IOException e) {
            Logger.getLogger(WebDAVClient.class.toString()).log(Level.SEVERE, e.getMessage(), e);
        }
        return folderContents;
    }


    /**
     * Manual run against a server whose base URL comes from the splus.server.url system property,
     * with localhost:8080 as the default. It checks the collection, uploads a local file, confirms
     * the upload and lists the folder, then downloads the file back to the same local path. Return
     * values are ignored, so outcomes show only in the log.
     */
    public static void main(String[] args) {
        String baseUrl = System.getProperty("splus.server.url", "http://localhost:8080");
        String webDAVurl = baseUrl + "/SplusServer/webdav";
        WebDAVClient.exists(baseUrl, "admin", "<admin-password>",webDAVurl);
        WebDAVClient.isFolder(baseUrl, "test", "<test-password>",  webDAVurl);
        WebDAVClient.getFolderContents(baseUrl, "test", "<test-password>",webDAVurl);
        String fileURL = webDAVurl + "/foo.txt";
        String localPath = "d:/fooey.txt";
        WebDAVClient.uploadFile(baseUrl, "test", "<test-password>", fileURL, localPath);
        WebDAVClient.exists(baseUrl, "admin", "<admin-password>",fileURL);
        WebDAVClient.getFolderContents(baseUrl, "test", "<test-password>",webDAVurl);
        WebDAVClient.downloadFile(baseUrl, "test", "<test-password>",fileURL, localPath);
    }
}
