package com.dorvilix.splus;

/**
 * <p>This exception has two forms, one with a specific message and one with a
 * default message.  By default, the instance created carries the message:
 * <br><em><blockquote><pre>"<tt>S-PLUS cannot find license.</tt>"</pre></blockquote></em>
 * An instance can be created with a given message by specifying the message as
 * an argument to the constructor.
 **/
public class SplusLicenseException extends SplusException
{
  /**
   * Create a new exception with the default message.
   **/
  public SplusLicenseException()
  {
    // Message used when the caller gives no specific text.
    super("S-PLUS cannot find license.");
  }
  

  /**
   * Create a new exception with <code>m</code> as the message.
   * @param m The message.
   **/
  public SplusLicenseException(String m)
  {
    // The given text is passed on unchanged as the exception message.
    super(m);
  }
}
