/*
 * Order matters, because the exception classes use these ordinals as their XML ids.
 */
package com.dorvilix.splusserver.exception;

public enum ExceptionType
{
  JobDoesNotExist,
  NotAuthenticated,
  ServerNotResponding,
  Storage,
  Generic
}
