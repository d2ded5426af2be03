/*
 * Declares no methods; Vector implements it as a type tag.
 */
package com.dorvilix.splusserver.domain;

public interface SplusObject {

}
