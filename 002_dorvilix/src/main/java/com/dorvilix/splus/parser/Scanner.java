/*
 * Supplies parser tokens one at a time through next_token.
 */
package com.dorvilix.splus.parser;

public interface Scanner {
  public Symbol next_token () throws java.lang.Exception;
}
