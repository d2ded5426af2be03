package com.dorvilix.splus;

/**
 * Exception signalling an incomplete expression.
 */
public class SplusIncompleteExpressionException extends SplusException { 

  /** Default Constructor. */
  public SplusIncompleteExpressionException() {
    super();
  } 

  /** String Constructor. 
  @param s Error message.
   */
  SplusIncompleteExpressionException(String s) {
    super(s);
  }

}
